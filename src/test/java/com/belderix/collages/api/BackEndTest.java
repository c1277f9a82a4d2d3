package com.belderix.collages.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.belderix.collages.api.errors.HandledException;
import com.belderix.collages.api.model.ConfigData;
import com.belderix.collages.api.model.VersionData;
import com.belderix.collages.managers.ConfigManager;
import com.belderix.collages.managers.VersionUpdateManager;
import com.belderix.collages.managers.preinstall.FileManager;
import com.belderix.collages.managers.preinstall.IoUtils;
import com.belderix.collages.managers.preinstall.PreinstallManager;
import com.belderix.collages.service.gcm.GcmBroadcastReceiver;
import com.belderix.collages.ui.edit.stickers.SvgGroup;
import com.belderix.collages.ui.edit.stickers.model.StickersFactory;
import com.belderix.collages.utils.SettingsApp;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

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
 * The app's server jobs against the stand-in server (stubs/server), which the app reaches as its
 * HTTP proxy.
 */
@RunWith(RobolectricTestRunner.class)
public class BackEndTest {

    private static final String DATA = "stubs/server/data/";

    private static Process server;
    private static int port;

    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        ServerSocket socket = new ServerSocket(0);
        port = socket.getLocalPort();
        socket.close();
        String java = new File(System.getProperty("java.home"), "bin/java").getPath();
        server = new ProcessBuilder(java, "stubs/server/StandInServer.java", String.valueOf(port))
                .redirectErrorStream(true)
                .redirectOutput(new File("target/stand-in-server.log"))
                .start();
        for (int i = 0; i < 300 && !isUp(); i++) {
            Thread.sleep(100);
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.destroy();
    }

    @Test
    public void configFetchStoresWhatTheServerSent() throws Exception {
        new ConfigManager(context).updateConfig();
        waitFor(() -> new SettingsApp(context).getConfig() != null);

        Gson gson = new Gson();
        ConfigData sent = gson.fromJson(IoUtils.getStringFromFile(DATA + "config.get.json"), ConfigData.class);
        assertEquals(gson.toJson(sent), gson.toJson(new SettingsApp(context).getConfig()));
    }

    @Test
    public void versionCheckOffersAnUpdateOnlyForANewerVersion() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new VersionUpdateManager().checkForUpdate(activity);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);

        ShadowDialog.reset();
        String served = IoUtils.getGson(DATA + "version.check.json", VersionData.class).getVersion();
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .versionName = served;
        new VersionUpdateManager().checkForUpdate(activity);
        waitFor(() -> false, 20);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void updateFromTheServerAddsItsContent() throws Exception {
        // The preinstalled pack first, then every update the server has after it.
        new PreinstallManager(context).startPreinstall();

        assertEquals(1, new SettingsApp(context).getLastResourcesUpdateId());
        List<SvgGroup> stickers = new StickersFactory(context).getStickers();
        assertEquals(3, stickers.size());
        String result = new FileManager(context).getResourcesResultFolder();
        assertTrue(stickers.get(2).getCover().startsWith(result + "stickers/3/"));
    }

    @Test
    public void pushMessageShowsItsNotification() throws Exception {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
        push.putExtra("text", "New stickers are in");
        push.putExtra("image", "http://server.example/api/images/pro_1.png");
        context.sendBroadcast(push);

        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> !shadowOf(manager).getAllNotifications().isEmpty());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("New stickers are in",
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(notification.extras.get(Notification.EXTRA_LARGE_ICON));
    }

    @Test
    public void pushTokenReachesTheServer() throws Exception {
        GcmBroadcastReceiver.register(context);
        waitFor(() -> !received("set").isEmpty());

        Map<String, String> sent = received("set").get(0);
        assertEquals(new SettingsApp(context).getGcmToken(), sent.get("token"));
        assertEquals("2", sent.get("service_id"));
    }

    @Test
    public void crashReportReachesTheServer() throws Exception {
        HandledException.logHandled("Report check", null, new IllegalStateException("failed here"));
        // Other reports may come too (filter previews cannot be made without GL).
        waitFor(() -> {
            for (Map<String, String> report : received("send")) {
                String stackTrace = report.get("STACK_TRACE");
                if (stackTrace.contains("Report check") && stackTrace.contains("failed here")) {
                    return true;
                }
            }
            return false;
        });
    }

    private static boolean isUp() {
        try {
            new Socket("127.0.0.1", port).close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * What clients posted to the server under the given method name.
     */
    private static List<Map<String, String>> received(String name) throws Exception {
        URL url = new URL("http://127.0.0.1:" + port + "/received/" + name);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
        try (InputStreamReader reader = new InputStreamReader(connection.getInputStream(), "UTF-8")) {
            return new Gson().fromJson(reader, new TypeToken<List<Map<String, String>>>() {}.getType());
        }
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        waitFor(done, 200);
        assertTrue("timed out", done.call());
    }

    /**
     * Runs the main looper (where replies arrive) until done, for at most the given count of
     * 50 ms steps.
     */
    private static void waitFor(Callable<Boolean> done, int steps) throws Exception {
        for (int i = 0; i < steps && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
