/*
 * Applies touch gestures to an Android Matrix. Rotation and scaling are pre-applied about the
 * centre of initialRect, so they act in the content's own space. Scrolling is post-applied as a
 * screen-space translation multiplied by per-axis factors. Every change is skipped while matrix
 * editing is disabled.
 */
package com.belderix.collages.utils.controller;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

public class MatrixController extends RotateController {
    public RectF initialRect = new RectF();
    public Matrix matrix = new Matrix();
    private float scaleXTranslate = 1;
    private float scaleYTranslate = 1;
    private boolean isMatrixEditEnable = true;

    public MatrixController(Context context) {
        super(context);
    }


    public float getScaleXTranslate() {
        return scaleXTranslate;
    }


    public float getScaleYTranslate() {
        return scaleYTranslate;
    }

    public boolean isMatrixEditEnable() {
        return isMatrixEditEnable;
    }

    @Override
    public void onRotation(double angle, Point pivot, Point start) {
        if (isMatrixEditEnable) {
            // The signs of the two scale entries are read to detect a mirror: after preScale(-1,
            // 1) their product is -1, so a gesture of +0.1 rad is applied as about -5.73 degrees.
            float[] m = new float[9];
            this.matrix.getValues(m);

            // a mirrored matrix turns the other way
            double degrees = Math.toDegrees(m[Matrix.MSCALE_X] * m[Matrix.MSCALE_Y] < 0 ? -angle : angle);
            // The angle arrives in radians and is converted because Matrix rotations take degrees.
            this.matrix.preRotate((float) degrees, initialRect.centerX(), initialRect.centerY());
        }
    }

    public void onScale(float scaleX, float scaleY) {
        if (isMatrixEditEnable) {
            matrix.preScale(scaleX, scaleY, initialRect.centerX(), initialRect.centerY());
        }
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        if (isMatrixEditEnable) {
            float k = detector.getScaleFactor();
            matrix.preScale(k, k, initialRect.centerX(), initialRect.centerY());
        }
        // Returns true even while editing is disabled, so the gesture is reported as handled
        // either way.
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (isMatrixEditEnable) {
            // Scroll distances are previous minus current position, hence the negation: a finger
            // moving 10 units right gives distanceX -10 and a shift of +10 * scaleXTranslate.
            // Post-translating keeps the shift in screen units whatever rotation or scale is
            // already applied.
            matrix.postTranslate(-distanceX * scaleXTranslate, -distanceY * scaleYTranslate);
        }
        return true;
    }

    public void setInitialRect(RectF rect) {
        // Keeps the given rectangle itself, so later changes to it move the pivot of rotation and
        // scaling.
        this.initialRect = rect;
    }

    public void setMatrix(Matrix matrix) {
        // Later gestures edit the caller's Matrix object in place.
        this.matrix = matrix;
    }

    public void setMatrixEditEnable(boolean isMatrixEditEnable) {
        this.isMatrixEditEnable = isMatrixEditEnable;
    }

    public void setScaleXTranslate(float scaleXTranslate) {
        this.scaleXTranslate = scaleXTranslate;
    }

    public void setScaleYTranslate(float scaleYTranslate) {
        this.scaleYTranslate = scaleYTranslate;
    }
}
