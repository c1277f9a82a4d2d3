/*
 * Robolectric tests of the share screen, reached the way a user reaches it: a plain caller opens
 * the editor with two solid-colour photos, red on the left and blue on the right, and the editor's
 * share button starts ShareActivity. setUp brings the editor's GL scene to the point where every
 * area holds its photo, and the tests rely on that state. Each test checks output files by
 * decoding them and sampling both halves, then checks the intents, notification, toast and media
 * scan the screen produces. The last test runs ApplayService directly, as Android would start it.
 */
package com.belderix.collages.ui.share;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.belderix.collages.Host;
import com.belderix.collages.R;
import com.belderix.collages.managers.applayer.service.ApplayService;
import com.belderix.collages.model.Areas;
import com.belderix.collages.ui.edit.EditActivity;
import com.belderix.collages.ui.edit.EditActivityImpl;
import com.belderix.collages.ui.edit.opengl.EditGLRenderer;
import com.belderix.collages.ui.edit.opengl.scene.types.AreaGl;
import com.belderix.collages.ui.home.autocollage.CollagesLoaderSynch;
import com.belderix.collages.ui.picker.model.Image;
import com.belderix.collages.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The share screen's jobs, from the editor the app opens with two photos (red left, blue right)
 * in a two-cell template of the pack. The test draws the frames the GL thread would draw.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareJobsTest {
    /**
     * The application whose started activities and services the tests read, since the share screen
     * starts its choosers through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set in setUp and shared by every test, which share from this editor.
     */
    private EditActivity editor;

    @Before
    public void setUp() throws Exception {
        // Frames come at their vsync time as on a device, so the help pin's endless pulse runs
        // only as far as the test lets the clock run.
        ShadowChoreographer.setPaused(true);
        // The first group's second template, the two-cell layout the red and blue halves are
        // checked against.
        Areas areas = CollagesLoaderSynch.loadCollages(app).get(0).getCollages().get(1);
        List<Image> images = new ArrayList<>();
        images.add(photo(Color.RED));
        images.add(photo(Color.BLUE));
        // the screen that picked the template and the photos opens the editor
        Activity caller = Robolectric.setupActivity(Activity.class);
        // show only builds and starts an intent on the caller; the editor itself is started from
        // that intent on the next line.
        EditActivityImpl.show(caller, areas, images);
        editor = Host.start(shadowOf(caller).getNextStartedActivity());
        // The GL view's width is known only after layout, and it sets the square size the renderer
        // is given below.
        Host.waitFor(() -> editor.getEditGLSurfaceView().getWidth() > 0);
        EditGLRenderer renderer = editor.getEditGLSurfaceView().getRenderer();
        int size = editor.getEditGLSurfaceView().getWidth();
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, size, size);
        renderer.onDrawFrame(null);
        // The loop returns false at the first area not yet enabled, so the wait ends only when
        // every area holds its photo; the frame drawn after it then shows both photos.
        Host.waitFor(() -> {
            for (AreaGl area : editor.getEditGLSurfaceView().getSceneGL().getAreaGlObjects()) {
                if (!area.isEnable()) {
                    return false;
                }
            }
            return true;
        });
        renderer.onDrawFrame(null);
    }

    /**
     * Writes a 40 by 30 PNG filled with one colour to a temp file and wraps its path in an Image,
     * as the picker would.
     */
    private static Image photo(int color) throws Exception {
        File file = File.createTempFile("photo", ".png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the file keeps the exact colour and any drift seen later comes from
        // the render or its JPEG.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        Image image = new Image();
        image.setImage(file.getPath());
        return image;
    }

    /** Taps the editor's share button and opens the screen it starts. */
    private ShareActivity openShare() throws Exception {
        // The test draws GL frames itself, so one is drawn after the tap before waiting for the
        // share screen to be started.
        editor.findViewById(R.id.header_share).performClick();
        editor.getEditGLSurfaceView().getRenderer().onDrawFrame(null);
        // Peeking first waits without consuming the intent, which the next line then takes.
        Host.waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent intent = shadowOf(editor).getNextStartedActivity();
        return Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
    }

    /**
     * Waits for the render under way to fill the progress bar (its last step, once its JPEG is
     * written) and returns that JPEG, checked to be the collage at that size.
     */
    private static File rendered(ShareActivity share, int size) throws Exception {
        ProgressBar bar = (ProgressBar) share.findViewById(R.id.progress_bar_view);
        // Requiring a max above zero keeps a bar not yet set up, where 0 equals 0, from passing at
        // once.
        Host.waitFor(() -> bar.getMax() > 0 && bar.getProgress() == bar.getMax());
        // The render for size 720 is expected at result_720.jpg in the app's temp folder.
        File file = new File(Utils.getFolder("temp", share), "result_" + size + ".jpg");
        assertCollage(file, size);
        return file;
    }

    /** The image is square of that size, with the red photo on the left and the blue on the right. */
    private static void assertCollage(File file, int size) throws Exception {
        FileInputStream in = new FileInputStream(file);
        Bitmap bitmap = BitmapFactory.decodeStream(in);
        in.close();
        assertEquals(size, bitmap.getWidth());
        assertEquals(size, bitmap.getHeight());
        // Samples the centre of each cell: for 1024 that is (256, 512) on the red side and (768,
        // 512) on the blue side.
        assertEquals(Color.RED, nearest(bitmap.getPixel(size / 4, size / 2)));
        assertEquals(Color.BLUE, nearest(bitmap.getPixel(size * 3 / 4, size / 2)));
    }

    /** The next chooser the app started, past any other screen (the pro banner) it started first. */
    private Intent chooser() {
        Intent intent;
        do {
            // Skips other screens the app started, such as the pro banner; if no chooser is found,
            // intent ends null and the assertion fails.
            intent = shadowOf(app).getNextStartedActivity();
        } while (intent != null && !Intent.ACTION_CHOOSER.equals(intent.getAction()));
        assertNotNull(intent);
        return intent.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static int nearest(int color) {
        // Each channel above 128 snaps to 255 and the rest to 0, so a JPEG pixel of (250, 3, 10)
        // counts as pure red.
        return Color.rgb(Color.red(color) > 128 ? 255 : 0, Color.green(color) > 128 ? 255 : 0,
                Color.blue(color) > 128 ? 255 : 0);
    }

    @Test
    public void shareScreenRendersTheChosenSizeShowsThePreviewAndZooms() throws Exception {
        ShareActivity share = openShare();
        ImageView preview = (ImageView) share.findViewById(R.id.imageView);
        // the editor's screenshot
        Bitmap shown = ((BitmapDrawable) preview.getDrawable()).getBitmap();
        // The preview matching the GL view's width shows it is the editor's screenshot and not the
        // rendered file.
        assertEquals(editor.getEditGLSurfaceView().getWidth(), shown.getWidth());
        // With no size chosen, the screen renders at 1024.
        rendered(share, 1024);

        share.findViewById(R.id.item1).performClick();
        // Choosing the first size item starts a new render, this time at 720.
        rendered(share, 720);

        ImageView zoom = (ImageView) share.findViewById(R.id.image_scale_view);
        assertTrue(zoom.getVisibility() != View.VISIBLE);
        preview.performClick();
        // The zoom view's image width must be 720, the last render, not the 1024 one or the
        // screenshot.
        Host.waitFor(() -> zoom.getVisibility() == View.VISIBLE && zoom.getDrawable() != null
                && zoom.getDrawable().getIntrinsicWidth() == 720);
    }

    @Test
    public void saveToGalleryWithTheNotification() throws Exception {
        ShareActivity share = openShare();
        share.findViewById(R.id.share_local).performClick();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 1 is the one posted when the save finishes, so its presence marks the
        // save as done.
        Host.waitFor(() -> shadowOf(manager).getNotification(1) != null);

        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                share.getString(R.string.app_name));
        File[] saved = folder.listFiles();
        // Exactly one file shows a single save; its JPEG is checked as the full collage at the
        // default 1024.
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg"));
        assertCollage(saved[0], 1024);
        // The saved path must have gone to the media scanner for the gallery to list it.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved[0].getPath()));
        assertEquals(share.getString(R.string.share_message_on_image_saved), ShadowToast.getTextOfLatestToast());

        // Tapping the notification must open the saved file itself as a JPEG.
        Intent tap = shadowOf(shadowOf(manager).getNotification(1).contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals(Uri.fromFile(saved[0]), tap.getData());
        assertEquals("image/jpeg", tap.getType());
    }

    /**
     * Registers an activity for image sends under the given package, which is how the share screen
     * learns that app is present.
     */
    private void install(String packageName, String activity) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = activity;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("image/*"), info);
    }

    @Test
    public void shareToAnAppWithTheImage() throws Exception {
        install("com.instagram.android", "com.instagram.share.ShareHandlerActivity");
        install("com.facebook.katana", "com.facebook.composer.shareintent.ImplicitShareIntentHandler");
        install("org.example.mail", "org.example.mail.ComposeActivity");
        ShareActivity share = openShare();
        // The button for an app that was not registered stays hidden.
        assertEquals(View.GONE, share.findViewById(R.id.share_twitter).getVisibility());
        Uri image = Uri.fromFile(rendered(share, 1024));

        int[] buttons = {R.id.share_instagram, R.id.share_facebook, R.id.share_other};
        // A null package for the last button means its send intent is not tied to any one app.
        String[] packages = {"com.instagram.android", "com.facebook.katana", null};
        for (int i = 0; i < buttons.length; i++) {
            View button = share.findViewById(buttons[i]);
            assertEquals(View.VISIBLE, button.getVisibility());
            button.performClick();
            Host.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
            // The wait above only shows that something started; chooser then skips anything that
            // is not the chooser.
            Intent send = chooser();
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals(packages[i], send.getPackage());
            assertEquals(image, send.getParcelableExtra(Intent.EXTRA_STREAM));
        }
    }

    /**
     * Nothing in the app starts the service; its own entry is called with the editor, and the
     * service starts as Android starts it. Restarted after its process was killed, it gets no
     * intent and stops.
     */
    @Test
    public void applayServiceRendersTheCollageAndOffersToShareIt() throws Exception {
        ApplayService.start(editor);
        Intent intent;
        do {
            // past the services the libraries start
            intent = shadowOf(app).getNextStartedService();
        } while (intent.getComponent() == null);
        assertEquals(ApplayService.class.getName(), intent.getComponent().getClassName());
        // The service is created and given start id 1, as Android would after ApplayService.start.
        Robolectric.buildService(ApplayService.class, intent).create().startCommand(0, 1);
        Host.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent send = chooser();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared file's path comes from the stream extra; this render is a 1000 pixel square.
        assertCollage(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()), 1000);

        ApplayService restarted = Robolectric.setupService(ApplayService.class);
        // A null intent is what Android passes when it restarts a killed service; it must then
        // stop itself.
        restarted.onStartCommand(null, 0, 2);
        assertTrue(shadowOf(restarted).isStoppedBySelf());
    }
}
