package com.belderix.collages.ui.edit;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import com.belderix.collages.managers.applayer.RenderData;
import com.belderix.collages.model.Areas;
import com.belderix.collages.ui.edit.opengl.ArcLayout;
import com.belderix.collages.ui.edit.opengl.EditGLRenderer;
import com.belderix.collages.ui.edit.opengl.scene.types.AreaGl;
import com.belderix.collages.ui.edit.opengl.scene.types.FrameBufferRender;
import com.belderix.collages.ui.picker.ImagePickerActivity;
import com.belderix.collages.ui.picker.model.Image;
import com.belderix.collages.ui.share.ShareActivity;
import com.belderix.collages.utils.SettingsApp;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The editor's scene with two cells, left and right half, each holding a photo. The test draws
 * the frames the GL thread would draw.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditSceneTest {
    private File left;
    private File right;
    private ActivityController<EditActivityImpl> controller;

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The pulsing hint over a new editor and the panels' progress bar of the first start
        // redraw for ever, so both count as done.
        SettingsApp settingsApp = new SettingsApp(RuntimeEnvironment.getApplication());
        settingsApp.setHelpPanelModeEditShowed(true);
        settingsApp.setHelpPanelModeOpenShowed(true);
        settingsApp.setPreinstallSuccess(true);
        left = photo(Color.RED);
        right = photo(Color.BLUE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivityImpl.class);
        intent.putExtra("KEY_AREAS_JSON", new Gson().toJson(cells()));
        intent.putExtra("KEY_IMAGES_JSON", new Gson().toJson(Arrays.asList(image(left), image(right))));
        controller = Robolectric.buildActivity(EditActivityImpl.class, intent).setup();
        startScene();
    }

    private static Areas cells() {
        Areas areas = new Areas();
        areas.getAreas().add(cell(0, 0.5));
        areas.getAreas().add(cell(0.5, 1));
        return areas;
    }

    private static Areas.Area cell(double x1, double x2) {
        Areas.Area area = new Areas.Area();
        area.setAreaType("lines");
        area.setVertices(Arrays.asList(new Areas.Vertex(x1, 0), new Areas.Vertex(x2, 0),
                new Areas.Vertex(x2, 1), new Areas.Vertex(x1, 1)));
        return area;
    }

    private static Image image(File file) {
        Image image = new Image();
        image.setImage(file.getPath());
        return image;
    }

    private static File photo(int color) throws Exception {
        File file = File.createTempFile("photo", ".png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    private EditActivity activity() {
        return controller.get();
    }

    private List<AreaGl> areas() {
        return activity().getEditGLSurfaceView().getSceneGL().getAreaGlObjects();
    }

    private void frame() {
        activity().getEditGLSurfaceView().getRenderer().onDrawFrame(null);
    }

    /** What the GL thread does once the surface exists, then waits for the photos. */
    private void startScene() {
        EditGLRenderer renderer = activity().getEditGLSurfaceView().getRenderer();
        int size = activity().getEditGLSurfaceView().getWidth();
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, size, size);
        frame();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return areas().get(0).isEnable() && areas().get(1).isEnable();
            }
        });
        frame();
    }

    /** Runs the main looper until the condition holds; the editor loads photos on threads. */
    private static void await(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                assertTrue(System.currentTimeMillis() < end);
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private void touch(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long time = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(time, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        activity().getEditGLSurfaceView().dispatchTouchEvent(event);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private float[] values(AreaGl area) {
        float[] values = new float[9];
        area.getMatrixController().matrix.getValues(values);
        return values;
    }

    private int y() {
        return activity().getEditGLSurfaceView().getHeight() / 2;
    }

    private int x(int quarter) {
        return activity().getEditGLSurfaceView().getWidth() * quarter / 4;
    }

    @Test
    public void gestureChangesOnlyTheTouchedPhoto() {
        touch(MotionEvent.ACTION_DOWN, x(1), y());
        touch(MotionEvent.ACTION_MOVE, x(1) + 20, y());
        touch(MotionEvent.ACTION_MOVE, x(1) + 40, y());
        touch(MotionEvent.ACTION_UP, x(1) + 40, y());
        float[] moved = values(areas().get(0));
        assertTrue(moved[Matrix.MTRANS_X] > 0);
        assertTrue(areas().get(1).getMatrixController().matrix.isIdentity());

        // pinch on the right photo, wider than the smallest span a pinch needs
        int x = x(3);
        touch(MotionEvent.ACTION_DOWN, x, y() - 90);
        touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x, y() - 90, x, y() + 90);
        touch(MotionEvent.ACTION_MOVE, x, y() - 110, x, y() + 110);
        touch(MotionEvent.ACTION_MOVE, x, y() - 130, x, y() + 130);
        touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x, y() - 130, x, y() + 130);
        touch(MotionEvent.ACTION_UP, x, y() - 130);
        assertTrue(values(areas().get(1))[Matrix.MSCALE_X] > 1);
        assertArrayEquals(moved, values(areas().get(0)), 0);
    }

    @Test
    public void longPressAndDropOnTheOtherCellSwapsThePhotos() {
        AreaGl first = areas().get(0);
        AreaGl second = areas().get(1);
        FrameBufferRender firstRender = first.getFrameBufferRender();
        String firstUri = first.getImageUri();
        touch(MotionEvent.ACTION_DOWN, x(1), y());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(MotionEvent.ACTION_MOVE, x(2), y());
        touch(MotionEvent.ACTION_MOVE, x(3), y());
        touch(MotionEvent.ACTION_UP, x(3), y());
        assertSame(firstRender, second.getFrameBufferRender());
        assertEquals(firstUri, second.getImageUri());
        assertEquals("file://" + right.getPath(), first.getImageUri());
        assertTrue(first.getMatrixController().matrix.isIdentity());
    }

    @Test
    public void savedStateRestoresTheScene() {
        AreaGl area = areas().get(0);
        area.getMatrixController().matrix.setTranslate(12, 7);
        area.getMarginHelper().setScale(0.8);
        activity().getModel().setScale(0.8f);
        area.updatePath();
        area.updatePosition();
        area.getFrameBufferRender().setBrightness(0.1f);
        activity().getBackgroundRender().setTypeColor(Color.RED);
        activity().getEditGLSurfaceView().getSceneGL().setActiveArea(areas().get(1));
        float[] matrix = values(area);
        float width = area.getPathBorder().width();

        controller.recreate();
        startScene();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !areas().get(0).getMatrixController().matrix.isIdentity();
            }
        });

        area = areas().get(0);
        assertArrayEquals(matrix, values(area), 0);
        assertEquals(0.8, area.getMarginHelper().getScale(), 0);
        assertEquals(width, area.getPathBorder().width(), 0.01);
        assertEquals(0.1f, area.getFrameBufferRender().getBrightness(), 0);
        assertEquals(Color.RED, activity().getBackgroundRender().getBackgroundRenderData().getColor());
        assertSame(areas().get(1), activity().getEditGLSurfaceView().getSceneGL().getActiveArea());
    }

    /** Opens the menu of the left cell and picks one of its items. */
    private ShadowActivity.IntentForResult menuItem(int index) {
        touch(MotionEvent.ACTION_DOWN, x(1), y());
        touch(MotionEvent.ACTION_UP, x(1), y());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ArcLayout arcLayout = activity().getArcMenu().getArcLayout();
        assertTrue(arcLayout.isExpanded());
        arcLayout.getChildAt(index).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(arcLayout.isExpanded());
        return shadowOf(activity()).getNextStartedActivityForResult();
    }

    private void waitForPhoto(final AreaGl area, final String uri) {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return area.isEnable() && uri.equals(area.getImageUri());
            }
        });
        frame();
    }

    @Test
    public void galleryItemReplacesThePhotoAgainAndAgain() throws Exception {
        AreaGl area = areas().get(0);
        for (int i = 0; i < 2; i++) {
            ShadowActivity.IntentForResult started = menuItem(0);
            assertEquals(1212, started.requestCode);
            assertEquals(ImagePickerActivity.class.getName(), started.intent.getComponent().getClassName());
            File file = photo(Color.GREEN);
            Intent data = new Intent().putExtra("data", new Gson().toJson(Arrays.asList(image(file))));
            activity().onActivityResult(1212, Activity.RESULT_OK, data);
            // the placeholder shows while the photo loads
            assertFalse(area.getBitmapBase().isRecycled());
            frame();
            waitForPhoto(area, "file://" + file.getPath());
        }
    }

    /** The system's media scanner, which names the camera's output file on the way out. */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void cameraItemTakesThePhotoTheCameraNames() throws Exception {
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        ShadowActivity.IntentForResult started = menuItem(1);
        assertEquals(1213, started.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        assertNotEquals(null, started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

        File file = photo(Color.GREEN);
        Intent data = new Intent().putExtra("data", new Gson().toJson(Arrays.asList(file.getPath())));
        activity().onActivityResult(1213, Activity.RESULT_OK, data);
        waitForPhoto(areas().get(0), "file://" + file.getPath());
    }

    @Test
    public void panelItemsOpenTheirPanels() {
        int[] panels = {com.belderix.collages.R.id.seekBar_mix, com.belderix.collages.R.id.seekBar_sun,
                com.belderix.collages.R.id.seekBar_rotate};
        for (int i = 0; i < panels.length; i++) {
            assertEquals(null, menuItem(2 + i));
            View panel = activity().findViewById(panels[i]);
            assertTrue(panel != null && activity().isInEditMode());
            activity().hideSlider();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    @Test
    public void shareTakesAScreenshotOfTheScene() {
        ShareActivity.show(activity());
        frame();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(activity()).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), intent.getComponent().getClassName());
        String path = intent.getStringExtra("KEY_PREVIEW_URI");
        assertTrue(new File(path).length() > 0);
        RenderData data = new Gson().fromJson(intent.getStringExtra(EditActivity.KEY_RENDER_DATA), RenderData.class);
        assertEquals(2, data.getAreaGlDataList().size());
        assertNotEquals(null, data.getBackgroundRenderData());
    }
}
