/*
 * A frame holding one child view whose background shows the current color, moved by touches
 * forwarded from a ColorPickerView. Each event is converted from screen coordinates to the
 * parent's coordinates, and x is clamped to the picker's image area. When the pin sits in a
 * CoordinatorLayout, its margins are set so it is centered on the touch x and placed lp.height
 * above the image's top. Down, move and scroll events show it and bring it to front; up, cancel
 * and outside events hide it.
 */
package com.belderix.collages.utils.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.belderix.collages.utils.Utils;

/**
 * Color container with touch adjusting
 */
public class ColorPin extends FrameLayout {

    private View colorView = null;
    private int color = 0;

    public ColorPin(Context context) {
        super(context);
        init();
    }

    public ColorPin(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ColorPin(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // setColor paints this child's background, so every constructor calls init first.
        colorView = new View(getContext());
        addView(colorView);
    }

    public void receiveTouchEvent(MotionEvent event, ColorPickerView targetView) {
        final float eventX = event.getRawX();
        final float eventY = event.getRawY();

        final View parent = (View) getParent();
        Rect screenRect = Utils.locateOnScreen(parent);
        // Raw coordinates are relative to the screen. Subtracting the parent's screen origin gives
        // positions in the parent, where the margins apply.
        float parentX = eventX - screenRect.left;
        float parentY = eventY - screenRect.top;

        float imageTop;

        Rect targetScreenRect = Utils.locateOnScreen(targetView);
        RectF innerRect = targetView.getImageRect();

        // Builds the image area on screen, then shifts it into parent coordinates. For example, a
        // picker at screen x 100 with 16 px left padding, inside a parent at screen x 40, gives a
        // left edge of 76.
        final RectF realRect = new RectF(targetScreenRect);
        realRect.left += innerRect.left;
        realRect.top += innerRect.top;
        realRect.right = realRect.left + innerRect.width();
        realRect.bottom = realRect.top + innerRect.height();
        RectF realRectParent = new RectF(realRect);
        realRectParent.top -= screenRect.top;
        realRectParent.left -= screenRect.left;
        realRectParent.bottom -= screenRect.top;
        realRectParent.right -= screenRect.left;
        imageTop = realRectParent.top;

        // Only x is clamped; the touch's y is ignored, and the pin is always placed relative to
        // the image's top.
        if (parentX < realRectParent.left) {
            parentX = realRectParent.left;
        }
        if (parentX > realRectParent.right) {
            parentX = realRectParent.right;
        }

        if (getLayoutParams() instanceof CoordinatorLayout.LayoutParams) {
            CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) getLayoutParams();
            // The centering uses half of lp.width, so the layout params need explicit pixel sizes.
            lp.topMargin = (int) (imageTop) - lp.height;
            lp.leftMargin = (int) parentX - lp.width / 2;
            lp.gravity = Gravity.TOP | Gravity.LEFT;
            setLayoutParams(lp);

            invalidate();
            parent.invalidate();
        }


        // getAction is compared unmasked, so a second finger's pointer events match none of these
        // cases.
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE
                || event.getAction() == MotionEvent.ACTION_SCROLL) {
            bringToFront();
            if (getVisibility() != View.VISIBLE) {
                setVisibility(View.VISIBLE);
            }
        }

        if ((event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_OUTSIDE
                || event.getAction() == MotionEvent.ACTION_UP) && getVisibility() != View.GONE)
            setVisibility(View.GONE);

    }

    public void setColor(int pColor) {
        // Stores the color and repaints the child's background with it.
        color = pColor;
        colorView.setBackgroundColor(color);
    }
}
