/*
 * Groups a list of collage layouts under an id, with a free flag that starts true and a product
 * SKU; the accessors read and write the fields directly.
 */
package com.belderix.collages.model;

import java.util.ArrayList;
import java.util.List;

public class CollagesPanel {
    /**
     * Package-private and starts empty, so a new panel has no layouts.
     */
    List<Areas> collages = new ArrayList<>();
    private boolean isFree = true;
    private int id = 0;
    private String productSku;

    public List<Areas> getCollages() {
        return collages;
    }

    public int getId() {
        return id;
    }

    public String getProductSku() {
        return productSku;
    }

    public boolean isFree() {
        return isFree;
    }

    public void setCollages(List<Areas> collages) {
        this.collages = collages;
    }

    public void setFree(boolean isFree) {
        this.isFree = isFree;
    }

    public void setId(int id) {
        this.id = id;
    }
}
