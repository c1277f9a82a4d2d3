/*
 * Read-only holder of a filter group's config.json: its SKU, a free flag that starts true, and the
 * list of Filter entries the group offers.
 */
package com.belderix.collages.managers.preinstall.model;

import com.belderix.collages.ui.edit.filters.applay.model.Filter;

import java.util.List;

/**
 * config.json of a filter group.
 */
public class FilterConfig {

    private String productSku;
    private boolean isFree = true;
    private List<Filter> filters;

    public String getProductSku() {
        return productSku;
    }

    public boolean isFree() {
        return isFree;
    }

    public List<Filter> getFilters() {
        return filters;
    }
}
