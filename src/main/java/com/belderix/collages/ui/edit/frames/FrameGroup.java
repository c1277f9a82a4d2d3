/*
 * Holds a set of frames with its id, product SKU, free flag and the items it owns.
 */
package com.belderix.collages.ui.edit.frames;

import java.util.ArrayList;
import java.util.List;

public class FrameGroup {
    /**
     * Defaults to free; FramesFactory sets it from config and FramesFactoryImpl overwrites it with
     * the purchase check.
     */
    private boolean isFree = true;
    private int id;
    private String sku;


    private List<FrameItem> items = new ArrayList<>();

    public void addFrameItem(FrameItem item) {
        items.add(item);
    }

    public int getId() {
        return id;
    }

    /**
     * Returns the live list; FramesFactory.getFrameItems copies its entries into one flat list.
     */
    public List<FrameItem> getItems() {
        return items;
    }

    public String getSku() {
        return sku;
    }

    public boolean isFree() {
        return isFree;
    }

    public void setFree(boolean free) {
        isFree = free;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setItems(List<FrameItem> items) {
        this.items = items;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }
}
