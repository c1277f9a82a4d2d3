/*
 * Vertical ScrollView that leaves touches to its children in more cases than usual. It does so
 * when its single child fits, when interception is switched off, and while a gesture is still
 * within a small slop after ACTION_DOWN. It also does so for the rest of any gesture that first
 * moved mostly sideways. Gesture state lives in the down point and two flags, which are reset on
 * each ACTION_DOWN.
 */
package com.belderix.collages.utils.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PointF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ScrollViewSmart extends ScrollView {
    private static final int TOUCH_SLOP_DP = 6;
    private boolean isIntercept = true;
    private float touchSlop = 0;

    private PointF downPoint = new PointF(0, 0);

    private boolean isInHorizontalScroll = false;
    private boolean isInTouchSlop = false;

    public ScrollViewSmart(Context context) {
        super(context);
        init();
    }

    public ScrollViewSmart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScrollViewSmart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ScrollViewSmart(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // Six dp converted to pixels; at density 2.0 this is 12 px.
        touchSlop = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, TOUCH_SLOP_DP, getContext().getResources().getDisplayMetrics());
    }

    public boolean isAllContentFitsIn() {
        // Returns false with no children or with more than one, so interception then stays on.
        return getChildCount() == 1 && getChildAt(0).getHeight() <= getHeight();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        if (isAllContentFitsIn()) {
            return false;
        }

        if (isIntercept == false) {
            return false;
        }

        // Called before the flag checks so the parent ScrollView still records the down position
        // and drag state for this event.
        boolean result = super.onInterceptTouchEvent(ev);
        if (ev != null) {

            if (ev != null && ev.getAction() == MotionEvent.ACTION_DOWN) {
                downPoint.x = ev.getX();
                downPoint.y = ev.getY();
                isInHorizontalScroll = false;
                isInTouchSlop = true;
            }

            if (isInTouchSlop) {
                float deltaX = Math.abs(downPoint.x - ev.getX());
                float deltaY = Math.abs(downPoint.y - ev.getY());
                // Example with a 12 px slop: a move of 15 px across and 5 px down leaves the slop
                // as horizontal. This view then declines the gesture until the next ACTION_DOWN.
                if (deltaX > touchSlop || deltaY > touchSlop) { //check if move occurs
                    isInTouchSlop = false;
                    if (deltaX > deltaY) { //check if horizontal move occurs
                        isInHorizontalScroll = true;
                    }
                }
            }
        }
        if (isInTouchSlop) {
            return false;
        }

        if (isInHorizontalScroll) {
            return false;
        }

        return result;
    }


    public void setIntercept(boolean isIntercept) {
        this.isIntercept = isIntercept;
    }
}
