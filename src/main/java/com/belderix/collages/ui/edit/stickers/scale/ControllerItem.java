/*
 * Base of every sticker kind. draw() applies the item's own matrix around the subclass's drawItem,
 * so a subclass draws only in its own coordinates, from 0,0 to the size of rect. Each subclass
 * sets rect in its constructor, and the sticker layer sizes, centres and turns stickers by mapping
 * that rect through the matrices. A colour change repaints the owning view when there is one.
 */
package com.belderix.collages.ui.edit.stickers.scale;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * One sticker: its content lies in getRect() (own coordinates, from 0,0), and getMatrix() maps it
 * onto the canvas it is drawn on. getMatrixBorder() places the selection frame; gestures move
 * both, the mirror moves only the sticker. The view may be null (offline render).
 */
public abstract class ControllerItem {
    protected Context context;
    protected ImageViewRotate view;
    /**
     * A 1x1 placeholder until a subclass sets the real size, so a scale taken from its longer side
     * never divides by zero.
     */
    protected RectF rect = new RectF(0, 0, 1, 1);

    private String name;
    private Matrix matrix = new Matrix();
    private Matrix matrixBorder = new Matrix();
    // -1 keeps the sticker's own colours
    private int color = -1;

    public ControllerItem(String name, Context context, ImageViewRotate view) {
        this.name = name;
        this.context = context;
        this.view = view;
    }

    public void draw(Canvas canvas) {
        // Save and restore keep this item's matrix off the canvas, so the next sticker or the
        // border is drawn in plain view coordinates.
        canvas.save();
        canvas.concat(matrix);
        drawItem(canvas);
        canvas.restore();
    }

    protected abstract void drawItem(Canvas canvas);

    /**
     * A new item of the same content and colour, with an identity matrix.
     */
    public abstract ControllerItem copy();

    public void recycle() {
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        if (view != null) {
            // postInvalidate rather than invalidate, because createItem calls setColor on the
            // loader thread in addControllerAsynch.
            view.postInvalidate();
        }
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public Matrix getMatrixBorder() {
        return matrixBorder;
    }

    /**
     * The file path the sticker was made from.
     */
    public String getName() {
        return name;
    }

    public RectF getRect() {
        return rect;
    }
}
