/*
 * Adds no behaviour to ImageView; the three constructors only pass through, so the view can be
 * built from code or inflated from XML with or without a default style.
 */
package com.belderix.collages.utils.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Target of the image loader in the galleries. It keeps the loaded BitmapDrawable as it is (no
 * fade drawable), which the picker's fly-in animation copies.
 */
public class ImageViewLoader extends ImageView {

    public ImageViewLoader(Context context) {
        super(context);
    }

    public ImageViewLoader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewLoader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
