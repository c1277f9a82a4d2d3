/*
 * Returns the same filter list as FiltersFactory.getFilterItems, but sets each filter's group free
 * flag from the stored purchases instead of from the config. A group counts as free only if
 * isPurchased reports its SKU as bought.
 */
package com.belderix.collages.ui.edit.filters;

import android.content.Context;

import com.belderix.collages.managers.purchases.PurchaseManager;
import com.belderix.collages.managers.purchases.PurchaseStorage;
import com.belderix.collages.managers.purchases.model.PurchaseItem;
import com.belderix.collages.ui.edit.filters.applay.model.Filter;

import java.io.IOException;
import java.util.List;

public class FiltersFactoryImpl {
    private Context context;

    public FiltersFactoryImpl(Context context) {
        this.context = context;
    }

    public List<Filter> getFilterItems() throws IOException {
        PurchaseManager purchaseManager = new PurchaseManager(context);
        PurchaseStorage storage = new PurchaseStorage(context);
        // Purchases are read once and reused for every filter. Filters in the same group share one
        // group object, so its flag is set once per filter, each time with the same result.
        List<PurchaseItem> allPurchases = storage.getAllPurchases();
        List<Filter> filterItems = FiltersFactory.getFilterItems(context);
        for (Filter filterItem : filterItems) {
            String productSku = filterItem.getGroup().getProductSku();
            filterItem.getGroup().setFree(purchaseManager.isPurchased(productSku, allPurchases));
        }
        return filterItems;
    }

}
