/*
 * Holds the saved state of one placed sticker: its kind, source path, color, total view size,
 * optional text model and two 3x3 transforms stored as flat nine-float arrays. The Matrix getters
 * and setters convert between android.graphics.Matrix and those arrays, copying values in both
 * directions.
 */
package com.belderix.collages.ui.edit.stickers.scale;

import android.graphics.Matrix;

import com.belderix.collages.ui.edit.stickers.scale.text.TextModel;

public class StickerData {
    public enum Type {
        png, svg, text
    }

    private String path;
    private int color;
    private float[] matrixValues, imageMatrixValues;
    /**
     * Stays svg when the no-argument constructor is used and setType is never called.
     */
    private Type type = Type.svg;
    private float totalViewSize;
    private TextModel textModel;

    public StickerData() {
    }

    public StickerData(Type type, String path, float[] matrixValues, int color) {
        this.type = type;
        this.path = path;
        this.matrixValues = matrixValues;
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    /**
     * Builds a new Matrix on each call, so changes to the returned object do not alter the stored
     * values.
     */
    public Matrix getImageMatrix() {
        Matrix matrix = new Matrix();
        matrix.setValues(imageMatrixValues);
        return matrix;
    }

    public Matrix getMatrix() {
        Matrix matrix = new Matrix();
        matrix.setValues(matrixValues);
        return matrix;
    }

    public float[] getMatrixValues() {
        return matrixValues;
    }

    public String getPath() {
        return path;
    }

    public TextModel getTextModel() {
        return textModel;
    }

    public float getTotalViewSize() {
        return totalViewSize;
    }

    public Type getType() {
        return type;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setImageMatrix(Matrix imageMatrix) {
        // A fresh nine-element array each time, so arrays handed out earlier are not overwritten.
        this.imageMatrixValues = new float[9];
        imageMatrix.getValues(imageMatrixValues);
    }

    public void setMatrix(Matrix matrix) {
        this.matrixValues = new float[9];
        matrix.getValues(matrixValues);
    }

    /**
     * Keeps the caller's array by reference, unlike setMatrix, so later writes to it show through
     * getMatrixValues and getMatrix.
     */
    public void setMatrixValues(float[] matrixValues) {
        this.matrixValues = matrixValues;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setTextModel(TextModel textModel) {
        this.textModel = textModel;
    }

    public void setTotalViewSize(float totalViewSize) {
        this.totalViewSize = totalViewSize;
    }

    public void setType(Type type) {
        this.type = type;
    }
}
