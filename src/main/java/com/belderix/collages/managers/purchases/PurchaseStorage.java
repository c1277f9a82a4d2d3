/*
 * Stores purchase items and the SKU cache as JSON strings in Settings and parses them again on
 * every read. Callers therefore get fresh objects and must write changes back to keep them. A
 * missing key, or JSON that parses to null, reads as an empty list.
 */
package com.belderix.collages.managers.purchases;

import android.content.Context;

import com.belderix.collages.managers.purchases.model.PurchaseItem;
import com.belderix.collages.utils.Settings;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps the known purchases (prices and bought state, one item per SKU) and the list of every SKU
 * the resources use, as JSON in the app's settings.
 */
public class PurchaseStorage {

    private static final String KEY_PURCHASES = "KEY_PURCHASES";
    private static final String KEY_ALL_SKUS_CACHE = "KEY_ALL_SKUS_CACHE";

    // read-modify-write runs on the main thread and in UpdatePurchases' worker
    private static final Object lock = new Object();

    private Settings settings;

    public PurchaseStorage(Context context) {
        settings = new Settings(context);
    }

    public List<PurchaseItem> getAllPurchases() {
        return read(KEY_PURCHASES, new TypeToken<List<PurchaseItem>>() {}.getType());
    }

    /**
     * Linear scan. Items with a null SKU never match, and a null sku argument returns null.
     */
    public PurchaseItem getPurchase(String sku) {
        for (PurchaseItem item : getAllPurchases()) {
            if (item.getSku() != null && item.getSku().equals(sku)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Replaces the stored item of the same SKU, or adds it.
     */
    public void updatePurchase(PurchaseItem purchase) {
        updatePurchases(Collections.singletonList(purchase));
    }

    public void updatePurchases(List<PurchaseItem> purchases) {
        synchronized (lock) {
            List<PurchaseItem> items = getAllPurchases();
            for (PurchaseItem purchase : purchases) {
                // Walks backwards so removing an entry does not shift those still to check.
                // Example: stored [A, B] plus incoming B' gives [A, B'].
                for (int i = items.size() - 1; i >= 0; i--) {
                    if (items.get(i).getSku() != null && items.get(i).getSku().equals(purchase.getSku())) {
                        items.remove(i);
                    }
                }
                // The item is added after the removal, so a SKU given twice in the incoming list
                // keeps only its last item.
                items.add(purchase);
            }
            settings.setString(KEY_PURCHASES, new Gson().toJson(items));
        }
    }

    /**
     * A new list on every call, so callers may change it.
     */
    public List<String> getAllSkusCache() {
        return read(KEY_ALL_SKUS_CACHE, new TypeToken<List<String>>() {}.getType());
    }

    public void setAllSkusCache(List<String> skus) {
        settings.setString(KEY_ALL_SKUS_CACHE, new Gson().toJson(skus));
    }

    private <T> List<T> read(String key, java.lang.reflect.Type type) {
        String json = settings.getString(key, null);
        // Gson yields null for empty JSON; that case and a missing key both become a new empty
        // list.
        List<T> result = json == null ? null : new Gson().<List<T>>fromJson(json, type);
        return result == null ? new ArrayList<T>() : result;
    }
}
