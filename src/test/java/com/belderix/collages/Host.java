/*
 * Plays the device and network side for Robolectric tests. It launches the server script from
 * stubs/server in a second JVM, routes this JVM's HTTP through it as a proxy, grants storage
 * permission, reports free memory, and serves generated JPEGs through a media store provider.
 * start and unpack share the static unpackedIn, which a preinstall listener sets when progress
 * reaches -1, so a later start in the same Application skips unpacking. All waiting goes through
 * waitFor, which advances the main looper and real time together so looper work and background
 * threads both move on. received needs startServer first, since only startServer sets port.
 */
package com.belderix.collages;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.belderix.collages.managers.preinstall.PreinstallManager;
import com.belderix.collages.ui.base.BaseApplication;
import com.belderix.collages.ui.home.HomeActivity;
import com.belderix.collages.ui.home.HomeActivityImpl;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/**
 * The host's part, which Android and the network do for the app on a device: the back-end
 * stand-in (stubs/server) reached as the HTTP proxy, the user's grant of storage permission, the
 * media store with the photos on the device, and running the main looper while the app works.
 */
@SuppressWarnings("unchecked")
public final class Host {

    /**
     * Non-null once launched, which turns every later startServer into an immediate return for the
     * life of this JVM; only the shutdown hook destroys it.
     */
    private static Process server;
    /**
     * The Application whose preinstall last reported -1, compared by identity, so a fresh
     * Application counts as a new install that must unpack again.
     */
    private static Application unpackedIn;
    /**
     * Used as the proxy port, by received and by isUp; zero until startServer has run.
     */
    private static int port;

    private Host() {
    }

    /**
     * Starts the stand-in server once per test JVM on a free port and points the JVM's HTTP
     * proxy at it.
     */
    public static synchronized void startServer() throws Exception {
        if (server != null) {
            return;
        }
        // Port 0 makes the OS pick a free port; the socket is closed at once so the child process
        // can bind that same number.
        ServerSocket socket = new ServerSocket(0);
        port = socket.getLocalPort();
        socket.close();
        String java = new File(System.getProperty("java.home"), "bin/java").getPath();
        server = new ProcessBuilder(java, "stubs/server/StandInServer.java", String.valueOf(port))
                .redirectErrorStream(true)
                .redirectOutput(new File("target/stand-in-server.log"))
                .start();
        // The child is a separate process, so without this hook it would keep running after the
        // test JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        // Polls for at most 300 × 100 ms = 30 s until a TCP connect succeeds; the method returns
        // without error either way.
        for (int i = 0; i < 300 && !isUp(); i++) {
            Thread.sleep(100);
        }
        // These system properties send every HttpURLConnection in this JVM that does not pass its
        // own proxy through the server, whatever host the URL names.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /**
     * Starts an activity as Android does for the intent, with the stand-in server running and
     * storage permission granted and the preinstalled pack unpacked: the home screen unpacks it
     * 100 ms after it starts (the run ends with progress -1), and any other screen starts after it.
     */
    public static <T extends Activity> T start(Intent intent) throws Exception {
        // Runs before the new activity posts its own AsyncTasks, so the pool it shares with
        // earlier tests has workers free.
        freeWorkersWaitingForPlayServices();
        startServer();
        Application app = RuntimeEnvironment.getApplication();
        grantStoragePermission(app);
        setAvailableMemory(app);
        // The class comes from the intent's component, so the intent must be explicit; an intent
        // with no component throws a NullPointerException here.
        Class<T> activityClass = (Class<T>) Class.forName(intent.getComponent().getClassName());
        if (!HomeActivity.class.isAssignableFrom(activityClass)) {
            // Another screen starts in an install whose home screen has already unpacked the pack.
            unpack();
            // setup() takes the activity through create, start, resume and visible before
            // returning it.
            return Robolectric.buildActivity(activityClass, intent).setup().get();
        }
        // Registered before the activity is built so none of the home screen's progress reports
        // are missed.
        final float[] progress = listenToPreinstall(app);
        final T activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        // 600 steps of 50 ms is about 30 s; a finishing activity also ends the wait, and no
        // failure is raised if neither happens.
        waitFor(() -> progress[0] == -1 || activity.isFinishing(), 600);
        return activity;
    }

    /**
     * Runs the app's preinstall (the pack, then the server's updates) as its home screen does on
     * the first start, once per install.
     */
    public static void unpack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Identity check: this same Application has already reported progress -1.
        if (unpackedIn == app) {
            return;
        }
        startServer();
        grantStoragePermission(app);
        final float[] progress = listenToPreinstall(app);
        // Started directly because no home screen is running here; the listener registered just
        // above records its progress.
        BaseApplication.getInstance().getPreinstallManagerAsynch().startPreinstall();
        waitFor(() -> progress[0] == -1, 600);
    }

