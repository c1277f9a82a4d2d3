/*
 * onInterceptTouchEvent follows each gesture from its DOWN. On a vertical drag it replays a DOWN
 * at the handle and takes the gesture, and onTouchEvent then shifts every later event by the same
 * offset before the platform drawer sees it.
 */
package com.belderix.collages.utils.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.SlidingDrawer;

/**
 * Drawer of the colour picker. A drag that starts on the content is classed once it leaves the
 * touch slop: a horizontal one stays with the child under it (the colour strip), a vertical one
 * is taken over and drives the drawer as if it had started on the handle.
 */
public class SlidingDrawerForColorPicker extends SlidingDrawer {

    public enum StateDrag {
        none, horizontal, vertical
    }

    /**
     * Reset on every DOWN and exposed through getStateDrag.
     */
    private StateDrag stateDrag = StateDrag.none;
    private float downX, downY;
    // moves the taken-over events onto the handle
    private float offsetX, offsetY;
    private int touchSlop;

    public SlidingDrawerForColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SlidingDrawerForColorPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public StateDrag getStateDrag() {
        return stateDrag;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // A DOWN resets the gesture and still goes to the platform drawer, so touches on the
        // handle work as usual.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            stateDrag = StateDrag.none;
            downX = event.getX();
            downY = event.getY();
            offsetX = 0;
            offsetY = 0;
            return super.onInterceptTouchEvent(event);
        }
        // A gesture is classified only once, so a gesture classed as horizontal is never
        // intercepted later.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && stateDrag == StateDrag.none) {
            float dx = event.getX() - downX;
            float dy = event.getY() - downY;
            if (Math.hypot(dx, dy) > touchSlop) {
                // For example, with a slop of 16 px, dx 20 and dy 5 is 20.6 px away and
                // horizontal; equal dx and dy count as vertical.
                stateDrag = Math.abs(dx) > Math.abs(dy) ? StateDrag.horizontal : StateDrag.vertical;
                if (stateDrag == StateDrag.vertical) {
                    View handle = getHandle();
                    // For example, a handle centre of (200, 10) and a finger at (150, 300) give an
                    // offset of (50, -290).
                    offsetX = handle.getLeft() + handle.getWidth() / 2 - event.getX();
                    offsetY = handle.getTop() + handle.getHeight() / 2 - event.getY();
                    MotionEvent down = MotionEvent.obtain(event);
                    down.setAction(MotionEvent.ACTION_DOWN);
                    down.offsetLocation(offsetX, offsetY);
                    // The fake DOWN at the handle centre starts the platform drawer's tracking;
                    // the copy is recycled afterwards.
                    super.onInterceptTouchEvent(down);
                    down.recycle();
                    // Returning true takes the rest of the gesture from the children.
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The shift is undone afterwards so the event leaves as it came in; the offset is 0 for
        // gestures that were not taken over.
        event.offsetLocation(offsetX, offsetY);
        boolean result = super.onTouchEvent(event);
        event.offsetLocation(-offsetX, -offsetY);
        return result;
    }
}
