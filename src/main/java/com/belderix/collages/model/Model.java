/*
 * Stores global collage styling values. Margins start at 0.01, scale at 1, and rounding and shadow
 * at 0 until set. The class only holds these values and does no range checking.
 */
package com.belderix.collages.model;

public class Model {

    private double margins = 0.01;
    private float scale = 1;
    private float rounded;
    private float shadow;

    public double getMargins() {
        return margins;
    }

    public float getRounded() {
        return rounded;
    }

    public float getScale() {
        return scale;
    }

    public float getShadow() {
        return shadow;
    }

    public void setMargins(double margins) {
        this.margins = margins;
    }

    public void setRounded(float rounded) {
        this.rounded = rounded;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setShadow(float shadow) {
        this.shadow = shadow;
    }
}
