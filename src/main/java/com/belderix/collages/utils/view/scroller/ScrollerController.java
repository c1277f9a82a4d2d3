/*
 * Turns touch events into vertical shifts: drags go straight to onShiftTo, flings drive a
 * ScrollAnimation, and onMoveEnd fires when the finger is up and no animation is running. Callers
 * must route every touch event through onTouchEvent, which keeps isFingerDown in step with the
 * gesture detector.
 */
package com.belderix.collages.utils.view.scroller;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

public abstract class ScrollerController {

    private final GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        // A new touch stops any fling in progress.
        public boolean onDown(MotionEvent e) {
            isFingerDown = true;
            cancelScrollAnimation();
            return super.onDown(e);
        }

        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            cancelScrollAnimation();
            startScrollAnimation(velocityY);
            return true;
        }

        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            cancelScrollAnimation();
            // distanceY is the previous position minus the current one, so its negation makes
            // downward movement positive, the same sign as a downward fling's velocity.
            ScrollerController.this.onShiftTo(-distanceY);
            checkMoveEnd();
            return true;
        }
    };

    private ScrollAnimation scrollAnimation;

    private GestureDetector gestureDetector;

    private boolean isFingerDown;

    public ScrollerController(Context context) {
        gestureDetector = new GestureDetector(context, gestureListener);
    }

    private void cancelScrollAnimation() {
        if (scrollAnimation == null) {
            return;
        }
        scrollAnimation.cancel();

        scrollAnimation = null;
    }

    /**
     * Returning early while an animation runs defers onMoveEnd to onAnimationEnd, which clears the
     * field first so this check passes.
     */
    private void checkMoveEnd() {
        if (scrollAnimation != null) {
            return;
        }
        if (isFingerDown) {
            return;
        }

        onMoveEnd();
    }

    protected abstract void onMoveEnd();

    protected abstract void onShiftTo(float shift);

    private void startScrollAnimation(float velocityYStart) {
        cancelScrollAnimation();

        scrollAnimation = new ScrollAnimation(velocityYStart) {

            protected void onAnimationEnd() {
                scrollAnimation = null;
                checkMoveEnd();
            }

            protected void onShiftTo(float shift) {
                ScrollerController.this.onShiftTo(shift);
            }
        };
        scrollAnimation.start();
    }

    public boolean onTouchEvent(MotionEvent event) {
        // Set before the detector runs so onDown and onScroll see the finger down, and cleared
        // only afterwards, so a fling recognised on ACTION_UP has already stored its animation
        // when checkMoveEnd runs below.
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            isFingerDown = true;
        }

        boolean result = gestureDetector.onTouchEvent(event);

        if (event.getAction() == MotionEvent.ACTION_OUTSIDE || event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
            isFingerDown = false;
        }
        checkMoveEnd();

        return result;
    }
}
