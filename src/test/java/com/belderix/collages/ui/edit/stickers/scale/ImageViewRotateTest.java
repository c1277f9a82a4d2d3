/*
 * Checks that a sticker dragged in ImageViewRotate keeps its colour once saved. setUp lays out a
 * 400-pixel view and writes a square SVG to a temp file. The test adds that SVG in a colour and
 * moves it with synthetic touches, and render rebuilds the saved image from the view's
 * controllers. Each render goes through a Gson round trip before RenderDataApplayer draws it at
 * twice the view size, so a view point (x, y) is sampled at (2x, 2y).
 */
package com.belderix.collages.ui.edit.stickers.scale;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.belderix.collages.managers.applayer.BackgroundRenderData;
import com.belderix.collages.managers.applayer.RenderData;
import com.belderix.collages.managers.applayer.RenderDataApplayer;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileWriter;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageViewRotateTest {
    /**
     * Side of the square view in pixels; the render is 2 * SIZE = 800 pixels square, so every view
     * coordinate doubles in the output.
     */
    private static final int SIZE = 400;

    private Activity activity;
    private ImageViewRotate view;
    private String squarePath;

    @Before
    public void setUp() throws Exception {
        // A fully set-up activity supplies the context for the view and later for
        // RenderDataApplayer in render.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new ImageViewRotate(activity);
        // Laying out directly gives the view a 400x400 size without a parent; render passes this
        // width on as the total view size.
        view.layout(0, 0, SIZE, SIZE);
        view.setActive(true);

        // a black square filling its 100x100 document
        File file = File.createTempFile("square", ".svg");
        FileWriter writer = new FileWriter(file);
        writer.write("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"100\" height=\"100\">"
                + "<rect width=\"100\" height=\"100\" fill=\"#000000\"/></svg>");
        // Closing flushes the SVG text to disk before the path is handed to addSvgByName.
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
        // One StickerData per controller, in controller order; all share the view's image matrix,
        // while colour, matrix and path come from each item.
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
        // Serialising and parsing again drops anything Gson cannot carry, so the draw sees only
        // what would survive being stored as JSON.
        renderData = new Gson().fromJson(new Gson().toJson(renderData), RenderData.class);
        return new RenderDataApplayer(activity, 2 * SIZE, 2 * SIZE).applay(renderData);
    }

    private void touch(int action, float x, float y) {
        long time = SystemClock.uptimeMillis();
        // One timestamp serves as both down time and event time, so the events carry no elapsed
        // time between them.
        MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
        view.onTouchEvent(event);
        // The event is returned to the pool only after onTouchEvent has returned, since the view
        // handles it within that call.
        event.recycle();
    }

    private void drag(float fromX, float fromY, float toX, float toY) {
        touch(MotionEvent.ACTION_DOWN, fromX, fromY);
        // Four equal steps: a drag from (200, 200) to (100, 120) moves through (175, 180), (150,
        // 160), (125, 140) and (100, 120) before the up at the target.
        for (int i = 1; i <= 4; i++) {
            touch(MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 4, fromY + (toY - fromY) * i / 4);
        }
        touch(MotionEvent.ACTION_UP, toX, toY);
    }

    @Test
    public void stickerIsSavedInTheColourItWasAddedWith() throws Exception {
        view.addSvgByName(squarePath, 0xFF00C853);
        drag(200, 200, 100, 120);

        Bitmap bitmap = render();

        // the sticker is 160 px wide in the view, now centred at (100, 120)
        assertEquals(0xFF00C853, bitmap.getPixel(200, 240));
        // View point (30, 50) lies 70 pixels left of and above the centre, inside the 80-pixel
        // half width, so it shows the sticker colour.
        assertEquals(0xFF00C853, bitmap.getPixel(60, 100));
        // View point (200, 200) is 100 pixels right of the centre, beyond the 80-pixel half width,
        // so the white background shows there.
        assertEquals(Color.WHITE, bitmap.getPixel(400, 400));
    }
}
