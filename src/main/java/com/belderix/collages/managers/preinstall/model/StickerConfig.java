/*
 * Read-only holder of a sticker group's config.json. Besides the SKU, images path and cover, it
 * carries a default colour, whether the colour may be changed, and a column count. Only the free
 * flag starts at a non-default value, true.
 */
package com.belderix.collages.managers.preinstall.model;

/**
 * config.json of a sticker group.
 */
public class StickerConfig {

    private String defaultColor;
    private boolean isColorChangeable;
    private int countCol;
    private boolean isFree = true;
    private String productSku;
    private String imagesPath;
    private String cover;

    public String getDefaultColor() {
        return defaultColor;
    }

    public boolean isColorChangeable() {
        return isColorChangeable;
    }

    public int getCountCol() {
        return countCol;
    }

    public boolean isFree() {
        return isFree;
    }

    public String getProductSku() {
        return productSku;
    }

    public String getImagesPath() {
        return imagesPath;
    }

    public String getCover() {
        return cover;
    }
}
