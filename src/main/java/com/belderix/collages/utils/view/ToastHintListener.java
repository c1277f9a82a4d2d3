/*
 * Shows a long-clicked view's content description as a short toast centred under the view, or
 * above it when it would run past the visible window height. onLongClick chains locateView,
 * getToastRect and locateToastAtBottom, then passes the rectangle's top-left to setGravity as
 * offsets.
 */
package com.belderix.collages.utils.view;

import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.belderix.collages.utils.Utils;

public class ToastHintListener implements View.OnLongClickListener {

    /**
     * Top-left gravity makes the offsets given to setGravity act as absolute x and y.
     */
    private int gravity = Gravity.TOP | Gravity.LEFT;

    /**
     * Falls back from laid-out size to measured size to an unconstrained measure, each step only
     * when the previous value is not positive.
     */
    private Rect getToastRect(Toast toast) {
        int width = toast.getView().getWidth();
        if (width <= 0) {
            width = toast.getView().getMeasuredWidth();
            if (width <= 0) {
                int measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                toast.getView().measure(measureSpec, measureSpec);
                width = toast.getView().getMeasuredWidth();
            }
        }
        int height = toast.getView().getHeight();
        if (height <= 0) {
            height = toast.getView().getMeasuredHeight();
            if (height <= 0) {
                int measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                toast.getView().measure(measureSpec, measureSpec);
                height = toast.getView().getMeasuredHeight();
            }
        }
        return new Rect(0, 0, width, height);
    }

    private int getWindowHeight(View view) {
        Rect rect = new Rect();
        view.getWindowVisibleDisplayFrame(rect);
        return rect.height();
    }

    /**
     * For a view at left 100 and width 200 with an 80-wide toast, x is 100 + 100 - 40 = 160, and
     * the toast's top is the view's bottom.
     */
    private void locateToastAtBottom(Rect toastRect, Rect rect) {
        int x = rect.left + (rect.width() / 2) - (toastRect.width() / 2);
        int y = rect.bottom;

        toastRect.set(x, y, x + toastRect.width(), y + toastRect.height());
    }

    public Rect locateView(View v) {
        Rect rect = new Rect();
        int[] location = new int[2];
        // A null view yields an empty rectangle at the origin; otherwise top is shifted up by
        // Utils.getStatusBarHeight.
        if (v != null) {
            v.getLocationOnScreen(location);
            rect.left = location[0];
            rect.top = location[1] - Utils.getStatusBarHeight(v.getContext());
            rect.right = rect.left + v.getWidth();
            rect.bottom = rect.top + v.getHeight();
        }

        return rect;
    }

    public boolean onLongClick(View view) {
        boolean result = false;

        if (view != null && !TextUtils.isEmpty(view.getContentDescription())) {

            Toast toast = Toast.makeText(view.getContext(), view.getContentDescription(), Toast.LENGTH_SHORT);

            Rect viewRect = locateView(view);
            Rect toastRect = getToastRect(toast);
            locateToastAtBottom(toastRect, viewRect);
            if (toastRect.bottom > getWindowHeight(view)) {
                // The offset puts the toast's top at the view's top minus the toast height,
                // directly above the view.
                toastRect.offset(0, -toastRect.height() - viewRect.height());
            }
            toast.setGravity(gravity, toastRect.left, toastRect.top);

            toast.show();
            result = true;
        }

        return result;
    }
}
