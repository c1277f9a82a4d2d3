/*
 * Exercises the home screen end to end under Robolectric with native graphics: each next screen is
 * built from the intent the previous one produced, and screens are driven with clicks and
 * synthetic touches. Host supplies photos, a server, permission grants and polling through
 * waitFor, while listenToPreinstall registers a PreinstallManager listener that sets
 * preinstallDone when a run ends. Results are checked where the screens hand data on: the JSON
 * image and area extras given to the editor, pixels drawn into a bitmap, and the GL scene's cells
 * after frames are drawn by hand.
 */
package com.belderix.collages.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.belderix.collages.Host;
import com.belderix.collages.R;
import com.belderix.collages.managers.preinstall.PreinstallManager;
import com.belderix.collages.managers.scene.types.ImageRect;
import com.belderix.collages.model.Areas;
import com.belderix.collages.ui.edit.EditActivityImpl;
import com.belderix.collages.ui.edit.opengl.EditGLRenderer;
import com.belderix.collages.ui.edit.opengl.scene.types.AreaGl;
import com.belderix.collages.ui.home.autocollage.AutoCollageActivityImpl;
import com.belderix.collages.ui.picker.ImagePickerActivity;
import com.belderix.collages.ui.picker.model.Image;
import com.belderix.collages.ui.picker.view.ImagesPanel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.viewpagerindicator.IconPageIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * The home screen's jobs, from the launcher on: the first start, a template filled with photos
 * picked from the albums, auto collages of photos from the drawer or shared by another app, and
 * the storage permission the home screen asks for.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeJobsTest {

    /**
     * Robolectric's application for the run; the package manager, broadcasts and permissions are
     * all reached through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Written by the preinstall listener and polled by waitFor; true only after a progress value
     * of -1, the end of a run.
     */
    private boolean preinstallDone;

    private Intent launcher() {
        // The intent the launcher would use, so the home screen starts as it would when a user
        // opens the app.
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** Starts the screen the activity asked for, as Android does with the intent it gave. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T startNext(Activity from) throws Exception {
        // Takes the intent the activity queued with startActivity; each call consumes it, so a
        // later call sees only what was started after.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The target class comes from the intent's component, so T is whatever the caller assigns
        // it to; a mismatch shows up as a ClassCastException at the call site.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // The same intent is passed on, so the started screen reads the extras its caller put in.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static RecyclerView page(HomeActivityImpl home, int page) {
        // Reaches the page's fragment through the adapter, so that page must already have been
        // created when this is called.
        return home.pagerAdapter.getRegisteredFragment(page).getView().findViewById(R.id.recycler_view);
    }

    private static List<String> paths(List<Image> images) {
        List<String> paths = new ArrayList<>();
        for (Image image : images) {
            paths.add(image.getImage());
        }
        return paths;
    }

    private static List<Image> editorImages(Intent editor) {
        assertEquals(EditActivityImpl.class.getName(), editor.getComponent().getClassName());
        // KEY_IMAGES_JSON holds a JSON list; the TypeToken keeps the element type Gson needs to
        // build Image objects rather than plain maps.
        return new Gson().fromJson(editor.getStringExtra("KEY_IMAGES_JSON"), new TypeToken<List<Image>>() {}.getType());
    }

    /** Listens to the runs of the preinstall, calling onStep at each step; preinstallDone at a run's end. */
    private void listenToPreinstall(final Runnable onStep) {
        new PreinstallManager.PreinstallListener() {
            @Override
            public void onProgress(float value) {
                onStep.run();
                // Every progress call overwrites the flag, so it is true from a -1 value until the
                // next progress value arrives.
                preinstallDone = value == -1;
            }
        }.register(app);
    }

    private static void touch(View view, int action, float x, float y) {
        long time = SystemClock.uptimeMillis();
        // Dispatched from the top view, the event goes to whichever child lies under (x, y), as a
        // real touch would.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
    }

    @Test
    public void firstStartUnpacksThePackWithProgressAndShowsTheTemplates() throws Exception {
        Host.startServer();
        // Storage is granted before the screen is built, unlike the permission test below, where
        // the screen has to ask for it.
        Host.grantStoragePermission(app);
        final HomeActivityImpl home = Robolectric.buildActivity(HomeActivityImpl.class, launcher()).setup().get();
        final ProgressBar progress = home.findViewById(R.id.preinstal_progress_bar);
        // what the bar shows at each step of the run (the bar takes each step first)
        final List<Integer> shown = new ArrayList<>();
        // Runs at every step and samples the bar: its progress while visible, null while hidden.
        listenToPreinstall(() -> shown.add(progress.getVisibility() == View.VISIBLE ? progress.getProgress() : null));

        Host.waitFor(() -> preinstallDone, 600);
        // More than three distinct samples shows the bar moved through several values rather than
        // jumping to the end; the sample list is the failure message.
        assertTrue(shown.toString(), new HashSet<>(shown).size() > 3);
        assertEquals(View.GONE, progress.getVisibility());
        assertTrue(new PreinstallManager(app).isPresinstalExist());

        // one page per panel of the pack, and one indicator icon per page
        assertEquals(2, home.pagerAdapter.getCount());
        IconPageIndicator indicator = home.findViewById(R.id.indicator);
        // The indicator's first child holds one icon per page, so two pages give two icons.
        assertEquals(2, ((ViewGroup) indicator.getChildAt(0)).getChildCount());
        // each page holds its panel's templates (and the footer)
        assertEquals(6 + 1, page(home, 0).getAdapter().getItemCount());
        assertEquals(4 + 1, page(home, 1).getAdapter().getItemCount());

        // the first template (one photo) is a square cell filled by its one area, inside a margin
        View cell = page(home, 0).getChildAt(0);
        View screen = home.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawing the decor view renders the whole window, so coordinates from getLocationInWindow
        // index the bitmap directly.
        screen.draw(new Canvas(bitmap));
        int[] at = new int[2];
        cell.getLocationInWindow(at);
        assertEquals(cell.getWidth(), cell.getHeight());
        // The cell's centre shows the area's fill colour, which covers all of the cell but the
        // margin.
        assertEquals(Color.parseColor("#455a64"), bitmap.getPixel(at[0] + cell.getWidth() / 2, at[1] + cell.getHeight() / 2));
        // Two pixels in from the cell's top-left corner lies in the white margin.
        assertEquals(Color.WHITE, bitmap.getPixel(at[0] + 2, at[1] + 2));
    }

    @Test
    public void templateFilledWithPhotosPickedFromTheAlbumsOpensInTheEditor() throws Exception {
        List<String> photos = Host.addPhotos(3);
        HomeActivityImpl home = Host.startLauncher();
        // Waits until page 0 has more than one template view, so child 1 exists to click.
        Host.waitFor(() -> page(home, 0).getChildCount() > 1);

        // the second template of the first page: two photos side by side
        page(home, 0).getChildAt(1).performClick();
        final ImagePickerActivity picker = startNext(home);
        Host.waitFor(picker::isLoaded);
        ListView albums = picker.findViewById(R.id.albums_list);
        // A single album holds the three added photos.
        Host.waitFor(() -> albums.getChildCount() == 1);
        albums.performItemClick(albums.getChildAt(0), 0, 0);
        // The album list is replaced by a photo grid under the same id, so the lookup is repeated
        // on each poll until it is a RecyclerView showing every photo.
        Host.waitFor(() -> picker.findViewById(R.id.albums_list) instanceof RecyclerView
                && ((RecyclerView) picker.findViewById(R.id.albums_list)).getChildCount() == photos.size());
        // Looked up again after the wait, because the albums reference above points at the
        // replaced list.
        RecyclerView album = picker.findViewById(R.id.albums_list);
        // the newest photo into the first area, the oldest into the second
        album.getChildAt(2).performClick();
        album.getChildAt(0).performClick();
        // the picker takes the newest photo back out of the panel: its slot empties; picked again,
        // it fills the slot again
        ImagesPanel panel = (ImagesPanel) picker.getSupportFragmentManager().findFragmentById(R.id.subPanel);
        // Removing slot 0 leaves a null in its place rather than shifting the second photo down.
        picker.onImageRemoved(panel.getImages().get(0));
        assertEquals(Arrays.asList(null, panel.getImages().get(1)), panel.getImages());
        // Picking child 2 again fills the empty first slot, giving [photos.get(2), photos.get(0)].
        album.getChildAt(2).performClick();
        picker.findViewById(R.id.header_applay).performClick();

        assertTrue(picker.isFinishing());
        Intent editor = shadowOf(picker).getNextStartedActivity();
        // The editor gets the photos in slot order, not in the order they were last picked
        // (photos.get(0) before photos.get(2)).
        assertEquals(Arrays.asList(photos.get(2), photos.get(0)), paths(editorImages(editor)));

        // the editor started with it puts the photos into its cells, once its surface draws;
        // frames come at their vsync time as on a device, so its pulsing help pin runs only as
        // far as the test lets the clock run
        ShadowChoreographer.setPaused(true);
        EditActivityImpl edit = Robolectric.buildActivity(EditActivityImpl.class, editor).setup().get();
        EditGLRenderer renderer = edit.getEditGLSurfaceView().getRenderer();
        int size = edit.getEditGLSurfaceView().getWidth();
        // No GL context exists here, so the renderer's callbacks are called directly with null and
        // a square surface of the view's width.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, size, size);
        final List<AreaGl> cells = edit.getEditGLSurfaceView().getSceneGL().getAreaGlObjects();
        // Each poll draws one frame; the wait ends once both cells exist and are enabled.
        Host.waitFor(() -> {
            renderer.onDrawFrame(null);
            return cells.size() == 2 && cells.get(0).isEnable() && cells.get(1).isEnable();
        });
        assertEquals("file://" + photos.get(2), cells.get(0).getImageUri());
        assertEquals("file://" + photos.get(0), cells.get(1).getImageUri());
    }

    @Test
    public void autoCollageOfPhotosSelectedInTheDrawerOpensTheEditor() throws Exception {
        List<String> photos = Host.addPhotos(4);
        final HomeActivityImpl home = Host.startLauncher();

        // the user pulls the drawer up by its handle and taps the two newest photos
        View handle = home.findViewById(R.id.handle);
        int[] at = new int[2];
        handle.getLocationInWindow(at);
        // Down and up at the handle's centre, in window coordinates, tap the handle through the
        // normal touch routing.
        touch(home.getWindow().getDecorView(), MotionEvent.ACTION_DOWN, at[0] + handle.getWidth() / 2, at[1] + handle.getHeight() / 2);
        touch(home.getWindow().getDecorView(), MotionEvent.ACTION_UP, at[0] + handle.getWidth() / 2, at[1] + handle.getHeight() / 2);
        final RecyclerView gallery = home.findViewById(R.id.pictures_selected);
        // The drawer must be open and its gallery must show all four photos before any is clicked.
        Host.waitFor(() -> home.slidingDrawer.isOpened() && gallery.getChildCount() == photos.size());
        // Children 0 and 1 are photos.get(3) and photos.get(2), the two newest, so the gallery
        // lists newest first.
        gallery.getChildAt(0).performClick();
        gallery.getChildAt(1).performClick();
        home.findViewById(R.id.collage_create_button).performClick();

        // the layouts for two photos: the paid pack's one locked
        AutoCollageActivityImpl layouts = startNext(home);
        final RecyclerView list = layouts.findViewById(R.id.recycler_view);
        // Waits for all three rows before reading their lock icons.
        Host.waitFor(() -> list.getChildCount() == 3);
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.lock).getVisibility());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.lock).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.lock).getVisibility());

        // Clicking the second, unlocked layout starts the editor and closes the layouts screen.
        list.getChildAt(1).performClick();
        Intent editor = shadowOf(layouts).getNextStartedActivity();
        // The images keep the order in which they were selected.
        assertEquals(Arrays.asList(photos.get(3), photos.get(2)), paths(editorImages(editor)));
        // The areas JSON carries one area for each of the two photos.
        assertEquals(2, new Gson().fromJson(editor.getStringExtra("KEY_AREAS_JSON"), Areas.class).getAreas().size());
        assertTrue(layouts.isFinishing());

        // five photos fit no layout: nothing opens, and the home screen's waiter goes away
        AutoCollageActivityImpl.show(home, Collections.nCopies(5, new Image()), home.collagePanels);
        // The waiter appears at once and is removed later, so this check must come before the
        // wait.
        assertEquals(View.VISIBLE, home.findViewById(R.id.waiter_layout_center).getVisibility());
        Host.waitFor(() -> home.findViewById(R.id.waiter_layout_center).getVisibility() == View.GONE);
        // startNext above already consumed the layouts intent, so null here means show started
        // nothing.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void autoCollageOfImagesSharedByAnotherAppOpensTheEditor() throws Exception {
        Host.addPhotos(3);
        List<String> shared = new ArrayList<>();
        for (long id = 1; id <= 3; id++) {
            // Content URIs for ids 1 to 3 in MediaStore's external images table.
            shared.add(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id).toString());
        }
        // A single image as EXTRA_STREAM with ACTION_SEND, and all three as a list with
        // ACTION_SEND_MULTIPLE.
        Intent one = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.parse(shared.get(0)));
        Intent several = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(Arrays.asList(
                        Uri.parse(shared.get(0)), Uri.parse(shared.get(1)), Uri.parse(shared.get(2)))));

        for (Intent share : Arrays.asList(one, several)) {
            // Android hands the share to the activity whose intent filter takes it
            android.content.pm.ResolveInfo target = app.getPackageManager().resolveActivity(share, 0);
            // The resolved class is set on the share, so the activity its filter chose can be
            // built straight from that intent.
            share.setClassName(app, target.activityInfo.name);
            HomeActivityImpl home = Host.start(share);

            AutoCollageActivityImpl layouts = startNext(home);
            final RecyclerView list = layouts.findViewById(R.id.recycler_view);
            // Waits for at least one layout; the first is clicked for either share.
            Host.waitFor(() -> list.getChildCount() > 0);
            list.getChildAt(0).performClick();
            List<String> images = paths(editorImages(shadowOf(layouts).getNextStartedActivity()));
            // Comparing by identity with one picks the expected list: just the first URI for the
            // single share, all three for the multiple.
            assertEquals(share == one ? shared.subList(0, 1) : shared, images);
        }

        // Android recreates the home screen from its saved state: the share opens nothing again
        HomeActivityImpl again = Robolectric.buildActivity(HomeActivityImpl.class, several).setup(new Bundle()).get();
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void storagePermissionAskedAndGrantedFillsTheGalleryAndUnpacksThePack() throws Exception {
        List<String> photos = Host.addPhotos(3);
        Host.startServer();
        listenToPreinstall(() -> { });
        final HomeActivityImpl home = Robolectric.buildActivity(HomeActivityImpl.class, launcher()).setup().get();
        // A condition that never holds: the wait only lets the screen's startup work run before
        // the checks.
        Host.waitFor(() -> false, 10);
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        // Both storage permissions are asked for in one request, read first.
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(asked.requestedPermissions));
        final RecyclerView gallery = home.findViewById(R.id.pictures_selected);
        // Without the grant the gallery stays empty and the pack is not unpacked.
        assertEquals(0, gallery.getAdapter().getItemCount());
        assertFalse(new PreinstallManager(app).isPresinstalExist());

        // the user grants it
        Host.grantStoragePermission(app);
        // The results match the requested array in order, both granted, as the system reports once
        // the user agrees.
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        Host.waitFor(() -> preinstallDone, 600);
        assertTrue(new PreinstallManager(app).isPresinstalExist());
        // After the grant the gallery holds every added photo.
        assertEquals(photos.size(), gallery.getAdapter().getItemCount());
    }

    @Test
    public void templateImageHitTestFollowsTheImageWhereItIsDrawn() {
        ImageRect image = new ImageRect(app);
        // A 100x50 bitmap drawn into the 200x100 clip below is scaled by 2 in each direction.
        image.setBitmap(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888));
        // drawn twice as large into the cell from (200, 100) to (400, 200)
        image.setClip(new Rect(200, 100, 400, 200));
        // (300, 150) is the clip's centre, bitmap point (50, 25).
        assertTrue(image.isContainsInBitmapRect(300, 150));
        // (390, 190) maps to bitmap point (95, 45), still inside the 100x50 bitmap.
        assertTrue(image.isContainsInBitmapRect(390, 190));
        // (50, 25) lies inside the bitmap's own unscaled bounds but outside the clip, so this
        // false result shows the hit test uses drawn coordinates.
        assertFalse(image.isContainsInBitmapRect(50, 25));
    }
}
