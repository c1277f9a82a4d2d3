/*
 * Loads every background item and marks each one by whether its SKU has been bought. Purchases are
 * read from storage once for the whole list.
 */
package com.belderix.collages.ui.edit.backgrounds;

import android.content.Context;

import com.belderix.collages.managers.purchases.PurchaseManager;
import com.belderix.collages.managers.purchases.PurchaseStorage;
import com.belderix.collages.managers.purchases.model.PurchaseItem;

import java.util.List;

public class BackgroundFactoryImpl {

    private Context context;

    public BackgroundFactoryImpl(Context context) {
        this.context = context;
    }

    public List<BackgroundItem> getBackgroundItems() {
        PurchaseManager purchaseManager = new PurchaseManager(context);
        PurchaseStorage purchaseStorage = new PurchaseStorage(context);
        List<PurchaseItem> purchaseItems = purchaseStorage.getAllPurchases();
        List<BackgroundItem> items = BackgroundFactory.getBackgroundItems(context);
        for (BackgroundItem item : items) {
            // The purchase check result, not the config's free flag, is what reaches
            // setGroupIsFree here.
            item.setGroupIsFree(purchaseManager.isPurchased(item.getSku(), purchaseItems));
        }
        return items;
    }
}
