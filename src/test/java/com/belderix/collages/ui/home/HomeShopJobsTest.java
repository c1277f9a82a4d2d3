/*
 * Robolectric tests that drive the home screen's shop and about flows through Host: a paid
 * template pack sold on the pager's second panel, the pro sale banner, and the about screen's
 * links. Each test seeds BillingService with prices before starting the launcher, because setUp
 * clears them. It then clicks through the real views. A purchase is completed by running the
 * BillingActivity the app started and handing its result back to the caller with finishBuy.
 * Purchase state is read back through a fresh PurchaseManager, and server traffic through
 * Host.received, while Host.waitFor lets asynchronous loading and timers settle before each check.
 */
package com.belderix.collages.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.BillingActivity;
import com.android.vending.billing.BillingService;
import com.belderix.collages.Host;
import com.belderix.collages.R;
import com.belderix.collages.api.model.ConfigData;
import com.belderix.collages.managers.purchases.PurchaseManager;
import com.belderix.collages.ui.home.about.AboutActivity;
import com.belderix.collages.ui.pro_baner.ProBanerActivity;
import com.belderix.collages.utils.SettingsApp;
import com.viewpagerindicator.IconPageIndicator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.TimeUnit;

/**
 * The home screen's store and about jobs: a paid template pack, the pro banner and the about
 * screen. The store's billing service is the stand-in, which answers every purchase unpaid.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeShopJobsTest {

    /**
     * Matches the per-type SKU pattern used in the pro test: "belderix_" + "collages" + "_pack_1"
     * gives this same string.
     */
    private static final String PACK = "belderix_collages_pack_1";

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Clears prices and purchases so nothing set by one test reaches the next; every price and
        // purchase a test needs must be set after this.
        BillingService.resetForTest();
    }

    /**
     * Micros are the price times one million, so "$1.99" goes with 1990000; the display string is
     * what the app's buttons are expected to show.
     */
    private static void price(String sku, String price, long micros) {
        BillingService.setSkuDetailsForTest(new BillingService.SkuDetails(sku, price, micros, "USD"));
    }

    /** The store's purchase screen started for the last buy, its answer handed back as Android does. */
    private static Intent finishBuy(Activity buyer) {
        // Takes the activity started for a result by the buyer; checking its class proves the tap
        // went to the billing screen and not somewhere else.
        ShadowActivity.IntentForResult buy = shadowOf(buyer).getNextStartedActivityForResult();
        assertEquals(BillingActivity.class.getName(), buy.intent.getComponent().getClassName());
        // Setting up the billing screen with the app's own intent lets it set its result code and
        // data, which the next line delivers to the buyer as onActivityResult would. The intent is
        // returned so callers can check which SKU was asked for.
        Activity store = Robolectric.buildActivity(BillingActivity.class, buy.intent).setup().get();
        shadowOf(buyer).receiveResult(buy.intent, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
        return buy.intent;
    }

    /** The user taps the indicator's second icon, the paid panel's page: its banner sells the pack. */
    private static View packBanner(HomeActivityImpl home) throws Exception {
        // The indicator's first child holds the icons, so child 1 of it is the second page, the
        // same page index 1 the tests read through getRegisteredFragment(1).
        IconPageIndicator indicator = home.findViewById(R.id.indicator);
        ((ViewGroup) indicator.getChildAt(0)).getChildAt(1).performClick();
        // The banner appears only after the page change, so its view is waited for before it is
        // returned.
        Host.waitFor(() -> home.findViewById(R.id.shop_notify_layout_animation) != null);
        return home.findViewById(R.id.shop_notify_layout_animation);
    }

    @Test
    public void paidPackShowsItsBannerBuyingEndsUnpaidAndThePackStaysLocked() throws Exception {
        // The price string set here is the one the banner must show, hence "Unlock for $1.99"
        // below.
        price(PACK, "$1.99", 1990000);
        final HomeActivityImpl home = Host.startLauncher();
        View buy = packBanner(home);
        TextView price = home.findViewById(R.id.shop_notify_button_text);
        assertEquals(View.VISIBLE, price.getVisibility());
        assertEquals("Unlock for $1.99", price.getText().toString());

        // With no purchase set, the billing screen answers unpaid; the SKU extra proves the banner
        // asked for this pack and not pro.
        buy.performClick();
        assertEquals(PACK, finishBuy(home).getStringExtra(BillingActivity.EXTRA_SKU));
        // The condition never holds, so the checks below run only after that wait, once any
        // handling of the unpaid answer has had its chance to run.
        Host.waitFor(() -> false, 5);
        assertFalse(new PurchaseManager(home).isPurchased(PACK));
        // The same view still being found shows the banner was neither removed nor replaced after
        // the failed buy.
        assertEquals(buy, home.findViewById(R.id.shop_notify_layout_animation));

        // a paid template does not open the picker; the banner shakes instead
        buy.clearAnimation();
        // Together with the animation cleared above, this resets both signals the tap below is
        // judged by: a started activity and a running animation.
        shadowOf(home).clearNextStartedActivities();
        // The first cell on page 1 is a template of the locked pack.
        RecyclerView page = home.pagerAdapter.getRegisteredFragment(1).getView().findViewById(R.id.recycler_view);
        page.getChildAt(0).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
        // A non-null animation on the banner is the shake that replaces opening the picker.
        assertNotNull(buy.getAnimation());
    }

    @Test
    public void boughtPackUnlocksAndReachesTheServersOrderTracking() throws Exception {
        price(PACK, "$1.99", 1990000);
        HomeActivityImpl home = Host.startLauncher();
        View buy = packBanner(home);
        // Set before the tap, so the billing screen answers with this order id and purchase time
        // instead of unpaid.
        BillingService.setPurchasedForTest(new BillingService.Purchase(PACK, "order-pack", 1000L));

        buy.performClick();
        finishBuy(home);
        assertTrue(new PurchaseManager(home).isPurchased(PACK));
        // Passes once a request to the order tracking endpoint carried both this order id and the
        // pack's SKU.
        Host.waitFor(() -> Host.received("order.track").stream().anyMatch(sent -> "order-pack".equals(sent.get("oid")) && PACK.equals(sent.get("sku"))));
    }

    @Test
    public void proBannerCountsDownASaleBuyingEndsUnpaidAndItCloses() throws Exception {
        // Five packs at $1.99 each add up to the $9.95 the sale message quotes below.
        for (String type : new String[]{"collages", "backgrounds", "frames", "filters", "stickers"}) {
            price("belderix_" + type + "_pack_1", "$1.99", 1990000);
        }
        price(PurchaseManager.SKU_PRO, "$4.99", 4990000);
        // The sale price, not the regular $4.99, is the one expected on the button once the sale
        // opens.
        price(PurchaseManager.SKU_PRO_SALE, "$2.99", 2990000);
        // the first start fetches the config and caches its pro images from the server, and the
        // store's prices
        HomeActivityImpl home = Host.startLauncher();
        // The banner becomes showable only once the first start has fetched and cached what it
        // needs.
        Host.waitFor(() -> ProBanerActivity.isProBannerShow(home));

        // the share screen shows the banner after each share; past the config's 3 shows it opens a sale
        for (int i = 0; i < 4; i++) {
            ProBanerActivity.showForSale(home);
        }
        // The intent is the one showForSale started from home; building it with setup brings the
        // banner to its resumed state.
        ActivityController<ProBanerActivity> shown = Robolectric.buildActivity(ProBanerActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        ProBanerActivity pro = shown.get();

        assertEquals(View.VISIBLE, pro.findViewById(R.id.timerLayout).getVisibility());
        final TextView timer = pro.findViewById(R.id.timer);
        final String first = timer.getText().toString();
        // A countdown that starts at 23:59 has just begun a day-long sale; the seconds are left
        // open because time passes before the read.
        assertTrue(first, first.startsWith("23:59:"));
        // Waiting for a different text proves the countdown actually ticks.
        Host.waitFor(() -> !timer.getText().toString().equals(first));
        TextView buy = pro.findViewById(R.id.buy_button);
        assertEquals("Unlock for $2.99", buy.getText().toString());
        assertEquals("Get everything worth $9.95 and save 65%", ((TextView) pro.findViewById(R.id.meassage)).getText().toString());

        buy.performClick();
        // The sale SKU is bought, not the regular pro SKU, because the sale was opened.
        assertEquals(PurchaseManager.SKU_PRO_SALE, finishBuy(pro).getStringExtra(BillingActivity.EXTRA_SKU));
        Host.waitFor(() -> false, 5);
        assertFalse(new PurchaseManager(pro).isPurchasedPro());
        // An unpaid answer keeps the banner open so the user can try again.
        assertFalse(pro.isFinishing());

        pro.findViewById(R.id.close).performClick();
        assertTrue(pro.isFinishing());
        // once closed, its pager no longer turns every 3 s
        ViewPager pager = pro.findViewById(R.id.pager);
        // The banner is taken through pause, stop and destroy before the clock is advanced, so the
        // check below covers a fully closed screen.
        shown.pause().stop().destroy();
        int page = pager.getCurrentItem();
        // Four seconds is longer than one 3 s turn, so a pager timer still running would have
        // changed the page.
        shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS);
        assertEquals(page, pager.getCurrentItem());

        // a config with no pro images: the banner still sells pro, with no pages in its pager
        SettingsApp settings = new SettingsApp(app);
        ConfigData config = settings.getConfig();
        // Clearing the images and saving the config back is what the new banner reads, since it is
        // built without an intent.
        config.getUpgrade().getImages().clear();
        settings.setConfig(config);
        assertTrue(ProBanerActivity.isProBannerShow(home));
        ProBanerActivity empty = Robolectric.buildActivity(ProBanerActivity.class).setup().get();
        assertEquals("Unlock for $2.99", ((TextView) empty.findViewById(R.id.buy_button)).getText().toString());
        // No children in the pager means no pages were made from the emptied image list.
        assertEquals(0, ((ViewPager) empty.findViewById(R.id.pager)).getChildCount());
    }

    @Test
    public void aboutShowsTheVersionAndStartsMailRateAndWeb() throws Exception {
        HomeActivityImpl home = Host.startLauncher();
        home.findViewById(R.id.info).performClick();
        // The about screen is built from the intent the info button started on home.
        AboutActivity about = HomeJobsTest.startNext(home);

        assertEquals("Version 2.0", ((TextView) about.findViewById(R.id.version)).getText().toString());

        about.findViewById(R.id.mail).performClick();
        // Mail goes through a chooser, so the send intent is the chooser's EXTRA_INTENT.
        Intent mail = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("support@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        about.findViewById(R.id.rate).performClick();
        // The rate link is built from the app's own package name, so it follows whatever package
        // the build uses.
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), shadowOf(about).getNextStartedActivity().getData());

        about.findViewById(R.id.web).performClick();
        assertEquals(Uri.parse("http://www.example.com/"), shadowOf(about).getNextStartedActivity().getData());
    }
}
