/*
 * Adds no behaviour to the platform drawer; only the two XML constructors exist, so it can only be
 * inflated from a layout.
 */
package com.belderix.collages.utils.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The home screen's gallery drawer; the layout names its handle and content views.
 */
public class SlidingDrawer extends android.widget.SlidingDrawer {

    public SlidingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidingDrawer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
