/*
 * Every lookup reads the stored items again, so answers reflect the latest write by
 * UpdatePurchases. updateAllSkusList gathers every SKU the content declares into the SKU cache.
 * updateProRelated then copies that cache onto both pro items. Both it and isAllPricesExist depend
 * on that cache: while it is empty, they cover only the pro SKUs.
 */
package com.belderix.collages.managers.purchases;

import android.content.Context;
import android.text.TextUtils;

import com.belderix.collages.managers.purchases.model.PurchaseItem;
import com.belderix.collages.model.CollagesPanel;
import com.belderix.collages.ui.edit.backgrounds.BackgroundFactory;
import com.belderix.collages.ui.edit.backgrounds.BackgroundGroup;
import com.belderix.collages.ui.edit.filters.FiltersFactory;
import com.belderix.collages.ui.edit.filters.applay.model.FilterGroup;
import com.belderix.collages.ui.edit.frames.FrameGroup;
import com.belderix.collages.ui.edit.frames.FramesFactory;
import com.belderix.collages.ui.edit.stickers.SvgGroup;
import com.belderix.collages.ui.edit.stickers.model.StickersFactory;
import com.belderix.collages.ui.home.autocollage.CollagesLoaderSynch;
import com.belderix.collages.utils.SettingsApp;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers whether content is unlocked, from the purchases kept by PurchaseStorage. Free content
 * has no SKU. Owning an item also unlocks its related products (the pro upgrade relates to every
 * other SKU), and the signed all-free config unlocks everything.
 */
public class PurchaseManager {

    /**
     * Sent after prices or purchases change.
     */
    public static final String ACTION_PURCHSE_UPDATE = "PurchaseManager.ACTION_PURCHSE_UPDATE";

    public static final String SKU_PRO = "belderix_upgrade_pro";
    public static final String SKU_PRO_SALE = "belderix_upgrade_pro_sale";

    private Context context;
    private PurchaseStorage storage;

    public PurchaseManager(Context context) {
        this.context = context;
        storage = new PurchaseStorage(context);
    }

    /**
     * Reads all stored purchases on each call. When checking many SKUs, pass one list to the
     * two-argument form.
     */
    public boolean isPurchased(String sku) {
        return isPurchased(sku, storage.getAllPurchases());
    }

    public boolean isPurchased(String sku, List<PurchaseItem> purchases) {
        // The all-free setting is checked before any item, so it unlocks even SKUs the store never
        // reported.
        if (TextUtils.isEmpty(sku) || new SettingsApp(context).isAllFree()) {
            return true;
        }
        for (PurchaseItem item : purchases) {
            // Example: a purchased pro item whose related list holds a frame group's SKU unlocks
            // that SKU, even though the SKU has no item of its own. An item whose purchased flag
            // is false unlocks nothing.
            if (item.isPurchased() && (sku.equals(item.getSku())
                    || (item.getRelatedProducts() != null && item.getRelatedProducts().contains(sku)))) {
                return true;
            }
        }
        return false;
    }

    public boolean isPurchasedPro() {
        return isPurchased(SKU_PRO) || isPurchased(SKU_PRO_SALE);
    }

    /**
     * The stored item with its price, or an item without a price while the store has not told it
     * (the editor's paywall takes a null item for a free one).
     */
    public PurchaseItem getPurchase(String sku) {
        PurchaseItem item = storage.getPurchase(sku);
        // Never null. A missing item becomes a new one with only the SKU set, and that new item is
        // not stored.
        return item != null ? item : new PurchaseItem(sku);
    }

    public List<PurchaseItem> getAllPurchasesExeptPro() {
        List<PurchaseItem> result = new ArrayList<>();
        for (PurchaseItem item : storage.getAllPurchases()) {
            // The constants go first in equals, so stored items with a null SKU are kept rather
            // than throwing.
            if (!SKU_PRO.equals(item.getSku()) && !SKU_PRO_SALE.equals(item.getSku())) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * True when every SKU the resources use, and both pro SKUs, have a price.
     */
    public boolean isAllPricesExist() {
        // getAllSkusCache returns a fresh list, so adding the pro SKUs here leaves the stored
        // cache unchanged.
        List<String> skus = storage.getAllSkusCache();
        skus.add(SKU_PRO);
        skus.add(SKU_PRO_SALE);
        for (String sku : skus) {
            PurchaseItem item = storage.getPurchase(sku);
            if (item == null || TextUtils.isEmpty(item.getPriceString())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Collects the SKUs of collages, backgrounds, frames, filters and stickers.
     */
    public void updateAllSkusList() {
        List<String> skus = new ArrayList<>();
        // Collages and filters load inside try blocks. A failure there drops only their SKUs, and
        // the other groups are still collected.
        try {
            for (CollagesPanel panel : CollagesLoaderSynch.loadCollages(context)) {
                addSku(skus, panel.getProductSku());
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        for (BackgroundGroup group : BackgroundFactory.getBackground(context)) {
            addSku(skus, group.getSku());
        }
        for (FrameGroup group : FramesFactory.getFrameGroups(context)) {
            addSku(skus, group.getSku());
        }
        try {
            for (FilterGroup group : FiltersFactory.getFilterGroups(context)) {
                addSku(skus, group.getProductSku());
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        for (SvgGroup group : new StickersFactory(context).getStickers()) {
            addSku(skus, group.getSystemName());
        }
        // Replaces the whole cache, so SKUs of content that is gone drop out of it.
        storage.setAllSkusCache(skus);
    }

    private void addSku(List<String> skus, String sku) {
        // Skips empty SKUs and keeps only the first occurrence, so the cache never holds
        // duplicates.
        if (!TextUtils.isEmpty(sku) && !skus.contains(sku)) {
            skus.add(sku);
        }
    }

    /**
     * Relates both pro items to every other known SKU, so owning pro unlocks them.
     */
    public void updateProRelated() {
        // A fresh copy. Removing the pro SKUs keeps each pro item from relating to itself and
        // leaves the cache untouched.
        List<String> related = storage.getAllSkusCache();
        related.remove(SKU_PRO);
        related.remove(SKU_PRO_SALE);
        for (String sku : new String[]{SKU_PRO, SKU_PRO_SALE}) {
            PurchaseItem item = storage.getPurchase(sku);
            // A pro item the store has not reported yet is created here, so its relations are
            // stored before its price is known.
            if (item == null) {
                item = new PurchaseItem(sku);
            }
            item.setRelatedProducts(related);
            storage.updatePurchase(item);
        }
    }
}
