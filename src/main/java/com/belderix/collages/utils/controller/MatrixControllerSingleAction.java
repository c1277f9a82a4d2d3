/*
 * Limits the parent's gestures so that a touch sequence performs a single kind of edit. Down
 * events record the first one or two pointer positions. The first move past a 15-unit slop locks
 * the sequence into move, scale or rotate, and the overridden callbacks forward only the matching
 * gesture. The last pointer lifting or a cancel clears the lock. The Force methods bypass the
 * lock.
 */
package com.belderix.collages.utils.controller;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.belderix.collages.utils.Utils;

public class MatrixControllerSingleAction extends MatrixController {

    /**
     * Anchor positions from the down events; null means not yet recorded. Each is filled once per
     * sequence, so a second finger landing later sets lastPoint2 without moving lastPoint1.
     */
    private PointF lastPoint1 = null;
    private PointF lastPoint2 = null;
    private State state = State.none;
    private float touchSlop = 15;

    public MatrixControllerSingleAction(Context context) {
        super(context);
    }

    private void onTouchDown(MotionEvent event) {
        // Once a gesture is locked, further fingers do not reset the anchors.
        if (state == State.none) {
            if (lastPoint1 == null) {
                lastPoint1 = new PointF();
                lastPoint1.set(event.getX(0), event.getY(0));
            }
            if (lastPoint2 == null && event.getPointerCount() >= 2) {
                lastPoint2 = new PointF();
                lastPoint2.set(event.getX(1), event.getY(1));
            }
        }
    }

    private void onTouchMove(MotionEvent event) {
        if (state != State.none) {
            return;
        }
        // A single finger past the slop locks to move; this relies on a down event having stored
        // lastPoint1.
        if (event.getPointerCount() == 1 && Utils.vectorLength(new double[]{lastPoint1.x - event.getX(0), lastPoint1.y - event.getY(0)}) > touchSlop) {
            state = State.move;
        }
        if (event.getPointerCount() >= 2) {
            float deltaX1 = (lastPoint1.x - event.getX(0));
            float deltaY1 = (lastPoint1.y - event.getY(0));
            float deltaX2 = (lastPoint2.x - event.getX(1));
            float deltaY2 = (lastPoint2.y - event.getY(1));
            double length1 = Utils.vectorLength(new double[]{deltaX1, deltaY1});
            double length2 = Utils.vectorLength(new double[]{deltaX2, deltaY2});

            // movement along the line between the fingers scales, movement across it rotates
            if (length1 > touchSlop) {
                double cos = Utils.vectorAngleCos(
                        Utils.vectorNormal(new double[]{lastPoint2.x - lastPoint1.x, lastPoint2.y - lastPoint1.y}),
                        Utils.vectorNormal(new double[]{event.getX(0) - lastPoint1.x, event.getY(0) - lastPoint1.y}));
                // 0.707106 is about cos 45°, so scale is chosen when the finger moves within 45°
                // of the line, toward or away from the other finger. Straight toward it gives cos
                // 1 and scale; perpendicular gives cos 0 and rotate.
                if (Math.abs(cos) > 0.707106) {
                    state = State.scale;
                } else {
                    state = State.rotate;
                }
            }
            // The second finger is checked last, so when both pass the slop in one event its
            // classification wins.
            if (length2 > touchSlop) {
                double cos = Utils.vectorAngleCos(
                        Utils.vectorNormal(new double[]{lastPoint1.x - lastPoint2.x, lastPoint1.y - lastPoint2.y}),
                        Utils.vectorNormal(new double[]{event.getX(1) - lastPoint2.x, event.getY(1) - lastPoint2.y}));
                if (Math.abs(cos) > 0.707106) {
                    state = State.scale;
                } else {
                    state = State.rotate;
                }
            }
        }
    }

    private void onTouchUp(MotionEvent event) {
        // A pointer-up still counts the lifting pointer, so with two fingers the count is 2 and
        // the lock holds. Only the final up or a cancel resets it.
        if (event.getPointerCount() <= 1 || event.getAction() == MotionEvent.ACTION_CANCEL) {
            state = State.none;
            lastPoint1 = null;
            lastPoint2 = null;
        }
    }

    /**
     * Performs the same reset as the final up in onTouchUp.
     */
    private void setStateNone() {
        state = State.none;
        lastPoint1 = null;
        lastPoint2 = null;
    }

    @Override
    public void onRotation(double angle, Point pivot, Point start) {
        // Rotation reaches the matrix only while the sequence is locked to rotate.
        if (state == State.rotate) {
            super.onRotation(angle, pivot, start);
        }
    }

    /**
     * Applies the rotation whatever the lock state.
     */
    public void onRotationForce(double angle, Point pivot, Point start) {
        super.onRotation(angle, pivot, start);
    }

    @Override
    public void onScale(float scaleX, float scaleY) {
        if (state == State.scale) {
            super.onScale(scaleX, scaleY);
        }
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        if (state == State.scale) {
            return super.onScale(detector);
        } else {
            // Returning false tells ScaleGestureDetector the event was not handled, so it keeps
            // accumulating the factor from the last handled event rather than restarting it.
            return false;
        }
    }

    public void onScaleForce(float scaleX, float scaleY) {
        super.onScale(scaleX, scaleY);
    }

    public boolean onScaleForce(ScaleGestureDetector detector) {
        return super.onScale(detector);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (state == State.move) {
            return super.onScroll(e1, e2, distanceX, distanceY);
        } else {
            // Scrolls are ignored unless the sequence is locked to move.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The gesture state is updated before the event is passed to the parent.
        if (event.getAction() == (MotionEvent.ACTION_DOWN) || event.getAction() == MotionEvent.ACTION_POINTER_DOWN || event.getAction() == MotionEvent.ACTION_POINTER_DOWN || event.getAction() == MotionEvent.ACTION_POINTER_2_DOWN) {
            onTouchDown(event);
        }
        if (event.getAction() == (MotionEvent.ACTION_MOVE) || event.getAction() == MotionEvent.ACTION_SCROLL) {
            onTouchMove(event);
        }
        // Any up or cancel goes to onTouchUp, which resets only when at most one pointer remains
        // or the action is a cancel.
        if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_OUTSIDE || event.getAction() == (MotionEvent.ACTION_POINTER_UP) || event.getAction() == MotionEvent.ACTION_UP || event.getAction() == (MotionEvent.ACTION_POINTER_UP) || event.getAction() == MotionEvent.ACTION_POINTER_2_UP) {
            onTouchUp(event);
        }
        return super.onTouchEvent(event);
    }

    /**
     * none means the sequence is not yet classified; the other values are locks held until the
     * reset.
     */
    enum State {
        move, scale, rotate, none
    }
}
