/*
 * Holds per-image adjustment values and an optional filter for rendering. Floats default to 0 and
 * the filter to null until the setters run.
 */
package com.belderix.collages.managers.applayer;

import com.belderix.collages.ui.edit.filters.applay.model.Filter;
import com.belderix.collages.ui.edit.filters.applay.model.FilterGroup;

public class FrameBufferRenderData {
    private float exposure;
    private float contrast;
    private float brightness;
    private float sharp;
    private float alphaBlend;
    private Filter filter = null;

    public float getAlphaBlend() {
        return alphaBlend;
    }

    public float getBrightness() {
        return brightness;
    }

    public float getContrast() {
        return contrast;
    }

    public float getExposure() {
        return exposure;
    }

    public Filter getFilter() {
        return filter;
    }

    public float getSharp() {
        return sharp;
    }

    public void setAlphaBlend(float alphaBlend) {
        this.alphaBlend = alphaBlend;
    }

    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }

    public void setContrast(float contrast) {
        this.contrast = contrast;
    }

    public void setExposure(float exposure) {
        this.exposure = exposure;
    }

    /**
     * Stores a new Filter and a new FilterGroup built from the argument's values rather than the
     * argument itself. Later changes to the original's name, path or group fields do not reach
     * this copy. A non-null filter must have a non-null group, since getGroup() is dereferenced.
     */
    public void setFilterItem(Filter filter) {
        if (filter == null) {
            this.filter = null;
        } else {
            FilterGroup group = new FilterGroup();
            group.setCoverUrl(filter.getGroup().getCoverUrl());
            group.setFilePathGenerated(filter.getGroup().getFilePathGenerated());
            group.setId(filter.getGroup().getId());
            this.filter = new Filter();
            // Effects are passed as getEffects returns them, without a copy made here.
            this.filter.setEffects(filter.getEffects());
            this.filter.setGroup(group);
            this.filter.setName(filter.getName());
            this.filter.setFilePathGenerated(filter.getFilePathGenerated());
        }
    }

    public void setSharp(float sharp) {
        this.sharp = sharp;
    }
}
