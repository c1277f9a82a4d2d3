/*
 * Describes an upgrade banner: an id, sale timing counts and image strings that ConfigManager
 * passes to the image cacher.
 */
package com.belderix.collages.api.model;

import java.util.ArrayList;
import java.util.List;

public class ProBannerData {
    /**
     * ConfigManager resets the banner counters when this id is greater than the previously stored
     * one.
     */
    private int id;
    private int saleDuration;
    private int showsBeforeSale;
    /**
     * Starts empty, so getImages is not null unless the field is replaced.
     */
    private List<String> images = new ArrayList<String>();

    public ProBannerData() {
    }

    public int getId() {
        return id;
    }

    public List<String> getImages() {
        return images;
    }

    public int getSaleDuration() {
        return saleDuration;
    }

    public int getShowsBeforeSale() {
        return showsBeforeSale;
    }
}
