/*
 * Read-only holder of a background group's config.json, carrying its SKU, grid count and images
 * path. The free flag starts true; every other field starts at its Java default until filled.
 */
package com.belderix.collages.managers.preinstall.model;

/**
 * config.json of a background group.
 */
public class BackgroundConfig {

    private int id;
    private String productSku;
    private boolean isFree = true;
    private int countRowsCols;
    private String imagesPath;

    public int getId() {
        return id;
    }

    public String getProductSku() {
        return productSku;
    }

    public boolean isFree() {
        return isFree;
    }

    public int getCountRowsCols() {
        return countRowsCols;
    }

    public String getImagesPath() {
        return imagesPath;
    }
}
