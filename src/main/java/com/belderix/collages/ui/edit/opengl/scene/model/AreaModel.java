/*
 * Holds one area's five adjustment values as plain floats with getters and setters. The setters
 * store whatever they receive: no range is checked and nothing is applied here, so the code that
 * reads the model gives the numbers their effect. The model is changed in place, so everyone
 * holding the same instance sees a new value at once.
 */
package com.belderix.collages.ui.edit.opengl.scene.model;

/**
 * Settings of one area's picture. The defaults leave the picture unchanged: no blend back to the
 * original, brightness 0, contrast 1, exposure 0, sharpness 0.
 */
public class AreaModel {
    private float alphaBlend = 0;
    private float brightness = 0;
    private float contrast = 1;
    private float exposure = 0;
    private float sharp = 0;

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

    public void setSharp(float sharp) {
        this.sharp = sharp;
    }
}
