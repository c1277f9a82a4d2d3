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

import com.belderix.collages.Host;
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

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

/**
 * The app's server jobs against the stand-in server (stubs/server), which the app reaches as its
 * HTTP proxy.
 */
@RunWith(RobolectricTestRunner.class)
public class BackEndTest {

    private static final String DATA = "stubs/server/data/";

    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        Host.startServer();
    }

    @Test
    public void configFetchStoresWhatTheServerSent() throws Exception {
        new ConfigManager(context).updateConfig();
        Host.waitFor(() -> new SettingsApp(context).getConfig() != null);

        Gson gson = new Gson();
        ConfigData sent = gson.fromJson(IoUtils.getStringFromFile(DATA + "config.get.json"), ConfigData.class);
        assertEquals(gson.toJson(sent), gson.toJson(new SettingsApp(context).getConfig()));
    }

    @Test
    public void versionCheckOffersAnUpdateOnlyForANewerVersion() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new VersionUpdateManager().checkForUpdate(activity);
        Host.waitFor(() -> ShadowDialog.getLatestDialog() != null);

        ShadowDialog.reset();
        String served = IoUtils.getGson(DATA + "version.check.json", VersionData.class).getVersion();
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .versionName = served;
        new VersionUpdateManager().checkForUpdate(activity);
        Host.waitFor(() -> false, 20);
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
        Host.waitFor(() -> !shadowOf(manager).getAllNotifications().isEmpty());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("New stickers are in",
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(notification.extras.get(Notification.EXTRA_LARGE_ICON));
    }

    @Test
    public void pushTokenReachesTheServer() throws Exception {
        GcmBroadcastReceiver.register(context);
        Host.waitFor(() -> !Host.received("set").isEmpty());

        Map<String, String> sent = Host.received("set").get(0);
        assertEquals(new SettingsApp(context).getGcmToken(), sent.get("token"));
        assertEquals("2", sent.get("service_id"));
    }

    @Test
    public void crashReportReachesTheServer() throws Exception {
        HandledException.logHandled("Report check", null, new IllegalStateException("failed here"));
        // Other reports may come too (filter previews cannot be made without GL).
        Host.waitFor(() -> {
            for (Map<String, String> report : Host.received("send")) {
                String stackTrace = report.get("STACK_TRACE");
                if (stackTrace.contains("Report check") && stackTrace.contains("failed here")) {
                    return true;
                }
            }
            return false;
        });
    }
}
