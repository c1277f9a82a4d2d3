/*
 * Returns the factory's frame items with each group's free flag replaced by the result of
 * PurchaseManager.isPurchased for its SKU, checked against every purchase held in PurchaseStorage.
 */
package com.belderix.collages.ui.edit.frames;

import android.content.Context;

import com.belderix.collages.managers.purchases.PurchaseManager;
import com.belderix.collages.managers.purchases.PurchaseStorage;
import com.belderix.collages.managers.purchases.model.PurchaseItem;

import java.util.List;

public class FramesFactoryImpl {
    private Context context;

    public FramesFactoryImpl(Context context) {
        this.context = context;
    }

    public List<FrameItem> getFrameItems() {
        PurchaseManager manager = new PurchaseManager(context);
        PurchaseStorage storage = new PurchaseStorage(context);
        // Read once and reused for every item.
        List<PurchaseItem> ppurchases = storage.getAllPurchases();
        List<FrameItem> result = FramesFactory.getFrameItems(context);
        for (FrameItem item : result) {
            String sku = item.getGroup().getSku();
            // Items of one group share its object, so the group is set again for each of its
            // items, and the flag read from config is overwritten.
            item.getGroup().setFree(manager.isPurchased(sku, ppurchases));
        }

        return result;

    }
}
