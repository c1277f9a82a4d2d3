/*
 * Holds the data for one sticker group: the name used for purchase checks, the cover path, the
 * sticker item paths, a display color, a base grid column count, price fields and free and share
 * flags. Defaults are color -1, three columns, not free, not for share, no price, an empty
 * currency code and a price value of 0. The Context overload of getColumnsCount scales the stored
 * base count by orientation and device type.
 */
package com.belderix.collages.ui.edit.stickers;

import android.content.Context;
import android.content.res.Configuration;

import com.belderix.collages.R;

import java.util.ArrayList;
import java.util.List;

public class SvgGroup {
    /**
     * StickersShopActivity treats -1 as "no color" when choosing how to load the cover.
     */
    private int color = -1;
    private int columnsCount = 3;
    private String cover;
    private boolean isForShare = false;
    private boolean isFree = false;
    /**
     * getItems returns this list itself, so changes made by callers change the group.
     */
    private List<String> items = new ArrayList();
    /**
     * price stays null until set, while priceCurrencyCode defaults to an empty string.
     */
    private String price = null;
    private String priceCurrencyCode = "";
    private double priceValue = 0.0d;
    /**
     * The key passed to PurchaseManager.isPurchased by GroupView.updateStar.
     */
    private String systemName;

    public void addItem(String item) {
        this.items.add(item);
    }

    public int getColor() {
        return this.color;
    }

    public int getColumnsCount() {
        return this.columnsCount;
    }

    /**
     * Doubles the base count in landscape and again on tablets. With 3 columns, a
     * phone gives 3 or 6 and a tablet 6 or 12.
     */
    public int getColumnsCount(Context context) {
        int scale = 1;
        boolean isLandscape = false;
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isLandscape = true;
        }
        if (isLandscape) {
            scale = 2;
        }
        if (context.getResources().getBoolean(R.bool.isTablet)) {
            scale *= 2;
        }
        return getColumnsCount() * scale;
    }

    public String getCover() {
        return this.cover;
    }

    public List<String> getItems() {
        return this.items;
    }

    public String getPrice() {
        return this.price;
    }

    public String getPriceCurrencyCode() {
        return this.priceCurrencyCode;
    }

    public double getPriceValue() {
        return this.priceValue;
    }

    public String getSystemName() {
        return this.systemName;
    }

    public boolean isForShare() {
        return this.isForShare;
    }

    public boolean isFree() {
        return this.isFree;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setColumnsCount(int columnsCount) {
        this.columnsCount = columnsCount;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setForShare(boolean isForShare) {
        this.isForShare = isForShare;
    }

    public void setFree(boolean isFree) {
        this.isFree = isFree;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setPriceCurrencyCode(String priceCurrencyCode) {
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public void setPriceValue(double priceValue) {
        this.priceValue = priceValue;
    }

    public void setSystemName(String systemName) {
        this.systemName = systemName;
    }
}
