/*
 * Groups filters under an integer id, along with a cover path, a free flag, a product SKU and a
 * generated file path. Filter.equals compares groups only by getId, and Filter.getCoverUrl reads
 * coverUrl from here.
 */
package com.belderix.collages.ui.edit.filters.applay.model;

import java.util.ArrayList;
import java.util.List;

public class FilterGroup {
    private int id;
    /**
     * Groups are free unless setFree(false) is called.
     */
    private boolean isFree = true;
    /**
     * The cover path is "cover.jpg" until setCoverUrl replaces it.
     */
    private String coverUrl = "cover.jpg";
    private String productSku;
    /**
     * Starts as an empty list. setFilters replaces the reference and accepts any list, including
     * null.
     */
    private List<Filter> filters = new ArrayList<Filter>();

    private String filePathGenerated;

    public FilterGroup() {
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    /**
     * @return the filePathGenerated
     */
    public String getFilePathGenerated() {
        return filePathGenerated;
    }

    /**
     * @return the filters
     */
    public List<Filter> getFilters() {
        return filters;
    }

    public int getId() {
        return id;
    }

    public String getProductSku() {
        return productSku;
    }

    /**
     * @return the isFree
     */
    public boolean isFree() {
        return isFree;
    }

    public void setCoverUrl(final String coverUrl) {
        this.coverUrl = coverUrl;
    }

    /**
     * @param filePathGenerated the filePathGenerated to set
     */
    public void setFilePathGenerated(final String filePathGenerated) {
        this.filePathGenerated = filePathGenerated;
    }

    /**
     * @param filters the filters to set
     */
    public void setFilters(final List<Filter> filters) {
        this.filters = filters;
    }

    /**
     * @param isFree the isFree to set
     */
    public void setFree(final boolean isFree) {
        this.isFree = isFree;
    }

    public void setId(final int id) {
        this.id = id;
    }

    public void setProductSku(final String productSku) {
        this.productSku = productSku;
    }
}
