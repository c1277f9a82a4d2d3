/*
 * Holds the inputs for drawing one area: its layout area, image path, image transform, rounding,
 * shadow, margin scaling and frame-buffer data. It is a plain bean filled by setters and read by
 * getters. The transform is stored as raw float values and rebuilt into a Matrix on each read.
 * MarginData bundles a margin with its scale factors.
 */
package com.belderix.collages.ui.edit.backgrounds;

import android.graphics.Matrix;

import com.belderix.collages.managers.applayer.FrameBufferRenderData;
import com.belderix.collages.model.Areas;

public class AreaGlData {

    private Areas.Area area;
    /**
     * Values in the nine-entry order that Matrix.setValues expects. setMatrix stores the passed
     * array reference, so later writes to that array show up in the next getMatrix.
     */
    private float[] matrixValues;
    private String imagePath;
    private float rounded;
    private float shadow;

    private MarginData marginData;
    private FrameBufferRenderData frameBufferRenderData;

    public Areas.Area getArea() {
        return area;
    }

    public FrameBufferRenderData getFrameBufferRenderData() {
        return frameBufferRenderData;
    }

    public String getImagePath() {
        return imagePath;
    }

    public MarginData getMarginData() {
        return marginData;
    }

    /**
     * Builds a new Matrix per call, so changing the returned matrix does not touch the stored
     * values.
     */
    public Matrix getMatrix() {
        Matrix matrix = new Matrix();
        matrix.setValues(matrixValues);
        return matrix;
    }

    public float getRounded() {
        return rounded;
    }

    public float getShadow() {
        return shadow;
    }

    public void setArea(Areas.Area area) {
        this.area = area;
    }

    public void setFrameBufferRenderData(FrameBufferRenderData frameBufferRenderData) {
        this.frameBufferRenderData = frameBufferRenderData;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setMarginData(MarginData marginData) {
        this.marginData = marginData;
    }

    public void setMatrix(float[] matrixValue) {
        this.matrixValues = matrixValue;
    }

    public void setRounded(float rounded) {
        this.rounded = rounded;
    }

    public void setShadow(float shadow) {
        this.shadow = shadow;
    }

    public static final class MarginData {

        private double margin;
        /**
         * These defaults of 1 are always overwritten, because the constructor assigns all five
         * fields.
         */
        private double scale = 1;
        private double scaleResult = 1;
        private double scaleX = 1;
        private double scaleY = 1;

        public MarginData(double margin,
                          double scale,
                          double scaleX,
                          double scaleY,
                          double scaleResult) {
            super();
            this.margin = margin;
            this.scale = scale;
            this.scaleX = scaleX;
            this.scaleY = scaleY;
            this.scaleResult = scaleResult;
            // Non-positive scales become 1; for example, a scaleX of 0 or -2 is stored as 1. The
            // setters below skip this check, so they can still store zero or negative values.
            if (this.scale <= 0) this.scale = 1;
            if (this.scaleX <= 0) this.scaleX = 1;
            if (this.scaleY <= 0) this.scaleY = 1;
            if (this.scaleResult <= 0) this.scaleResult = 1;
        }

        public double getMargin() {
            return margin;
        }

        public double getScale() {
            return scale;
        }

        public double getScaleResult() {
            return scaleResult;
        }

        public double getScaleX() {
            return scaleX;
        }

        public double getScaleY() {
            return scaleY;
        }

        public void setMargin(double margin) {
            this.margin = margin;
        }

        public void setScale(double scale) {
            this.scale = scale;
        }

        public void setScaleResult(double scaleResult) {
            this.scaleResult = scaleResult;
        }

        public void setScaleX(double scaleX) {
            this.scaleX = scaleX;
        }

        public void setScaleY(double scaleY) {
            this.scaleY = scaleY;
        }

    }

}
