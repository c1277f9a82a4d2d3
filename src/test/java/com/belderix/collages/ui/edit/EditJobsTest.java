/*
 * Runs the editor's user-facing jobs with native graphics: it starts the editor for the first
 * two-area layout with a red and a blue photo, replays the GL renderer's callbacks by hand and
 * sends touches through the window. Results are read from the scene's AreaGl cells: each cell's
 * matrix, the colour at the centre of its bitmap, and the render data RenderDataGenerator builds.
 * Work finishing on other threads is awaited with Host.waitFor, and the test advances main-looper
 * time with idle(). The last tests cover the camera's JSON answer, thumbnails of a cut-short
 * turned photo and adding objects to SceneGL mid-draw.
 */
package com.belderix.collages.ui.edit;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.belderix.collages.Host;
import com.belderix.collages.R;
import com.belderix.collages.managers.applayer.RenderDataGenerator;
import com.belderix.collages.model.Areas;
import com.belderix.collages.model.CollagesPanel;
import com.belderix.collages.ui.edit.backgrounds.AreaGlData;
import com.belderix.collages.ui.edit.filters.FiltersFactoryImpl;
import com.belderix.collages.ui.edit.filters.applay.FilterApplayer;
import com.belderix.collages.ui.edit.filters.applay.model.Filter;
import com.belderix.collages.ui.edit.frames.FrameController;
import com.belderix.collages.ui.edit.frames.FramesFactoryImpl;
import com.belderix.collages.ui.edit.opengl.ArcLayout;
import com.belderix.collages.ui.edit.opengl.EditGLSurfaceView;
import com.belderix.collages.ui.edit.opengl.scene.SceneGL;
import com.belderix.collages.ui.edit.opengl.scene.SceneObjectGL;
import com.belderix.collages.ui.edit.opengl.scene.types.AreaGl;
import com.belderix.collages.ui.edit.opengl.scene.types.FrameBufferRender;
import com.belderix.collages.ui.edit.stickers.SvgGroup;
import com.belderix.collages.ui.edit.stickers.model.StickersFactory;
import com.belderix.collages.ui.home.autocollage.CollagesLoaderSynch;
import com.belderix.collages.ui.picker.ImagePickerActivity;
import com.belderix.collages.ui.picker.model.Image;
import com.belderix.collages.utils.Utils;
import com.belderix.collages.utils.view.CustomDiscreteSeekBar;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Semaphore;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The editor's jobs on a two-photo layout of the pack, opened with the intent the picker's
 * EditActivityImpl.show gives for two photos the test writes. The test draws the frames the GL
 * thread would draw; touches go through the window as the user's fingers do.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private File red;
    private File blue;
    /**
     * Kept so keepsItsStateAcrossRecreation can start the editor again with the same intent.
     */
    private Intent intent;
    private EditActivity activity;
    /**
     * Time of the current gesture's ACTION_DOWN; later events reuse it, as every MotionEvent of a
     * gesture carries the same down time.
     */
    private long downTime;

    @Before
    public void setUp() throws Exception {
        // Frames come at their vsync time as on a device, so the help pin's endless pulse runs
        // only as far as the test lets the clock run.
        ShadowChoreographer.setPaused(true);
        // Solid red and blue photos let each cell's content be identified by the colour at its
        // centre.
        red = photo(Color.RED);
        blue = photo(Color.BLUE);
        Areas layout = null;
        // Picks the first layout in loading order with exactly two areas; later matches are
        // skipped.
        for (CollagesPanel panel : CollagesLoaderSynch.loadCollages(app)) {
            for (Areas areas : panel.getCollages()) {
                if (layout == null && areas.getAreas().size() == 2) {
                    layout = areas;
                }
            }
        }
        final Intent[] started = new Intent[1];
        // A context that records instead of starting captures the intent show builds, so the test
        // launches the editor itself with exactly that intent.
        EditActivityImpl.show(new ContextWrapper(app) {
            @Override
            public void startActivity(Intent intent) {
                started[0] = intent;
            }
        }, layout, Arrays.asList(image(red), image(blue)));
        intent = started[0];
        open(Host.start(intent));
    }

    private void open(EditActivity editActivity) throws Exception {
        // open replaces the activity under test, so all helpers below read the newest editor.
        activity = editActivity;
        openSurface(activity);
    }

    /** What the GL thread does once the surface exists, then waits for the photos of both cells. */
    static void openSurface(EditActivity activity) throws Exception {
        EditGLSurfaceView view = activity.getEditGLSurfaceView();
        // The renderer needs the view's size, so the callbacks wait until layout gives it a width.
        Host.waitFor(() -> view.getWidth() > 0);
        view.getRenderer().onSurfaceCreated(null, null);
        // The surface gets a square size equal to the view's width.
        view.getRenderer().onSurfaceChanged(null, view.getWidth(), view.getWidth());
        view.getRenderer().onDrawFrame(null);
        // The first frame runs before the photos are in place; waitFor polls until both cells
        // report enabled, and the second frame draws them.
        Host.waitFor(() -> view.getSceneGL().getAreaGlObjects().get(0).isEnable()
                && view.getSceneGL().getAreaGlObjects().get(1).isEnable());
        view.getRenderer().onDrawFrame(null);
    }

    static Image image(File file) {
        Image image = new Image();
        image.setImage(file.getPath());
        return image;
    }

    static File photo(int color) throws Exception {
        return write(File.createTempFile("photo", ".png"), color);
    }

    private static File write(File file, int color) throws Exception {
        // A 40 by 30 bitmap of one colour keeps that colour at the centre after any scaling, which
        // shown() relies on.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private AreaGl cell(int index) {
        return activity.getEditGLSurfaceView().getSceneGL().getAreaGlObjects().get(index);
    }

    /** The colour of the photo the cell shows, in its middle. */
    private int shown(AreaGl cell) {
        return middle(cell.getBitmapBase());
    }

    private static int middle(Bitmap bitmap) {
        // Integer halves of the size: for 40 by 30 the pixel read is (20, 15).
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private void frame() {
        activity.getEditGLSurfaceView().getRenderer().onDrawFrame(null);
    }

    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The middle of a cell, in the coordinates of the scene view. */
    private float[] middle(AreaGl cell) {
        RectF border = cell.getPathBorder();
        // Cell borders are in the units of Utils.getSurfaceSize; multiplying by view width over
        // surface width gives view pixels, so a surface 1000 wide shown in a view 500 wide halves
        // each coordinate.
        float scale = (float) activity.getEditGLSurfaceView().getWidth() / Utils.getSurfaceSize(activity).width();
        return new float[]{border.centerX() * scale, border.centerY() * scale};
    }

    /** Fingers on the scene at the given points (scene view coordinates), sent through the window. */
    private void touch(int action, float... xy) {
        int[] scene = new int[2];
        // Events go in at the decor view, so scene points are shifted by the scene view's offset
        // in the window.
        activity.getEditGLSurfaceView().getLocationInWindow(scene);
        // Coordinates come as x, y pairs, one pair per finger; pointer ids match the pair's index.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i] + scene[0];
            coords[i].y = xy[2 * i + 1] + scene[1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        long now = SystemClock.uptimeMillis();
        // A new gesture starts its down time here; without it, later moves would carry the
        // previous gesture's time.
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = now;
        }
        MotionEvent event = MotionEvent.obtain(downTime, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        activity.getWindow().getDecorView().dispatchTouchEvent(event);
        // Twenty milliseconds of virtual time after each event let posted work run and spread the
        // gesture over time as real touches do.
        idle(20);
    }

    /** The tool button shows the panel of tools. */
    private void tools() throws Exception {
        activity.findViewById(R.id.floating_action_button).performClick();
        // The panel animates in, so the test waits until it is shown before clicking its items.
        Host.waitFor(() -> activity.findViewById(R.id.actions_panel).isShown());
    }

    private static int second(int action) {
        // Sets pointer index 1 in the action so the pointer down or up refers to the second
        // finger; ACTION_POINTER_DOWN is 5 and the shift is 8, giving 5 | 256 = 261.
        return action | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    }

    private float[] values(AreaGl cell) {
        float[] values = new float[9];
        // The nine values follow Matrix's layout and are read with its MSCALE_X, MTRANS_X and
        // other index constants.
        cell.getMatrixController().matrix.getValues(values);
        return values;
    }

    /** Opens the menu of a cell with a tap and picks one of its items. */
    private ShadowActivity.IntentForResult menuItem(AreaGl cell, int index) throws Exception {
        float[] at = middle(cell);
        // A tap with no movement on a cell opens the arc menu.
        touch(MotionEvent.ACTION_DOWN, at);
        touch(MotionEvent.ACTION_UP, at);
        ArcLayout arcLayout = activity.getArcMenu().getArcLayout();
        // Clicks come only once the expand animation ends, and the started activity is read only
        // once the menu has closed again.
        Host.waitFor(() -> arcLayout.isExpanded() && !arcLayout.isAnimating());
        arcLayout.getChildAt(index).performClick();
        Host.waitFor(() -> !arcLayout.isExpanded() && !arcLayout.isAnimating());
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void movesZoomsRotatesAndResetsAPhotoInItsCell() {
        View help = activity.findViewById(R.id.help_panel);
        // The help panel shows at first and must be gone after the first drag.
        assertEquals(View.VISIBLE, help.getVisibility());
        float[] at = middle(cell(1));
        float x = at[0];
        float y = at[1];
        // A one-finger drag of 40 pixels to the right moves only the touched cell, so cell 1's x
        // translation turns positive and cell 0 keeps the identity matrix.
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_MOVE, x + 20, y);
        touch(MotionEvent.ACTION_MOVE, x + 40, y);
        touch(MotionEvent.ACTION_UP, x + 40, y);
        assertEquals(View.GONE, help.getVisibility());
        assertSame(cell(1), activity.getEditGLSurfaceView().getSceneGL().getActiveArea());
        assertTrue(values(cell(1))[Matrix.MTRANS_X] > 0);
        assertTrue(cell(0).getMatrixController().matrix.isIdentity());

        // fingers apart along the line between them: zoom
        touch(MotionEvent.ACTION_DOWN, x, y - 90);
        touch(second(MotionEvent.ACTION_POINTER_DOWN), x, y - 90, x, y + 90);
        touch(MotionEvent.ACTION_MOVE, x, y - 110, x, y + 110);
        touch(MotionEvent.ACTION_MOVE, x, y - 130, x, y + 130);
        touch(second(MotionEvent.ACTION_POINTER_UP), x, y - 130, x, y + 130);
        touch(MotionEvent.ACTION_UP, x, y - 130);
        assertTrue(values(cell(1))[Matrix.MSCALE_X] > 1);

        // fingers across that line: rotate
        float[] zoomed = values(cell(1));
        // The fingers start 60 apart on a vertical line and turn across it; although their
        // distance grows to hypot(60, 50), about 78, the scale must stay as it was.
        touch(MotionEvent.ACTION_DOWN, x, y - 30);
        touch(second(MotionEvent.ACTION_POINTER_DOWN), x, y - 30, x, y + 30);
        touch(MotionEvent.ACTION_MOVE, x + 20, y - 30, x - 20, y + 30);
        touch(MotionEvent.ACTION_MOVE, x + 30, y - 25, x - 30, y + 25);
        touch(second(MotionEvent.ACTION_POINTER_UP), x + 30, y - 25, x - 30, y + 25);
        touch(MotionEvent.ACTION_UP, x + 30, y - 25);
        // A non-zero skew value shows the matrix now holds a rotation.
        assertNotEquals(0, values(cell(1))[Matrix.MSKEW_X], 0.01);
        // For a rotation with scale s, values 0 and 3 are s times cos and s times sin, so their
        // hypot is s; it must match the zoomed scale within 0.01.
        assertEquals(Math.hypot(zoomed[0], zoomed[3]), Math.hypot(values(cell(1))[0], values(cell(1))[3]), 0.01);

        // a double tap puts the photo back
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        idle(60);
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        assertTrue(cell(1).getMatrixController().matrix.isIdentity());

        // the selection follows the finger
        at = middle(cell(0));
        touch(MotionEvent.ACTION_DOWN, at);
        touch(MotionEvent.ACTION_UP, at);
        assertSame(cell(0), activity.getEditGLSurfaceView().getSceneGL().getActiveArea());
    }

    @Test
    public void replacesAPhotoFromTheGalleryAndFromTheCamera() throws Exception {
        // Gives the picker photos to list.
        Host.addPhotos(2);
        ShadowActivity.IntentForResult gallery = menuItem(cell(0), 0);
        // Item 0 of the arc menu starts the gallery picker with request code 1212; item 1 starts
        // the camera with 1213.
        assertEquals(1212, gallery.requestCode);
        // the single-image picker: an album, then a photo of it
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, gallery.intent).setup().get();
        Host.waitFor(() -> picker.isLoaded());
        ListView albums = picker.findViewById(R.id.albums_list);
        Host.waitFor(() -> albums.getChildCount() > 0);
        albums.performItemClick(albums.getChildAt(0), 0, 0);
        // After the album is chosen, the same id names a RecyclerView of photos, so the wait
        // checks the type before counting children.
        Host.waitFor(() -> {
            View photos = picker.findViewById(R.id.albums_list);
            return photos instanceof RecyclerView && ((RecyclerView) photos).getChildCount() > 0;
        });
        ((RecyclerView) picker.findViewById(R.id.albums_list)).getChildAt(0).performClick();
        // One tap in single-image mode finishes the picker at once.
        assertTrue(picker.isFinishing());
        // The result goes back under the picker's request code, as the real activity would receive
        // it.
        shadowOf(activity).receiveResult(gallery.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        String picked = ImagePickerActivity.getImageFromIntent(shadowOf(picker).getResultIntent()).get(0).getImage();
        Host.waitFor(() -> cell(0).isEnable() && ("file://" + picked).equals(cell(0).getImageUri()));
        frame();
        // The picked photo's own centre pixel is the expected colour, since the test does not
        // choose which seeded photo comes first.
        int photo = middle(BitmapFactory.decodeFile(picked));
        assertEquals(photo, shown(cell(0)));

        ShadowActivity.IntentForResult camera = menuItem(cell(1), 1);
        assertEquals(1213, camera.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // the camera writes its photo where it is told and answers without data
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            Bitmap taken = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            taken.eraseColor(Color.GREEN);
            taken.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // With null data the editor must find the photo at the output URI it gave out.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // the placeholder shows while the photo loads
        assertFalse(cell(1).getBitmapBase().isRecycled());
        Host.waitFor(() -> cell(1).isEnable() && cell(1).getImageUri().contains("/camera_"));
        frame();
        // JPEG coding can shift the colour, so the expected value is decoded from the written file
        // rather than taken as Color.GREEN.
        assertEquals(middle(BitmapFactory.decodeStream(app.getContentResolver().openInputStream(output))), shown(cell(1)));
        // Replacing cell 1 leaves cell 0 as it was.
        assertEquals(photo, shown(cell(0)));
    }

    @Test
    public void shufflesAndSwapsPhotosByDragging() throws Exception {
        tools();
        // With two photos a shuffle swaps them, so blue is now in cell 0.
        activity.findViewById(R.id.menu_shuffle).performClick();
        frame();
        assertEquals(Color.BLUE, shown(cell(0)));
        assertEquals(Color.RED, shown(cell(1)));

        // long press on the first photo, drag it over the second and let go
        float[] from = middle(cell(0));
        float[] to = middle(cell(1));
        touch(MotionEvent.ACTION_DOWN, from);
        // A full second of virtual time on the down turns the press into a long press that picks
        // the photo up.
        idle(1000);
        // The drag passes the midpoint before reaching cell 1's centre, where the finger is
        // lifted.
        touch(MotionEvent.ACTION_MOVE, (from[0] + to[0]) / 2, (from[1] + to[1]) / 2);
        touch(MotionEvent.ACTION_MOVE, to);
        touch(MotionEvent.ACTION_UP, to);
        frame();
        assertEquals(Color.RED, shown(cell(0)));
        assertEquals(Color.BLUE, shown(cell(1)));
        // The swap moves the file too, not just the pixels, and the moved photo starts with the
        // identity matrix.
        assertEquals("file://" + red.getPath(), cell(0).getImageUri());
        assertTrue(cell(0).getMatrixController().matrix.isIdentity());
    }

    private void slide(int id, float fraction) {
        CustomDiscreteSeekBar bar = (CustomDiscreteSeekBar) activity.findViewById(id);
        // A tap at this fraction of the bar's width sets the value there; 100 ms of idle time let
        // the change reach the scene.
        float x = bar.getWidth() * fraction;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
        idle(100);
    }

    @Test
    public void changesMarginsCornersAndShadow() throws Exception {
        float width = cell(0).getPathBorder().width();
        tools();
        activity.findViewById(R.id.menu_settings).performClick();
        Host.waitFor(() -> activity.isInEditMode());
        slide(R.id.seekBar_margine, 0.5f);
        slide(R.id.seekBar_padding, 0.5f);
        slide(R.id.seekBar_corners, 0.5f);
        slide(R.id.seekBar_shadow, 0.5f);
        // A wider margin shrinks the cells, so the wait ends once cell 1 is narrower.
        Host.waitFor(() -> cell(1).getPathBorder().width() < width);
        frame();
        // Each cell's render data must now carry all four settings.
        for (AreaGlData data : new RenderDataGenerator().generate(activity).getAreaGlDataList()) {
            assertTrue(data.getMarginData().getScale() < 1);
            assertTrue(data.getMarginData().getMargin() > 0);
            assertTrue(data.getRounded() > 0);
            assertTrue(data.getShadow() > 0);
        }
    }

    @Test
    public void keepsItsStateAcrossRecreation() throws Exception {
        // An edited collage: photos shuffled, one moved, the cells scaled down, then what the
        // other panels apply: a colour background, a frame, a filter and a sticker.
        tools();
        activity.findViewById(R.id.menu_shuffle).performClick();
        // Dragging cell 0 by 30 pixels each way leaves a non-identity matrix, which the recreated
        // editor must restore.
        float[] at = middle(cell(0));
        touch(MotionEvent.ACTION_DOWN, at);
        touch(MotionEvent.ACTION_MOVE, at[0] + 20, at[1] + 20);
        touch(MotionEvent.ACTION_MOVE, at[0] + 30, at[1] + 30);
        touch(MotionEvent.ACTION_UP, at[0] + 30, at[1] + 30);
        float width = cell(0).getPathBorder().width();
        activity.findViewById(R.id.menu_settings).performClick();
        Host.waitFor(() -> activity.isInEditMode());
        slide(R.id.seekBar_margine, 0.5f);
        Host.waitFor(() -> cell(0).getPathBorder().width() < width);
        float scaled = cell(0).getPathBorder().width();
        // Background, frame and filter are set directly on the editor's objects rather than
        // through their panels.
        activity.getBackgroundRender().setTypeColor(Color.YELLOW);
        new FrameController.FrameApplayer(activity)
                .updateFrameItem(new FramesFactoryImpl(activity).getFrameItems().get(0));
        Filter filter = new FiltersFactoryImpl(activity).getFilterItems().get(1);
        FrameBufferRender render = cell(1).getFrameBufferRender();
        // The filter is baked for the full image size, and setFilterItem records which filter it
        // was, which the later name check reads.
        render.setFilterStatic(new FilterApplayer().applayFilter(filter,
                new Rect(0, 0, render.getImageWidth(), render.getImageHeight()), activity));
        render.setFilterItem(filter);
        SvgGroup stickers = new StickersFactory(activity).getStickersFast().get(0);
        // The sticker arrives as the svg_choiced broadcast with the first item's name and the
        // group colour; 100 ms of idle time let it be handled.
        app.sendBroadcast(new Intent("svg_choiced").putExtra("svg_name", stickers.getItems().get(0))
                .putExtra("svg_color", stickers.getColor()));
        idle(100);
        frame();
        // The JSON of the whole render data is the snapshot the recreated editor must reproduce
        // exactly.
        String before = new Gson().toJson(new RenderDataGenerator().generate(activity));

        // Android saves the state when it takes the editor away and gives it to the editor it
        // starts again for the same intent.
        Bundle state = new Bundle();
        // Saving through Instrumentation runs the activity's own onSaveInstanceState into the
        // bundle.
        new Instrumentation().callActivityOnSaveInstanceState(activity, state);
        // setup(state) hands the bundle to the new activity's creation; open then replays the
        // surface callbacks for it.
        open(Robolectric.buildActivity(EditActivityImpl.class, intent).setup(state).get());
        // The moved photo's matrix is restored only after the photos load, so the wait keys on it.
        Host.waitFor(() -> !cell(0).getMatrixController().matrix.isIdentity());
        frame();

        assertEquals(before, new Gson().toJson(new RenderDataGenerator().generate(activity)));
        assertEquals(Color.BLUE, shown(cell(0)));
        assertEquals(Color.RED, shown(cell(1)));
        assertEquals(scaled, cell(0).getPathBorder().width(), 0.01);
        assertEquals(Color.YELLOW, activity.getBackgroundRender().getBackgroundRenderData().getColor());
        assertNotEquals(null, activity.getFrameRender().getDrawable());
        assertEquals(filter.getName(), cell(1).getFrameBufferRender().getFrameBufferRenderData().getFilter().getName());
        assertEquals(1, activity.getStickersView().getControllers().size());
    }

    /** Some cameras answer with a JSON list of the paths of the photos they took. */
    @Test
    public void cameraAnswerListingItsPhotoReplacesThePhoto() throws Exception {
        List<String> taken = Host.addPhotos(1);
        ShadowActivity.IntentForResult camera = menuItem(cell(0), 1);
        // The data extra is a JSON array string of file paths.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", new Gson().toJson(taken)));
        Host.waitFor(() -> cell(0).isEnable() && ("file://" + taken.get(0)).equals(cell(0).getImageUri()));
    }

    /** A photo taken turned, whose thumbnail the media store cannot make, gives no thumbnail. */
    @Test
    public void turnedPhotoWithoutThumbnailHasNone() throws Exception {
        File taken = new File(Host.addPhotos(1).get(0));
        ExifInterface exif = new ExifInterface(taken.getPath());
        // The EXIF orientation is set to a 90-degree turn.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // the file ends just after the start of its pixels
        byte[] bytes = Files.readAllBytes(taken.toPath());
        // The search starts past the file's first two bytes and stops at the first 0xFF 0xDA pair;
        // the copy keeps that pair and 18 bytes after it.
        int scan = 2;
        while (bytes[scan] != (byte) 0xFF || bytes[scan + 1] != (byte) 0xDA) {
            scan++;
        }
        Files.write(taken.toPath(), Arrays.copyOf(bytes, scan + 20));
        String id = taken.getName().replaceAll("\\D", "");
        assertNull(BitmapLoader.decodeSampledBitmap("thumb://" + id, 100, 100, activity));
    }

    /** Objects added to the scene while the GL thread draws it wait until the frame is drawn. */
    @Test
    public void objectsAddedWhileTheSceneIsDrawnWaitForTheFrame() throws Exception {
        // A fresh SceneGL with no surface, exercised on two plain threads.
        SceneGL scene = new SceneGL();
        Semaphore inside = new Semaphore(0);
        Semaphore go = new Semaphore(0);
        SceneObjectGL object = new SceneObjectGL() {
            public void onSurfaceCreated(GL10 gl, EGLConfig config) { }

            public void onSurfaceChanged(GL10 gl, int width, int height) { }

            // The object signals that drawing has begun, then holds the GL thread inside the draw
            // until the test releases it.
            public void onDrawFrame(GL10 gl) {
                inside.release();
                go.acquireUninterruptibly();
            }

            public void dispatchTouch(MotionEvent event) { }

            public boolean onTouchEvent(MotionEvent event) { return false; }
        };
        scene.addSceneObject(object);
        // Anything thrown by the draw is kept for the check at the end, since an exception on
        // another thread would not fail the test by itself.
        Throwable[] failed = new Throwable[1];
        Thread gl = new Thread(() -> {
            try {
                scene.onDrawFrame(null);
            } catch (Throwable t) {
                failed[0] = t;
            }
        });
        gl.start();
        // Waits until the GL thread is inside the draw.
        inside.acquire();
        Thread ui = new Thread(() -> scene.addSceneObjects(Collections.singletonList(object)));
        ui.start();
        // The add gets 200 ms while the draw is held; then the draw is released and both threads
        // finish.
        ui.join(200);
        go.release();
        gl.join();
        ui.join();
        assertNull(failed[0]);
        // The same object added a second time counts twice, so the list keeps duplicates.
        assertEquals(2, scene.getSceneObjects().size());
    }
}
