/*
 * Lays out two children, a pager at index 0 and a menu at index 1. The pager is fitted to the 1220
 * by 1160 proportion, no larger than that size, and centered in the free space. In portrait the
 * menu sits directly below the pager at its width, and in landscape directly to its right at its
 * height. Children are measured inside onLayout with exact sizes, while onMeasure only applies the
 * default sizing to this view.
 */
package com.belderix.collages.ui.pro_baner;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class ProLayout extends ViewGroup {

    private int MAX_PAGER_HEIGHT = 1160;
    private int MAX_PAGER_WIDTH = 1220;

    public ProLayout(Context context) {
        super(context);
    }

    public ProLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Scales the 1220 by 1160 box to fit the capped size while keeping its ratio, then shifts it
     * by half the room beyond the caps. Example: 1080 by 1500 caps to 1080 by 1160, and a scale of
     * about 0.885 gives a box about 1027 tall at top 66. The extra 170 from (1500 - 1160) / 2 then
     * moves it to 0, 236, 1080, 1263.
     */
    private Rect calculatePagerSize(int width, int height) {

        int maxWidth = Math.min(width, MAX_PAGER_WIDTH);
        int maxHeight = Math.min(height, MAX_PAGER_HEIGHT);

        RectF display = new RectF(0,0,maxWidth,maxHeight);
        RectF original  = new RectF(0,0,MAX_PAGER_WIDTH, MAX_PAGER_HEIGHT);
        Matrix matrix = new Matrix();

        matrix.setRectToRect(original,display, Matrix.ScaleToFit.CENTER);
        matrix.mapRect(original);

        Rect result = new Rect((int)original.left,(int)original.top,(int)original.right,(int)original.bottom);

        int xMarge = (width - maxWidth)/2;
        int yMarge = (height - maxHeight)/2;
        if(xMarge > 0) {
            result.left = result.left + xMarge;
            result.right = result.right + xMarge;
        }
        if(yMarge > 0) {
            result.top = result.top + yMarge;
            result.bottom = result.bottom + yMarge;
        }

        return result;
    }

    private void measureChild(View child, Rect bound) {
        child.measure(MeasureSpec.makeMeasureSpec(bound.width(),MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(bound.height(),MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {



        int height = b-t;
        int width = r-l;
        // A square area counts as landscape.
        boolean orientationPortrait = width<height;

        View preview = getChildAt(0);
        View bottomMenu = getChildAt(1);

        // natural size of the menu, unconstrained
        bottomMenu.measure(MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED),MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED));
        int bottomMenuWidth = bottomMenu.getMeasuredWidth();
        int bottomMenuHeight = bottomMenu.getMeasuredHeight();

        //orientation portrait
        if (orientationPortrait) {

        // The pager gets the height left after the menu's natural height. The menu keeps that
        // height but spans the pager's width.
        Rect preferedPagerRect = calculatePagerSize(width, height - bottomMenuHeight);
        Rect preferedMenurect = new Rect(preferedPagerRect.left, preferedPagerRect.bottom, preferedPagerRect.right, preferedPagerRect.bottom + bottomMenuHeight);

            measureChild(preview,preferedPagerRect);
            measureChild(bottomMenu,preferedMenurect);

            preview.layout(preferedPagerRect.left, preferedPagerRect.top, preferedPagerRect.right, preferedPagerRect.bottom);
            bottomMenu.layout(preferedMenurect.left, preferedMenurect.top, preferedMenurect.right, preferedMenurect.bottom);

        }
        //orientation landscape
        else {

            // The pager gets the width left after the menu's natural width. The menu spans the
            // pager's height.
            Rect preferedPagerRect = calculatePagerSize(width - bottomMenuWidth, height);
            Rect preferedMenurect = new Rect(preferedPagerRect.right, preferedPagerRect.top, preferedPagerRect.right + bottomMenuWidth, preferedPagerRect.bottom);

            measureChild(preview, preferedPagerRect);
            measureChild(bottomMenu, preferedMenurect);

            preview.layout(preferedPagerRect.left, preferedPagerRect.top, preferedPagerRect.right, preferedPagerRect.bottom);
            bottomMenu.layout(preferedMenurect.left, preferedMenurect.top, preferedMenurect.right, preferedMenurect.bottom);

        }

    }

    @Override
    public boolean shouldDelayChildPressedState() {
        // Tells the framework this layout does not scroll, so child pressed states show without
        // delay.
        return false;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {


        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
