/*
 * Ties one purchase flow to a BaseActivity. onCreate binds the billing service and unbinds it when
 * the activity is destroyed. buyPackage launches the store's buy screen and remembers the SKU and
 * category. onActivityResult then handles the matching result once.
 */
package com.belderix.collages.utils.biling;

import android.content.Intent;

import com.android.vending.billing.BillingService;
import com.belderix.collages.managers.purchases.PurchaseManager;
import com.belderix.collages.managers.purchases.PurchaseStorage;
import com.belderix.collages.managers.purchases.model.PurchaseItem;
import com.belderix.collages.ui.base.BaseActivity;
import com.belderix.collages.utils.Utils;

/**
 * Buys one SKU through the store. Each helper has its own request code, so several helpers can
 * share an activity that hands every result to all of them. After its own result it asks the
 * store whether the SKU is owned now, stores that, tells analytics and the server of the purchase
 * and sends PurchaseManager.ACTION_PURCHSE_UPDATE.
 */
public class BuyHelper {

    // above the app's own request codes (1111, 1212, 1213), below 0x10000
    private static final int FIRST_REQUEST_CODE = 2001;
    /**
     * The counter is static and shared by every helper, so two helpers on one activity never get
     * the same code.
     */
    private static int nextRequestCode = FIRST_REQUEST_CODE;

    private final BaseActivity activity;
    private final int requestCode;
    private BillingService billingService;
    private String pendingSku;
    private String pendingCategory;

    public BuyHelper(BaseActivity activity) {
        this.activity = activity;
        requestCode = newRequestCode();
    }

    /**
     * Synchronized so that helpers built on different threads get distinct codes; after 0xFFFF it
     * wraps, so 65535 is returned and 2001 comes next.
     */
    private static synchronized int newRequestCode() {
        int code = nextRequestCode;
        nextRequestCode = code < 0xFFFF ? code + 1 : FIRST_REQUEST_CODE;
        return code;
    }

    public void onCreate() {
        // This must run before buyPackage, which uses billingService.
        billingService = BillingService.bind(activity);
        activity.addOnActivityDestroyListener(new BaseActivity.OnActivityDestroyListener() {
            @Override
            public void onDestroy() {
                billingService.unbind();
            }
        });
    }

    /**
     * @param category      one of the SkuCategory values, or ""
     */
    public void buyPackage(String sku, String category) {
        // A helper handles one purchase at a time: a second call before the result arrives
        // replaces the SKU and category.
        pendingSku = sku;
        pendingCategory = category;
        activity.startActivityForResult(billingService.getBuyIntent(sku), requestCode);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results meant for other helpers, and repeated results with nothing pending, are dropped.
        if (requestCode != this.requestCode || pendingSku == null) {
            return;
        }
        String sku = pendingSku;
        // The pending SKU is cleared before the store is asked, so the same result cannot be
        // handled twice.
        pendingSku = null;

        // the store's list of owned items decides, not the result code
        for (BillingService.Purchase purchase : billingService.getPurchases()) {
            if (sku.equals(purchase.getSku())) {
                PurchaseStorage storage = new PurchaseStorage(activity);
                // An item that is already stored keeps its price and locale, which the analytics
                // call below sends; otherwise a new item is built from the SKU alone.
                PurchaseItem item = storage.getPurchase(sku);
                if (item == null) {
                    item = new PurchaseItem(sku);
                }
                item.setPurchased(true);
                item.setOrderId(purchase.getOrderId());
                item.setPurchaseTime(purchase.getPurchaseTime());
                item.setCategory(pendingCategory);
                storage.updatePurchase(item);
                Utils.googleItemSend(activity, purchase.getOrderId(), sku, sku, pendingCategory, item.getPriceValue(), 1L, item.getLocale());
            }
        }
        // The broadcast is sent even when the SKU was not among the owned items, for example after
        // a cancelled purchase.
        activity.sendBroadcast(new Intent(PurchaseManager.ACTION_PURCHSE_UPDATE));
    }
}
