/*
 * Read-only holder of a frame group's config.json, with id, SKU and images path. Unlike the other
 * fields, its free flag starts true.
 */
package com.belderix.collages.managers.preinstall.model;

/**
 * config.json of a frame group.
 */
public class FrameConfig {

    private int id;
    private String productSku;
    private boolean isFree = true;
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

    public String getImagesPath() {
        return imagesPath;
    }
}
