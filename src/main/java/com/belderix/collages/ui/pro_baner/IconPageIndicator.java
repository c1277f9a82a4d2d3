/*
 * Extends the library indicator and only changes the icon count. The pager's adapter must be a
 * ProBannerAdapter when icons are counted, or the cast in getIconCount throws.
 */
package com.belderix.collages.ui.pro_baner;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Page dots of the endless pro banner pager: one icon per image, not per page, and the icon of
 * position % images is selected.
 */
public class IconPageIndicator extends com.viewpagerindicator.IconPageIndicator {

    public IconPageIndicator(Context context) {
        super(context);
    }

    public IconPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getIconCount() {
        return ((ProBannerAdapter) getViewPager().getAdapter()).getImages().size();
    }
}
