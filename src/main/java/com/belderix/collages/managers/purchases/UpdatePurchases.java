/*
 * Runs off the main thread. It fetches details for every cached SKU plus both pro SKUs, and the
 * list of owned purchases. Prices and order data are merged into the stored items, and each item's
 * purchased flag is set from the owned list. The items are then saved and the pro relations
 * rebuilt.
 */
package com.belderix.collages.managers.purchases;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.android.vending.billing.BillingService;
import com.belderix.collages.api.invokers.PurchaseTrackInvoker;
import com.belderix.collages.api.invokers.PurchaseTrackListenr;
import com.belderix.collages.managers.purchases.model.PurchaseItem;
import com.belderix.collages.utils.SettingsApp;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the store for the prices of every known SKU and for the owned items, stores them and sends
 * PurchaseManager.ACTION_PURCHSE_UPDATE.
 */
public class UpdatePurchases {

    private Context context;

    public UpdatePurchases(Context context) {
        // The application context is kept because the task can outlive the screen that started it.
        this.context = context.getApplicationContext();
    }

    public void startRequest() {
        // update runs on a background thread and onPostExecute on the main thread, so the
        // broadcast goes out only after storage was written.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                update();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                context.sendBroadcast(new Intent(PurchaseManager.ACTION_PURCHSE_UPDATE));
            }
        }.execute();
    }

    private void update() {
        PurchaseStorage storage = new PurchaseStorage(context);
        List<String> skus = storage.getAllSkusCache();
        skus.add(PurchaseManager.SKU_PRO);
        skus.add(PurchaseManager.SKU_PRO_SALE);

        BillingService billingService = BillingService.bind(context);
        List<BillingService.SkuDetails> details = billingService.getSkuDetails(skus);
        List<BillingService.Purchase> owned = billingService.getPurchases();
        billingService.unbind();

        List<PurchaseItem> items = storage.getAllPurchases();
        for (BillingService.SkuDetails detail : details) {
            PurchaseItem item = getItem(items, detail.getSku());
            item.setPriceString(detail.getPrice());
            // Store prices come in micros: 2990000 becomes 2.99.
            item.setPriceValue(detail.getPriceMicros() / 1000000d);
            item.setLocale(detail.getCurrencyCode());
        }
        List<String> ownedSkus = new ArrayList<>();
        for (BillingService.Purchase purchase : owned) {
            PurchaseItem item = getItem(items, purchase.getSku());
            item.setOrderId(purchase.getOrderId());
            item.setPurchaseTime(purchase.getPurchaseTime());
            ownedSkus.add(purchase.getSku());
        }
        // owned purchases go to the server's order tracking once; a failed send resets the flag
        SettingsApp settings = new SettingsApp(context);
        if (!settings.isOldPurchasesSendToServer()) {
            settings.setOldPurchasesSendToServer(true);
            for (BillingService.Purchase purchase : owned) {
                new PurchaseTrackInvoker(context, new PurchaseTrackListenr(context)).send(purchase.getOrderId(), purchase.getSku());
            }
        }
        // the store's list is the truth: an item it no longer owns locks again
        for (PurchaseItem item : items) {
            item.setPurchased(ownedSkus.contains(item.getSku()));
        }
        // One locked write, which also adds the items getItem created for new SKUs.
        storage.updatePurchases(items);
        // Must follow the save. It rereads the pro items and writes them back with new relations,
        // and saving items afterwards would overwrite them with the older copies read above.
        new PurchaseManager(context).updateProRelated();
    }

    /**
     * Finds the SKU's item in the working list or appends a new one, so details and purchase data
     * for one SKU land on the same object.
     */
    private PurchaseItem getItem(List<PurchaseItem> items, String sku) {
        for (PurchaseItem item : items) {
            if (sku.equals(item.getSku())) {
                return item;
            }
        }
        PurchaseItem item = new PurchaseItem(sku);
        items.add(item);
        return item;
    }
}
