/*
 * Describes one effect inside a Filter: a numeric value, the acv, layer, mode and type strings,
 * and the layer's orientation as a rotation plus horizontal and vertical flip flags. Filter
 * rotates and flips these orientations, but only for effects whose rotatable flag is true. A new
 * effect starts at NORMAL rotation with vertical flip on and horizontal flip off, and
 * setDefaultRotation restores exactly these values.
 */
package com.belderix.collages.ui.edit.filters.applay.model;

import jp.co.cyberagent.android.gpuimage.Rotation;

public class Effect {

    private Double value;
    private String acv;
    private String layer;
    private Rotation layerRotation;
    private boolean isLayerFlipHorizontal;
    private boolean isLayerFlipVertical;
    private String mode;
    private String type;
    private Boolean rotatable;

    public Effect() {
        super();
        layerRotation = Rotation.NORMAL;

        isLayerFlipHorizontal = false;
        // Vertical flip starts as true, not false. setDefaultRotation uses the same value.
        isLayerFlipVertical = true;

    }

    public Double getValue() {
        return value;
    }

    public void setValue(final Double value) {
        this.value = value;
    }

    public String getAcv() {
        return acv;
    }

    public void setAcv(final String acv) {
        this.acv = acv;
    }

    public String getLayer() {
        return layer;
    }

    public void setLayer(final String layer) {
        this.layer = layer;
    }

    public Rotation getLayerRotation() {
        return layerRotation;
    }

    public void setLayerRotation(final Rotation layerRotation) {
        this.layerRotation = layerRotation;
    }

    public void setDefaultRotation() {
        layerRotation = Rotation.NORMAL;
        isLayerFlipHorizontal = false;
        isLayerFlipVertical = true;
    }

    public boolean isLayerFlipHorizontal() {
        return isLayerFlipHorizontal;
    }

    public void setLayerFlipHorizontal(final boolean isLayerFlipHorizontal) {
        this.isLayerFlipHorizontal = isLayerFlipHorizontal;
    }

    public boolean isLayerFlipVertical() {
        return isLayerFlipVertical;
    }

    public void setLayerFlipVertical(final boolean isLayerFlipVertical) {
        this.isLayerFlipVertical = isLayerFlipVertical;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(final String mode) {
        this.mode = mode;
    }

    public String getType() {
        return type;
    }

    public void setType(final String type) {
        this.type = type;
    }

    /**
     * @return the rotatable
     */
    public Boolean getRotatable() {
        return rotatable;
    }

    /**
     * A null rotatable counts as false, so an effect without the flag is never rotated or flipped
     * by Filter.
     */
    public boolean getRotatableValue() {
        return rotatable == null ? false : rotatable;
    }

    /**
     * A null value reads as 0f instead of throwing.
     */
    public float getValueFloat() {
        return value == null ? 0f : value.floatValue();
    }

    /**
     * @param rotatable the rotatable to set
     */
    public void setRotatable(final Boolean rotatable) {
        this.rotatable = rotatable;
    }
}
