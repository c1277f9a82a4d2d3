/*
 * onTouchEvent feeds each event first to the rotation tracker and then to both platform detectors,
 * so rotation, pinch and scroll can all fire for the same two-finger move. The tracker keeps the
 * last angle between pointers 0 and 1 and reports only the change, along with the midpoint from
 * when the rotation began.
 */
package com.belderix.collages.utils.controller;

import android.content.Context;
import android.graphics.Point;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Turns touch events into gestures: scroll (GestureDetector), scale (ScaleGestureDetector) and a
 * two-finger rotation. Subclasses handle onRotation, onScroll and onScale.
 */
public abstract class RotateController implements GestureDetector.OnGestureListener,
        ScaleGestureDetector.OnScaleGestureListener {

    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleGestureDetector;
    private boolean isRotation = false;
    /**
     * The angle in radians of the line from pointer 0 to pointer 1 at the last report, taken from
     * atan2 and so in the range -PI to PI.
     */
    private double lastAngle;
    private Point start;

    public RotateController(Context context) {
        gestureDetector = new GestureDetector(context, this);
        scaleGestureDetector = new ScaleGestureDetector(context, this);
    }

    /**
     * @param angle     change of the angle between the first two fingers since the last call, in
     *                  radians; positive turns clockwise on screen
     * @param pivot     point between the two fingers now
     * @param start     point between the two fingers when the rotation began
     */
    public abstract void onRotation(double angle, Point pivot, Point start);

    public boolean onTouchEvent(MotionEvent event) {
        trackRotation(event);
        scaleGestureDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Always true, so the view keeps receiving the rest of the gesture.
        return true;
    }

    private void trackRotation(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // Rotation starts only when the second finger lands; a third finger does not
                // restart it.
                if (event.getPointerCount() == 2) {
                    lastAngle = getAngle(event);
                    start = getPivot(event);
                    isRotation = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isRotation && event.getPointerCount() >= 2) {
                    double angle = getAngle(event);
                    double delta = angle - lastAngle;
                    // keeps the step short when the angle crosses +-PI
                    if (delta > Math.PI) {
                        // For example, a last angle of 3.1 and a new angle of -3.1 give a raw
                        // delta of -6.2, which becomes about 0.083, a small clockwise step.
                        delta -= 2 * Math.PI;
                    } else if (delta < -Math.PI) {
                        delta += 2 * Math.PI;
                    }
                    lastAngle = angle;
                    onRotation(delta, getPivot(event), start);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Any finger lifting ends the rotation, even when two fingers remain; it resumes
                // only on a pointer-down that leaves exactly two fingers.
                isRotation = false;
                break;
        }
    }

    private double getAngle(MotionEvent event) {
        return Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0));
    }

    private Point getPivot(MotionEvent event) {
        // The midpoint is truncated to whole pixels, so x values of 10.0 and 13.0 give 11.
        return new Point((int) ((event.getX(0) + event.getX(1)) / 2), (int) ((event.getY(0) + event.getY(1)) / 2));
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Returns true so that the scale detector keeps reporting onScale until the pinch ends.
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }
}
