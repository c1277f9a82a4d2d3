/*
 * Runs the app's network and billing jobs against the local server that Host starts as the HTTP
 * proxy, then checks what the app stored and what the server received. Each test gets a fresh
 * Application, but the server process lives for the whole JVM, so checks pick entries out of
 * Host.received by token, report text or order id. Prices and owned purchases are set up through
 * BillingService's test hooks before launch, and tearDown resets them after each test.
 */
package com.belderix.collages.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.android.vending.billing.BillingService;
import com.belderix.collages.Host;
import com.belderix.collages.R;
import com.belderix.collages.api.errors.HandledException;
import com.belderix.collages.managers.purchases.PurchaseManager;
import com.belderix.collages.managers.purchases.PurchaseStorage;
import com.belderix.collages.managers.purchases.UpdatePurchases;
import com.belderix.collages.managers.purchases.model.PurchaseItem;
import com.belderix.collages.ui.base.BaseApplication;
import com.belderix.collages.ui.edit.stickers.GroupView;
import com.belderix.collages.ui.edit.stickers.StickersShopActivity;
import com.belderix.collages.ui.home.HomeActivityImpl;
import com.belderix.collages.ui.pro_baner.ProBanerActivity;
import com.belderix.collages.ui.pro_baner.ProImagesCacher;
import com.belderix.collages.utils.SettingsApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * The back-end jobs from the app's launch, against the stand-in server (stubs/server), which the
 * app reaches as its HTTP proxy, and the billing stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BackEndJobsTest {

    /**
     * The server's data folder, read directly here to compare served files with the app's cache.
     */
    private static final String DATA = "stubs/server/data/";
    /**
     * Every pack SKU; the push test prices all of them and both pro SKUs so the pro banner may
     * show.
     */
    private static final String[] PACK_SKUS = {"belderix_collages_pack_1", "belderix_backgrounds_pack_1",
            "belderix_frames_pack_1", "belderix_filters_pack_1", "belderix_stickers_pack_1"};

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Called before every test, though only the first call in the JVM starts a process; tests
        // that never launch the app still need it for Host.received.
        Host.startServer();
    }

    @After
    public void tearDown() {
        // Clears the SKU details and purchases seeded through the test hooks so none carry into
        // the next test.
        BillingService.resetForTest();
    }

    @Test
    public void launchFetchesTheConfigAndCachesTheProBannerImages() throws Exception {
        Host.startLauncher();
        ProImagesCacher cacher = BaseApplication.getInstance().getProImagesCacher();
        Host.waitFor(cacher::isAlImagesCachedFromPro);

        List<String> images = new SettingsApp(app).getConfig().getUpgrade().getImages();
        // The config from the server lists two upgrade images.
        assertEquals(2, images.size());
        for (String image : images) {
            File served = new File(DATA + "images/" + image.substring(image.lastIndexOf('/') + 1));
            File cached = new File(cacher.getImageCacheUri(image).substring("file://".length()));
            assertArrayEquals(Files.readAllBytes(served.toPath()), Files.readAllBytes(cached.toPath()));
        }
    }

    @Test
    public void launchWithANewerVersionOffersTheMarketPage() throws Exception {
        HomeActivityImpl home = Host.startLauncher();
        // The dialog comes only after the config reply, so the test waits until the latest dialog
        // is an AlertDialog.
        Host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle runs the work the click posted, so the started intent is recorded before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent market = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=" + home.getPackageName(), market.getDataString());
    }

    @Test
    public void launchAppliesTheServerUpdateAndTheStickerShopShowsIt() throws Exception {
        HomeActivityImpl home = Host.startLauncher();
        // The id is already 1 when startLauncher returns, because start waits for the preinstall
        // run, which also applies the server's updates, to end.
        assertEquals(1, new SettingsApp(app).getLastResourcesUpdateId());

        // The shop as the editor's sticker panel opens it.
        StickersShopActivity.show(home);
        // show only records an intent on home; building the activity from that intent opens the
        // shop as the app would.
        StickersShopActivity shop = Robolectric.buildActivity(StickersShopActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        LinearLayout groups = shop.findViewById(R.id.group_layout);
        // The group the update added is the third, at index 2.
        Host.waitFor(() -> groups.getChildCount() == 3);
        GroupView added = (GroupView) groups.getChildAt(2);
        assertTrue(added.getSvgGroup().getCover().endsWith("/result/stickers/3/items/1.svg"));
        added.performClick();
        ViewPager pager = shop.findViewById(R.id.pager);
        // Clicking a group turns the pager to that group's page, index 2 here as in the list.
        assertEquals(2, pager.getCurrentItem());
        // Each page is tagged with its group, which finds the grid of the added group; the
        // server's update gives it 3 items.
        GridView items = pager.findViewWithTag(added.getSvgGroup()).findViewById(R.id.gridView);
        assertEquals(3, items.getAdapter().getCount());
    }

    @Test
    public void pushTokenReachesTheServerAndATapOnAPushOpensWhatItsTypeSays() throws Exception {
        // Every price known, so the pro banner may show once its images are cached.
        for (String sku : PACK_SKUS) {
            // Price in micros: 990000 / 1,000,000 = 0.99.
            BillingService.setSkuDetailsForTest(new BillingService.SkuDetails(sku, "$0.99", 990000, "USD"));
        }
        BillingService.setSkuDetailsForTest(new BillingService.SkuDetails(PurchaseManager.SKU_PRO, "$2.99", 2990000, "USD"));
        BillingService.setSkuDetailsForTest(new BillingService.SkuDetails(PurchaseManager.SKU_PRO_SALE, "$1.99", 1990000, "USD"));
        HomeActivityImpl home = Host.startLauncher();
        SettingsApp settings = new SettingsApp(app);
        // Waits until the app has stored a push token and the server has received a set call
        // carrying that token and service_id 2.
        Host.waitFor(() -> settings.getGcmToken() != null && hasToken(settings.getGcmToken()));
        Host.waitFor(() -> ProBanerActivity.isProBannerShow(home));

        // The push service delivers a message of type 1 (pro banner).
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
        push.putExtra("text", "Pro is on sale");
        // Like every request, this image URL goes through the proxy, so its host never has to
        // resolve.
        push.putExtra("image", "http://server.example/api/images/pro_1.png");
        push.putExtra("pushType", "1");
        app.sendBroadcast(push);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Host.waitFor(() -> !shadowOf(manager).getAllNotifications().isEmpty());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Pro is on sale", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // A large icon shows that the image from the push was fetched and attached.
        assertNotNull(notification.extras.get(Notification.EXTRA_LARGE_ICON));

        // Drops the activities started during launch, so only those that the tap starts are
        // counted.
        shadowOf(app).clearNextStartedActivities();
        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Set<String> started = new HashSet<>();
        // Drains every started intent into a set, so the check ignores order and repeats: the tap
        // must open the home screen and the pro banner and nothing else.
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            started.add(intent.getComponent().getClassName());
        }
        assertEquals(new HashSet<>(Arrays.asList(HomeActivityImpl.class.getName(),
                ProBanerActivity.class.getName())), started);
    }

    private static boolean hasToken(String token) throws Exception {
        for (Map<String, String> sent : Host.received("set")) {
            if (token.equals(sent.get("token")) && "2".equals(sent.get("service_id"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * A crash on an app thread reaches the handler the app installed: it counts the crash and
     * hands it to ACRA, which reports it and then hands it on to the handler it found at init,
     * here Google Analytics' exception reporter (the app starts analytics before ACRA), which
     * reports and hands on in turn. None of them ends the test JVM: ACRA kills the process
     * (Process.killProcess, System.exit) only when it found no handler at init; on a device the
     * chain ends in Android's own handler, which does.
     */
    @Test
    public void uncaughtCrashIsCountedAndReported() throws Exception {
        // Nothing catches this exception, so it goes to the default handler that the app
        // installed.
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("crash check");
        });
        thread.start();
        // join returns only after the handler chain has run on that thread, so the crash count is
        // already saved when it is read.
        thread.join();

        assertEquals(1, new SettingsApp(app).getCrashesCount());
        // The report is posted to the server asynchronously, hence the wait.
        Host.waitFor(() -> hasReport("crash check"));
    }

    @Test
    public void handledErrorIsReported() throws Exception {
        HandledException.logHandled("Report check", null, new IllegalStateException("failed here"));
        Host.waitFor(() -> hasReport("failed here"));
    }

    private static boolean hasReport(String text) throws Exception {
        for (Map<String, String> report : Host.received("send")) {
            // Reports are told apart by the text of the exception message inside STACK_TRACE.
            if (report.get("STACK_TRACE").contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void launchRefreshesPricesAndOwnedItemsFromTheStore() throws Exception {
        // The frames pack is priced in the store but not owned.
        BillingService.setSkuDetailsForTest(new BillingService.SkuDetails("belderix_frames_pack_1", "$1.99", 1990000, "USD"));
        // The stickers pack is owned in the store.
        BillingService.setPurchasedForTest(new BillingService.Purchase("belderix_stickers_pack_1", "order-1", 1000L));
        // Bought in an earlier session, but the store no longer owns it.
        PurchaseItem refunded = new PurchaseItem("belderix_filters_pack_1");
        refunded.setPurchased(true);
        // Stored locally as bought, so before launch the manager still says it is owned.
        new PurchaseStorage(app).updatePurchase(refunded);
        PurchaseManager manager = new PurchaseManager(app);
        assertTrue(manager.isPurchased("belderix_filters_pack_1"));

        Host.startLauncher();
        // The frames price arriving in the manager marks that the store refresh has run.
        Host.waitFor(() -> manager.getPurchase("belderix_frames_pack_1") != null);

        PurchaseItem frames = manager.getPurchase("belderix_frames_pack_1");
        // The price string, value and currency code all come from the SKU details seeded above.
        assertEquals("$1.99", frames.getPriceString());
        assertEquals(1.99, frames.getPriceValue(), 1e-9);
        assertEquals("USD", frames.getLocale());
        assertTrue(manager.isPurchased("belderix_stickers_pack_1"));
        // The refresh dropped the local purchase that the store no longer reports.
        assertFalse(manager.isPurchased("belderix_filters_pack_1"));
        // A known price alone does not make an item owned.
        assertFalse(manager.isPurchased("belderix_frames_pack_1"));
    }

    /** What the server's order tracking received for the order. */
    private static List<Map<String, String>> tracked(String orderId) throws Exception {
        // Keeps only the order.track posts whose oid matches, so posts for other orders are not
        // counted.
        return Host.received("order.track").stream().filter(sent -> orderId.equals(sent.get("oid"))).collect(Collectors.toList());
    }

    @Test
    public void ownedPurchaseReachesTheServerOnceAndAgainAfterAFailedSend() throws Exception {
        BillingService.setPurchasedForTest(new BillingService.Purchase("belderix_filters_pack_1", "order-2", 1000L));
        // the app starts while the server can't be reached: the launch's send fails
        String port = System.getProperty("http.proxyPort");
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        try {
            Host.startLauncher();
            // 20 steps give the failing send a second to run.
            Host.waitFor(() -> false, 20);
        } finally {
            // Restored in finally so later requests, and later tests, reach the server even if the
            // launch throws.
            System.setProperty("http.proxyPort", port);
        }
        assertEquals(0, tracked("order-2").size());

        // the next refresh sends it again, the one after it no more
        new UpdatePurchases(app).startRequest();
        // The next refresh sends again the purchase whose send failed.
        Host.waitFor(() -> tracked("order-2").size() == 1);
        new UpdatePurchases(app).startRequest();
        // Gives the second refresh a second to post; a count still at 1 shows it did not resend an
        // order that already reached the server.
        Host.waitFor(() -> false, 20);
        assertEquals(1, tracked("order-2").size());
        assertEquals("belderix_filters_pack_1", tracked("order-2").get(0).get("sku"));
    }
}
