// Stand-in for the app store's in-app billing service: it owns nothing, and every purchase flow ends unpaid.
package com.android.vending.billing;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Prices and owned items are only what a test gives it. A purchase flow is BillingActivity,
 * which always answers cancelled to the caller's onActivityResult.
 */
public class BillingService {

    public static class SkuDetails {
        private final String sku;
        private final String price;
        private final long priceMicros;
        private final String currencyCode;

        public SkuDetails(String sku, String price, long priceMicros, String currencyCode) {
            this.sku = sku;
            this.price = price;
            this.priceMicros = priceMicros;
            this.currencyCode = currencyCode;
        }

        public String getSku() {
            return sku;
        }

        public String getPrice() {
            return price;
        }

        public long getPriceMicros() {
            return priceMicros;
        }

        public String getCurrencyCode() {
            return currencyCode;
        }
    }

    public static class Purchase {
        private final String sku;
        private final String orderId;
        private final long purchaseTime;

        public Purchase(String sku, String orderId, long purchaseTime) {
            this.sku = sku;
            this.orderId = orderId;
            this.purchaseTime = purchaseTime;
        }

        public String getSku() {
            return sku;
        }

        public String getOrderId() {
            return orderId;
        }

        public long getPurchaseTime() {
            return purchaseTime;
        }
    }

    private static final Map<String, SkuDetails> skuDetails = new HashMap<>();
    private static final Map<String, Purchase> purchases = new HashMap<>();

    private Context context;

    private BillingService(Context context) {
        this.context = context;
    }

    public static BillingService bind(Context context) {
        return new BillingService(context);
    }

    public void unbind() {
        context = null;
    }

    /**
     * Details of the given SKUs that the store has a price for.
     */
    public List<SkuDetails> getSkuDetails(List<String> skus) {
        List<SkuDetails> result = new ArrayList<>();
        synchronized (BillingService.class) {
            for (String sku : skus) {
                if (skuDetails.containsKey(sku)) {
                    result.add(skuDetails.get(sku));
                }
            }
        }
        return result;
    }

    /**
     * The items the user owns.
     */
    public List<Purchase> getPurchases() {
        synchronized (BillingService.class) {
            return new ArrayList<>(purchases.values());
        }
    }

    /**
     * The purchase screen for sku, to start for result.
     */
    public Intent getBuyIntent(String sku) {
        return new Intent(context, BillingActivity.class).putExtra(BillingActivity.EXTRA_SKU, sku);
    }

    /**
     * Only tests call this: the store's price for sku.
     */
    public static synchronized void setSkuDetailsForTest(SkuDetails details) {
        skuDetails.put(details.getSku(), details);
    }

    /**
     * Only tests call this: the store counts sku as bought.
     */
    public static synchronized void setPurchasedForTest(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }

    /**
     * Only tests call this: forgets all prices and purchases.
     */
    public static synchronized void resetForTest() {
        skuDetails.clear();
        purchases.clear();
    }
}
