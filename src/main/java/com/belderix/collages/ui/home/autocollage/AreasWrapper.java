/*
 * Pairs one collage layout with the product SKU of the panel it came from and a purchased flag, so
 * a list of layouts can be shown with a purchase state for each item.
 */
package com.belderix.collages.ui.home.autocollage;

import com.belderix.collages.model.Areas;

public class AreasWrapper {
    private Areas areas;
    /**
     * Defaults to false unless passed to the three-argument constructor; updatePurchases in the
     * auto-collage screen overwrites it from the purchase manager.
     */
    private boolean isPurchased;
    private String sku;


    public AreasWrapper(Areas areas) {
        this.areas = areas;
    }

    public AreasWrapper(Areas areas, String sku) {
        this.areas = areas;
        this.sku = sku;

    }

    public AreasWrapper(Areas areas, boolean isPurchased, String sku) {
        this.areas = areas;
        this.isPurchased = isPurchased;
        this.sku = sku;
    }

    public Areas getAreas() {
        return areas;
    }

    public String getSku() {
        return sku;
    }

    public boolean isPurchased() {
        return isPurchased;
    }

    public void setAreas(Areas areas) {
        this.areas = areas;
    }

    public void setPurchased(boolean purchased) {
        isPurchased = purchased;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }
}
