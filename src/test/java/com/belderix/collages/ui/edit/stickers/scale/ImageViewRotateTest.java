package com.belderix.collages.ui.edit.stickers.scale;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.belderix.collages.R;

import com.belderix.collages.managers.applayer.BackgroundRenderData;
import com.belderix.collages.managers.applayer.RenderData;
import com.belderix.collages.managers.applayer.RenderDataApplayer;
import com.belderix.collages.ui.edit.stickers.scale.text.TextEditActivity;
import com.belderix.collages.ui.edit.stickers.scale.text.TextModel;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageViewRotateTest {
    private static final int SIZE = 400;

    private Activity activity;
    private ImageViewRotate view;
    private String squarePath;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new ImageViewRotate(activity);
        view.layout(0, 0, SIZE, SIZE);
        view.setActive(true);

        // a black square filling its 100x100 document
        File file = File.createTempFile("square", ".svg");
        FileWriter writer = new FileWriter(file);
        writer.write("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"100\" height=\"100\">"
                + "<rect width=\"100\" height=\"100\" fill=\"#000000\"/></svg>");
        writer.close();
        squarePath = file.getPath();
    }

    /**
     * The saved image: the stickers stored as RenderDataGenerator stores them, through JSON, drawn
     * by RenderDataApplayer at twice the view size.
     */
    private Bitmap render() throws Exception {
        RenderData renderData = new RenderData();
        renderData.setBackgroundRenderData(new BackgroundRenderData(0, Color.WHITE, null, 1));
        for (Controller controller : view.getControllers()) {
            ControllerItem item = controller.getItem();
            StickerData stickerData = new StickerData();
            stickerData.setColor(item.getColor());
            stickerData.setMatrix(item.getMatrix());
            stickerData.setImageMatrix(view.getImageMatrix());
            stickerData.setTotalViewSize(view.getWidth());
            stickerData.setPath(item.getName());
            stickerData.setType(StickerData.Type.svg);
            renderData.addStickerData(stickerData);
        }
        renderData = new Gson().fromJson(new Gson().toJson(renderData), RenderData.class);
        return new RenderDataApplayer(activity, 2 * SIZE, 2 * SIZE).applay(renderData);
    }

    private void touch(int action, float x, float y) {
        long time = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
        view.onTouchEvent(event);
        event.recycle();
    }

    private void drag(float fromX, float fromY, float toX, float toY) {
        touch(MotionEvent.ACTION_DOWN, fromX, fromY);
        for (int i = 1; i <= 4; i++) {
            touch(MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 4, fromY + (toY - fromY) * i / 4);
        }
        touch(MotionEvent.ACTION_UP, toX, toY);
    }

    private float[] center(Controller controller) {
        float[] point = new float[]{controller.getItem().getRect().centerX(), controller.getItem().getRect().centerY()};
        controller.getItem().getMatrix().mapPoints(point);
        return point;
    }

    @Test
    public void stickerIsSavedInTheColourItWasAddedWith() throws Exception {
        view.addSvgByName(squarePath, 0xFF00C853);
        drag(200, 200, 100, 120);

        Bitmap bitmap = render();

        // the sticker is 160 px wide in the view, now centred at (100, 120)
        assertEquals(0xFF00C853, bitmap.getPixel(200, 240));
        assertEquals(0xFF00C853, bitmap.getPixel(60, 100));
        assertEquals(Color.WHITE, bitmap.getPixel(400, 400));
    }

    @Test
    public void draggingOneStickerLeavesTheOthers() {
        view.addSvgByName(squarePath, Color.RED);
        drag(200, 200, 100, 100);
        view.addSvgByName(squarePath, Color.BLUE);
        List<Controller> controllers = view.getControllers();
        Matrix first = new Matrix(controllers.get(0).getItem().getMatrix());

        drag(200, 200, 300, 250);

        assertEquals(first, controllers.get(0).getItem().getMatrix());
        assertEquals(300, center(controllers.get(1))[0], 0.5);
        assertEquals(250, center(controllers.get(1))[1], 0.5);
    }

    @Test
    public void dragFromTheCornerHandleTurnsAndScalesAboutTheCentre() {
        view.addSvgByName(squarePath, Color.RED);
        Controller controller = view.getControllers().get(0);

        // the handle is on the bottom right corner (280, 280): a quarter turn, then twice as far
        drag(280, 280, 120, 280);
        drag(120, 280, 40, 360);

        float[] corners = new float[]{0, 0, 50, 50};
        controller.getItem().getMatrix().mapPoints(corners);
        assertEquals(360, corners[0], 0.5);
        assertEquals(40, corners[1], 0.5);
        assertEquals(200, corners[2], 0.5);
        assertEquals(200, corners[3], 0.5);
    }

    @Test
    public void alignTurnsTheSelectedStickerOverLeftToRight() {
        activity.setContentView(view);
        view.addSvgByName(squarePath, Color.RED);
        float[] left = new float[]{0, 30};
        view.getControllers().get(0).getItem().getMatrix().mapPoints(left);
        float[] center = center(view.getControllers().get(0));

        view.alignSelectedSvg();
        idleMainLooper(1, TimeUnit.SECONDS);

        float[] leftAfter = new float[]{0, 30};
        view.getControllers().get(0).getItem().getMatrix().mapPoints(leftAfter);
        assertEquals(2 * center[0] - left[0], leftAfter[0], 0.5);
        assertEquals(left[1], leftAfter[1], 0.5);
    }

    @Test
    public void duplicateCopiesTheSelectedStickerAndTrashRemovesOnlyTheCopy() {
        view.addSvgByName(squarePath, Color.RED);
        Controller original = view.getControllers().get(0);

        view.duplicateSelectedSvg();

        assertEquals(2, view.getControllers().size());
        ControllerItem copy = view.getControllers().get(1).getItem();
        assertEquals(Color.RED, copy.getColor());
        assertEquals(squarePath, copy.getName());
        assertNotEquals(center(original)[0], center(view.getControllers().get(1))[0], 1);

        view.removeSelectedSvg();

        assertEquals(1, view.getControllers().size());
        assertSame(original, view.getControllers().get(0));
    }

    @Test
    public void tapOnSelectedStickerThenDragAlongTheColourStripRecoloursIt() {
        view.addSvgByName(squarePath, Color.BLUE);
        touch(MotionEvent.ACTION_DOWN, 200, 200);
        touch(MotionEvent.ACTION_UP, 200, 200);
        Dialog dialog = ShadowDialog.getLatestDialog();
        idleMainLooper(2, TimeUnit.SECONDS);

        // through the window, so the drawer sees the drag; the strip's third colour is red
        View strip = dialog.findViewById(R.id.border_color);
        int[] xy = new int[2];
        strip.getLocationInWindow(xy);
        float left = xy[0] + strip.getPaddingLeft();
        float width = strip.getWidth() - strip.getPaddingLeft() - strip.getPaddingRight();
        float y = xy[1] + strip.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i <= 4; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(time, time, action, left + width * (0.26f + 0.02f * i), y, 0);
            dialog.getWindow().getDecorView().dispatchTouchEvent(event);
        }
        dialog.findViewById(R.id.tool_applay).performClick();

        assertEquals(0xFFE53935, view.getControllers().get(0).getItem().getColor());
    }

    @Test
    public void tapOnSelectedTextOpensItAndTheEditReplacesIt() {
        TextModel model = new TextModel();
        model.setText("Hi");
        view.addTextSticker(model);
        Controller controller = view.getControllers().get(0);
        float[] before = center(controller);

        touch(MotionEvent.ACTION_DOWN, 200, 200);
        touch(MotionEvent.ACTION_UP, 200, 200);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(TextEditActivity.class.getName(), intent.getComponent().getClassName());
        TextModel edited = new Gson().fromJson(intent.getStringExtra("model"), TextModel.class);
        assertEquals("Hi", edited.getText());

        edited.setText("Hello, world");
        view.editTextSticker(edited);

        assertEquals(1, view.getControllers().size());
        assertEquals("Hello, world", ((TextControllerItem) controller.getItem()).getTextModel().getText());
        assertEquals(before[0], center(controller)[0], 0.5);
        assertEquals(before[1], center(controller)[1], 0.5);
    }
}
