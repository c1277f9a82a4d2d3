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
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.belderix.collages.Host;
import com.belderix.collages.R;
import com.belderix.collages.managers.preinstall.PreinstallManager;
import com.belderix.collages.model.Areas;
import com.belderix.collages.ui.edit.EditActivityImpl;
import com.belderix.collages.ui.edit.opengl.EditGLRenderer;
import com.belderix.collages.ui.edit.opengl.scene.types.AreaGl;
import com.belderix.collages.ui.home.autocollage.AutoCollageActivityImpl;
import com.belderix.collages.ui.picker.ImagePickerActivity;
import com.belderix.collages.ui.picker.model.Image;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.viewpagerindicator.IconPageIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The home screen's jobs, from the launcher on: the first start, a template filled with photos
 * picked from the albums, auto collages of photos from the drawer or shared by another app, and
 * the storage permission the home screen asks for.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private boolean preinstallDone;

    private Intent launcher() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** Starts the screen the activity asked for, as Android does with the intent it gave. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T startNext(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static RecyclerView page(HomeActivityImpl home, int page) {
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
        return new Gson().fromJson(editor.getStringExtra("KEY_IMAGES_JSON"), new TypeToken<List<Image>>() {}.getType());
    }

    /** Listens to the runs of the preinstall, calling onStep at each step; preinstallDone at a run's end. */
    private void listenToPreinstall(final Runnable onStep) {
        new PreinstallManager.PreinstallListener() {
            @Override
            public void onProgress(float value) {
                onStep.run();
                preinstallDone = value == -1;
            }
        }.register(app);
    }

    @Test
    public void firstStartUnpacksThePackWithProgressAndShowsTheTemplates() throws Exception {
        Host.startServer();
        Host.grantStoragePermission(app);
        final HomeActivityImpl home = Robolectric.buildActivity(HomeActivityImpl.class, launcher()).setup().get();
        final ProgressBar progress = home.findViewById(R.id.preinstal_progress_bar);
        // what the bar shows at each step of the run (the bar takes each step first)
        final List<Integer> shown = new ArrayList<>();
        listenToPreinstall(() -> shown.add(progress.getVisibility() == View.VISIBLE ? progress.getProgress() : null));

        Host.waitFor(() -> preinstallDone, 600);
        assertTrue(shown.toString(), shown.size() > 3 && shown.get(2) > 0 && shown.get(2) < 100);
        assertEquals(View.GONE, progress.getVisibility());
        assertTrue(new PreinstallManager(app).isPresinstalExist());

        // one page per panel of the pack, and one indicator icon per page
        assertEquals(2, home.pagerAdapter.getCount());
        IconPageIndicator indicator = home.findViewById(R.id.indicator);
        assertEquals(2, ((ViewGroup) indicator.getChildAt(0)).getChildCount());
        // each page holds its panel's templates (and the footer)
        assertEquals(6 + 1, page(home, 0).getAdapter().getItemCount());
        assertEquals(4 + 1, page(home, 1).getAdapter().getItemCount());

        // the first template (one photo) is a square cell filled by its one area, inside a margin
        View cell = page(home, 0).getChildAt(0);
        View screen = home.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        int[] at = new int[2];
        cell.getLocationInWindow(at);
        assertEquals(cell.getWidth(), cell.getHeight());
        assertEquals(Color.parseColor("#455a64"), bitmap.getPixel(at[0] + cell.getWidth() / 2, at[1] + cell.getHeight() / 2));
        assertEquals(Color.WHITE, bitmap.getPixel(at[0] + 2, at[1] + 2));
    }

    @Test
    public void storagePermissionAskedAndGrantedFillsTheGalleryAndUnpacksThePack() throws Exception {
        List<String> photos = Host.addPhotos(3);
        Host.startServer();
        listenToPreinstall(() -> { });
        final HomeActivityImpl home = Robolectric.buildActivity(HomeActivityImpl.class, launcher()).setup().get();
        Host.waitFor(() -> false, 10);
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(asked.requestedPermissions));
        final RecyclerView gallery = home.findViewById(R.id.pictures_selected);
        assertEquals(0, gallery.getAdapter().getItemCount());
        assertFalse(new PreinstallManager(app).isPresinstalExist());

        // the user grants it
        Host.grantStoragePermission(app);
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        Host.waitFor(() -> preinstallDone, 600);
        assertTrue(new PreinstallManager(app).isPresinstalExist());
        assertEquals(photos.size(), gallery.getAdapter().getItemCount());
    }
}
