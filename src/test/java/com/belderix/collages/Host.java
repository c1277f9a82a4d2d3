package com.belderix.collages;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.belderix.collages.managers.preinstall.PreinstallManager;
import com.belderix.collages.ui.base.BaseApplication;
import com.belderix.collages.ui.home.HomeActivity;
import com.belderix.collages.ui.home.HomeActivityImpl;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The host's part, which Android and the network do for the app on a device: the back-end
 * stand-in (stubs/server) reached as the HTTP proxy, the user's grant of storage permission, and
 * running the main looper while the app works.
 */
@SuppressWarnings("unchecked")
public final class Host {

    private static Process server;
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
        ServerSocket socket = new ServerSocket(0);
        port = socket.getLocalPort();
        socket.close();
        String java = new File(System.getProperty("java.home"), "bin/java").getPath();
        server = new ProcessBuilder(java, "stubs/server/StandInServer.java", String.valueOf(port))
                .redirectErrorStream(true)
                .redirectOutput(new File("target/stand-in-server.log"))
                .start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        for (int i = 0; i < 300 && !isUp(); i++) {
            Thread.sleep(100);
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /**
     * Starts an activity as Android does for the intent, with the stand-in server running and
     * storage permission granted and the preinstalled pack unpacked: the home screen unpacks it
     * 100 ms after it starts (the run ends with progress -1), and any other screen starts after it.
     */
    public static <T extends Activity> T start(Intent intent) throws Exception {
        startServer();
        Application app = RuntimeEnvironment.getApplication();
        grantStoragePermission(app);
        setAvailableMemory(app);
        final float[] progress = {0};
        PreinstallManager.PreinstallListener listener = new PreinstallManager.PreinstallListener() {
            @Override
            public void onProgress(float value) {
                progress[0] = value;
            }
        };
        listener.register(app);
        Class<T> activityClass = (Class<T>) Class.forName(intent.getComponent().getClassName());
        if (!HomeActivity.class.isAssignableFrom(activityClass)) {
            // Another screen starts in an install whose home screen has already unpacked the pack.
            BaseApplication.getInstance().getPreinstallManagerAsynch().startPreinstall();
            waitFor(() -> progress[0] == -1, 600);
        }
        final T activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        if (activity instanceof HomeActivity) {
            waitFor(() -> progress[0] == -1 || activity.isFinishing(), 600);
        }
        listener.unregister(app);
        return activity;
    }

    /**
     * The launcher activity of the manifest, started as above.
     */
    public static HomeActivityImpl startLauncher() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    public static void grantStoragePermission(Application application) {
        shadowOf(application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * A device reports its free memory (512 MB here); Robolectric reports none.
     */
    public static void setAvailableMemory(Application application) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.availMem = 512L * 1024 * 1024;
        shadowOf((ActivityManager) application.getSystemService(Application.ACTIVITY_SERVICE)).setMemoryInfo(info);
    }

    /**
     * What clients posted to the server under the given method name.
     */
    public static List<Map<String, String>> received(String name) throws Exception {
        URL url = new URL("http://127.0.0.1:" + port + "/received/" + name);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
        try (InputStreamReader reader = new InputStreamReader(connection.getInputStream(), "UTF-8")) {
            return new Gson().fromJson(reader, new TypeToken<List<Map<String, String>>>() {}.getType());
        }
    }

    /**
     * Runs the main looper until done, for at most 10 s; fails if it never is.
     */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        waitFor(done, 200);
        assertTrue("timed out", done.call());
    }

    /**
     * Runs the main looper (where replies and posted work arrive) until done, for at most the
     * given count of 50 ms steps of real and looper time.
     */
    public static void waitFor(Callable<Boolean> done, int steps) throws Exception {
        for (int i = 0; i < steps && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }

    private static boolean isUp() {
        try {
            new Socket("127.0.0.1", port).close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
