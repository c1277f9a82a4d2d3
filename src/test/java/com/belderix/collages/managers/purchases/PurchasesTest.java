/*
 * Exercises purchase state through PurchaseManager, UpdatePurchases and BuyHelper against the test
 * hooks of BillingService. setUp resets the fake store, makes AsyncTask work run inline and seeds
 * the known SKU list with two packs, so each test starts from the same state. Tests seed owned
 * items or prices, run a refresh or a buy flow, then read the outcome through PurchaseManager and
 * count the purchase-update broadcasts the app sent.
 */
package com.belderix.collages.managers.purchases;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.BillingActivity;
import com.android.vending.billing.BillingService;
import com.belderix.collages.ui.base.BaseActivity;
import com.belderix.collages.utils.biling.BuyHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Arrays;
import java.util.concurrent.Executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PurchasesTest {

    private static final String PACK_A = "collage_pack_a";
    private static final String PACK_B = "collage_pack_b";

    private PurchaseManager manager;

    @Before
    public void setUp() {
        // BillingService is set up through static calls, so it is reset before each test to stop
        // one test's purchases reaching the next.
        BillingService.resetForTest();
        // Running each command at once finishes the background part of every AsyncTask inside the
        // call that starts it, leaving only main-looper posts for idleMainLooper.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
        // Only SKUs in this cached list are known; ownedProUnlocksEveryOtherSku depends on it, as
        // pro opens these two but not an unlisted SKU.
        new PurchaseStorage(RuntimeEnvironment.getApplication()).setAllSkusCache(Arrays.asList(PACK_A, PACK_B));
        manager = new PurchaseManager(RuntimeEnvironment.getApplication());
    }

    private void updatePurchases() {
        new UpdatePurchases(RuntimeEnvironment.getApplication()).startRequest();
        // Runs the results posted back to the main thread, including the update broadcast counted
        // below.
        ShadowLooper.idleMainLooper();
    }

    private int countUpdateBroadcasts() {
        int count = 0;
        // The shadow application keeps every broadcast sent since the test began, so the count is
        // cumulative for the test.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (PurchaseManager.ACTION_PURCHSE_UPDATE.equals(intent.getAction())) {
                count++;
            }
        }
        return count;
    }

    /**
     * Runs the store's purchase screen for the last started buy and hands its result back.
     */
    private void finishLastBuy(BaseActivity activity) {
        ShadowActivity.IntentForResult buy = shadowOf(activity).getNextStartedActivityForResult();
        // Building the store screen from the very intent the buy started lets it produce the
        // result code and data, which return to the activity under the buy's own request code.
        Activity store = Robolectric.buildActivity(BillingActivity.class, buy.intent).create().get();
        shadowOf(activity).callOnActivityResult(buy.requestCode, shadowOf(store).getResultCode(),
                shadowOf(store).getResultIntent());
    }

    @Test
    public void boughtItemUnlocksItsPackAndOthersStayLocked() {
        assertFalse(manager.isPurchased(PACK_A));
        BillingService.setSkuDetailsForTest(new BillingService.SkuDetails(PACK_B, "$1.99", 1990000, "USD"));
        // B has only price details and A only a purchase, so one refresh must fill both the owned
        // state and the price.
        BillingService.setPurchasedForTest(new BillingService.Purchase(PACK_A, "order-a", 1000));

        updatePurchases();

        assertTrue(manager.isPurchased(PACK_A));
        assertFalse(manager.isPurchased(PACK_B));
        assertEquals("$1.99", manager.getPurchase(PACK_B).getPriceString());
        // The micro price 1990000 divided by 1000000 gives the value 1.99.
        assertEquals(1.99, manager.getPurchase(PACK_B).getPriceValue(), 1e-9);
        // free content has no SKU
        assertTrue(manager.isPurchased(""));
        assertTrue(manager.isPurchased(null));
        assertFalse(manager.isPurchasedPro());
        // One refresh sends exactly one update broadcast.
        assertEquals(1, countUpdateBroadcasts());
    }

    @Test
    public void ownedProUnlocksEveryOtherSku() {
        BillingService.setPurchasedForTest(new BillingService.Purchase(PurchaseManager.SKU_PRO, "order-pro", 1000));

        updatePurchases();

        assertTrue(manager.isPurchasedPro());
        assertTrue(manager.isPurchased(PACK_A));
        assertTrue(manager.isPurchased(PACK_B));
        // Pro unlocks only SKUs in the cached list.
        assertFalse(manager.isPurchased("not_a_known_sku"));
    }

    @Test
    public void purchaseResultReachesOnlyItsOwnBuyHelper() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).create().get();
        final BuyHelper collages = new BuyHelper(activity);
        final BuyHelper stickers = new BuyHelper(activity);
        // Both helpers hear every result of the shared activity, so the test shows that only the
        // helper whose buy is answered records it.
        for (final BuyHelper buyHelper : Arrays.asList(collages, stickers)) {
            buyHelper.onCreate();
            activity.addOnActivityResult(new BaseActivity.OnActivityResultListener() {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    buyHelper.onActivityResult(requestCode, resultCode, data);
                }
            });
        }
        // the store already counts both as bought; each helper stores only what its own flow asked
        BillingService.setPurchasedForTest(new BillingService.Purchase(PACK_A, "order-a", 1000));
        BillingService.setPurchasedForTest(new BillingService.Purchase(PACK_B, "order-b", 1000));

        stickers.buyPackage(PACK_B, "sticker");
        collages.buyPackage(PACK_A, "collage");
        // Only one store answer is delivered; the asserts expect A stored under the collage
        // category and B unstored although the fake store owns it.
        finishLastBuy(activity);

        assertTrue(manager.isPurchased(PACK_A));
        assertEquals("collage", manager.getPurchase(PACK_A).getCategory());
        assertFalse(manager.isPurchased(PACK_B));
        assertEquals(1, countUpdateBroadcasts());
    }
}
