/*
 * Gives the image loader a fixed target size, and optionally a scale type, for an ImageView in
 * place of the view's measured values. The one-argument constructor uses the display size; the
 * others take an explicit width and height.
 */
package com.belderix.collages.utils.view;

import android.graphics.Rect;
import android.widget.ImageView;

import com.belderix.collages.utils.Utils;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

public class ImageViewAwareCenter extends ImageViewAware {

    private int width;
    private int height;
    private ImageView imageView;
    private ViewScaleType scaleType = null;

    public ImageViewAwareCenter(ImageView imageView) {
        super(imageView);
        Rect rect = Utils.getDisplaySize(imageView.getContext());
        this.imageView = imageView;
        this.width = rect.width();
        this.height = rect.height();
    }

    public ImageViewAwareCenter(ImageView imageView, int width, int height) {
        super(imageView);
        this.imageView = imageView;
        this.width = width;
        this.height = height;
    }

    public ImageViewAwareCenter(ImageView imageView, int width, int height, ViewScaleType viewScaleType) {
        super(imageView);
        this.imageView = imageView;
        this.width = width;
        this.height = height;
        this.scaleType = viewScaleType;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public ViewScaleType getScaleType() {
        // When no scale type has been set, or it was set to null, the choice falls back to the
        // wrapped view's own scale type.
        return scaleType != null ? scaleType : super.getScaleType();
    }

    @Override
    public int getWidth() {
        return width;
    }

    /**
     * Passing null here goes back to the base class behaviour.
     */
    public void setScaleType(ViewScaleType scaleType) {
        this.scaleType = scaleType;
    }
}