    /**
     * The last preinstall progress the app sent; -1 ends a run, which marks this install unpacked.
     */
    private static float[] listenToPreinstall(final Application app) {
        // One-element array so the anonymous listener can write a value that the caller's wait
        // lambda reads.
        final float[] progress = {0};
        new PreinstallManager.PreinstallListener() {
            @Override
            public void onProgress(float value) {
                progress[0] = value;
                // The listener removes itself on -1, so every run needs a listener of its own,
                // which start and unpack each register.
                if (value == -1) {
                    unpackedIn = app;
                    unregister(app);
                }
            }
        }.register(app);
        return progress;
    }

    /**
     * The launcher activity of the manifest, started as above.
     */
    public static HomeActivityImpl startLauncher() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage gives an explicit intent for the manifest's launcher entry, as
        // start requires; the result is cast to HomeActivityImpl through start's type parameter.
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /**
     * The Facebook SDK asks Google Play services for the advertising id from an AsyncTask worker.
     * A device without Play services refuses that bind at once; Robolectric answers it on the main
     * looper of the test that started the app, which ends first, so the worker would wait for ever
     * and the AsyncTask pool the app shares across tests would run dry. The host frees them.
     */
    private static void freeWorkersWaitingForPlayServices() {
        // Scans the stack of every live thread and interrupts any thread with a frame from that
        // connection class, which ends its wait; the class is matched by the suffix of its nested
        // name.
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().endsWith("AttributionIdentifiers$GoogleAdServiceConnection")) {
                    thread.getKey().interrupt();
                }
            }
        }
    }

    public static void grantStoragePermission(Application application) {
        // Both read and write are granted, as a user accepting the runtime prompt would; start and
        // unpack call this before any app code runs.
        shadowOf(application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * A device reports its free memory (512 MB here); Robolectric reports none.
     */
    public static void setAvailableMemory(Application application) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // 512 × 1024 × 1024 = 536,870,912 bytes.
        info.availMem = 512L * 1024 * 1024;
        shadowOf((ActivityManager) application.getSystemService(Application.ACTIVITY_SERVICE)).setMemoryInfo(info);
    }

    /**
     * What clients posted to the server under the given method name.
     */
    public static List<Map<String, String>> received(String name) throws Exception {
        URL url = new URL("http://127.0.0.1:" + port + "/received/" + name);
        // Talks to the server on its own port; NO_PROXY keeps this request off the proxy
        // properties that startServer set. The reply is parsed as a JSON list of string-to-string
        // maps.
        HttpURLConnection connection = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
        try (InputStreamReader reader = new InputStreamReader(connection.getInputStream(), "UTF-8")) {
            return new Gson().fromJson(reader, new TypeToken<List<Map<String, String>>>() {}.getType());
        }
    }

    /**
     * Runs the main looper until done, for at most 10 s; fails if it never is.
     */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        // 200 steps of 50 ms make the 10 s; one last call decides the assertion, so a condition
        // that turns true on the final step still passes.
        waitFor(done, 200);
        assertTrue("timed out", done.call());
    }

    /**
     * Runs the main looper (where replies and posted work arrive) until done, for at most the
     * given count of 50 ms steps of real and looper time.
     */
    public static void waitFor(Callable<Boolean> done, int steps) throws Exception {
        // done is checked before every step, so a condition that is already true returns without
        // moving anything. idleFor advances the looper clock and runs the tasks that fall due; the
        // sleep gives background threads and the server the same real time, e.g. 600 steps give 30
        // s of each.
        for (int i = 0; i < steps && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }

    /**
     * Takes count photos with the device's camera: writes them as small JPEG files, each in its own
     * colour, into DCIM/Camera of the external storage and adds them to the media store, each one
     * taken a second after the one before. Returns their paths in the order taken. (Thumbnails are
     * decoded by the platform's ImageDecoder, which needs @GraphicsMode(NATIVE).)
     */
    public static List<String> addPhotos(int count) throws Exception {
        // Reuses the provider that an earlier call in this test registered, so ids keep counting
        // up; otherwise registers a new one under the media store authority.
        ContentProvider provider = ShadowContentResolver.getProvider(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        MediaStoreProvider store = provider instanceof MediaStoreProvider ? (MediaStoreProvider) provider
                : Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        File folder = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        folder.mkdirs();
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Ids start at 1 and always equal the row's position + 1, which openFile relies on.
            long id = store.photos.size() + 1;
            File file = new File(folder, "IMG_" + id + ".jpg");
            BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics graphics = image.getGraphics();
            // The hue is id / 7, so ids 1 to 7 get distinct colours; ids seven apart, e.g. 1 and
            // 8, share a colour.
            graphics.setColor(Color.getHSBColor(id / 7f, 0.8f, 0.9f));
            graphics.fillRect(0, 0, 64, 48);
            graphics.dispose();
            ImageIO.write(image, "jpg", file);
            // Values follow COLUMNS: id, bucket, date taken (a fixed base plus id seconds, so each
            // photo is one second newer than the one before), file path, and a null thumbnail
            // magic.
            store.photos.add(new Object[]{id, "Camera", 1500000000000L + id * 1000, file.getPath(), null});
            paths.add(file.getPath());
        }
        return paths;
    }

    /**
     * The platform's media store as far as the app reads it: the images table (the gallery's
     * query, newest or oldest first, and the look-up of one row by _id) and the image file of each
     * row's content URI, which MediaStore.Images.Thumbnails.getThumbnail reads for the thumbnail
     * (through openTypedAssetFile) and another app may share.
     */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * The full row layout; query looks up each projected name's index here, so every row in
         * photos must list its values in this order.
         */
        private static final String[] COLUMNS = {MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.DATA, MediaStore.Images.Media.MINI_THUMB_MAGIC};

        /**
         * Rows in the order they were added, oldest first; addPhotos and call append to it, and
         * nothing removes rows.
         */
        private final List<Object[]> photos = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            List<String> columns = java.util.Arrays.asList(COLUMNS);
            // Works on a copy so that reversing leaves photos in its original order. Only a sort
            // order ending in lower-case "desc" reverses it; the column named in the sort order is
            // ignored, and null or anything else returns oldest first.
            List<Object[]> rows = new ArrayList<>(photos);
            if (sortOrder != null && sortOrder.trim().endsWith("desc")) {
                Collections.reverse(rows);
            }
            // projection must be non-null, and each name must be in COLUMNS; an unknown name gives
            // index -1, and the lookup throws.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : rows) {
                // The selection text is ignored; when args are given, only the first is used,
                // compared as text with _id, e.g. args {"3"} yields just the row with id 3.
                if (selectionArgs == null || String.valueOf(row[0]).equals(selectionArgs[0])) {
                    Object[] values = new Object[projection.length];
                    for (int i = 0; i < projection.length; i++) {
                        values[i] = row[columns.indexOf(projection[i])];
                    }
                    cursor.addRow(values);
                }
            }
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The URI's last segment is the id, and id - 1 is the row index, e.g. a URI ending in
            // /2 opens the second photo's file; a non-numeric or unknown id throws.
            String path = (String) photos.get(Integer.parseInt(uri.getLastPathSegment()) - 1)[3];
            return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
        }

        /**
         * The scan of one file (the platform's "scan_file", which turns an app's file:// camera
         * output into a content URI another app can write): the file becomes a row.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Same id and date scheme as addPhotos, with arg as the file path; method and extras
            // are not checked, so every call adds a row.
            long id = photos.size() + 1;
            photos.add(new Object[]{id, "Camera", 1500000000000L + id * 1000, arg, null});
            Bundle out = new Bundle();
            // The reply carries the new row's content URI under EXTRA_STREAM.
            out.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id));
            return out;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports JPEG, which matches the files that addPhotos writes.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            throw new UnsupportedOperationException();
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            throw new UnsupportedOperationException();
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            throw new UnsupportedOperationException();
        }
    }

    private static boolean isUp() {
        try {
            // Connects and closes at once; any exception, such as a refusal before the server
            // listens, counts as not up.
            new Socket("127.0.0.1", port).close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
