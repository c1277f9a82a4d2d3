/*
 * Behaves exactly like the platform SlidingDrawer; the subclass adds only the two constructors
 * needed to inflate it from XML, with or without a default style.
 */
package com.belderix.collages.utils.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SlidingDrawer;

/**
 * The editor's bottom drawer. Its content is a FrameLayout that EditActivity fills with the panel
 * of the chosen tool.
 */
public class SlidingDrawerForEdit extends SlidingDrawer {

    public SlidingDrawerForEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidingDrawerForEdit(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
