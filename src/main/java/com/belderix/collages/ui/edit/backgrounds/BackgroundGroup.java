/*
 * Groups background items under one id and SKU, with a free flag and a repeat count. getItems
 * returns the live list, shared with addBackgroundItem, and setItems replaces that list outright.
 */
package com.belderix.collages.ui.edit.backgrounds;

import java.util.ArrayList;
import java.util.List;

public class BackgroundGroup {
    private int id;
    private String sku;
    private String name;
    /**
     * Defaults are 1 and free, unless the setters change them.
     */
    private int repeatcount = 1;
    private boolean isFree = true;

    private List<BackgroundItem> items = new ArrayList<>();

    public void addBackgroundItem(BackgroundItem item){
        items.add(item);
    }

    public int getId() {
        return id;
    }

    public List<BackgroundItem> getItems() {
        return items;
    }

    public String getName() {
        return name;
    }

    public int getRepeatcount() {
        return repeatcount;
    }

    public String getSku() {
        return sku;
    }

    public boolean isFree() {
        return isFree;
    }

    public void setFree(boolean isFree) {
        this.isFree = isFree;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setItems(List<BackgroundItem> items) {
        this.items = items;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRepeatCount(int repeatCount) {
        this.repeatcount = repeatCount;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }
}
