/*
 * Keeps two matrices of the item in step: getMatrix places the sticker's content, and
 * getMatrixBorder places its frame and handle. Each onTouchEvent copies the content matrix, lets
 * either the handle math or the MatrixController change it, then applies the same change to the
 * frame matrix, so gestures never pull the two apart. Hit tests map points through these matrices,
 * so touches are compared with the rect in the item's own coordinates. setItem must be called
 * before any touch, draw or hit test.
 */
package com.belderix.collages.ui.edit.stickers.scale;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.belderix.collages.utils.Utils;
import com.belderix.collages.utils.controller.MatrixController;

/**
 * Holds one sticker on the sticker view: its gestures, its frame and the handle at the frame's
 * bottom right corner. A drag from the handle turns and scales the sticker about its centre; other
 * drags go to a MatrixController (one finger moves, two fingers scale and turn).
 */
public class Controller {
    /**
     * Handle radius in dp, converted to pixels once in the constructor.
     */
    private static final float HANDLE_RADIUS_DP = 12;

    private ControllerItem item;
    private ImageViewRotate view;
    private MatrixController matrixController;

    private float handleRadius;
    private Paint paintBorder = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint paintHandle = new Paint(Paint.ANTI_ALIAS_FLAG);

    private boolean isHandleTouched = false;
    /**
     * Pointer position at the previous handle move. Angle and scale are measured from this point.
     */
    private PointF lastPoint = new PointF();

    public Controller(Context context) {
        matrixController = new MatrixController(context);
        handleRadius = Utils.dpToPx(HANDLE_RADIUS_DP, context);

        paintBorder.setStyle(Paint.Style.STROKE);
        paintBorder.setStrokeWidth(Utils.dpToPx(1.5f, context));
        paintBorder.setColor(Color.WHITE);
        paintBorder.setShadowLayer(Utils.dpToPx(1, context), 0, 0, Color.GRAY);
        paintHandle.setColor(Color.WHITE);
        paintHandle.setShadowLayer(Utils.dpToPx(2, context), 0, 0, Color.GRAY);
    }

    public void setItem(ControllerItem item) {
        this.item = item;
        // the controller works on the item's own matrix, pivoting on the centre of its content
        matrixController.setMatrix(item.getMatrix());
        matrixController.setInitialRect(item.getRect());
    }

    public ControllerItem getItem() {
        return item;
    }

    public void setView(ImageViewRotate view) {
        this.view = view;
    }

    /**
     * Maps the touch back through the inverse of the content matrix and tests it against the
     * item's rect, so rotated or scaled stickers are tested by their true outline.
     */
    public boolean isContains(float x, float y) {
        float[] point = new float[]{x, y};
        Matrix inverse = new Matrix();
        item.getMatrix().invert(inverse);
        inverse.mapPoints(point);
        return item.getRect().contains(point[0], point[1]);
    }

    /**
     * The touch area is twice the drawn radius.
     */
    public boolean isHandleContains(float x, float y) {
        // The handle is the rect's bottom-right corner mapped through the frame matrix, the same
        // point drawBorder circles.
        PointF handle = getBorderPoint(item.getRect().right, item.getRect().bottom);
        return Math.hypot(x - handle.x, y - handle.y) <= handleRadius * 2;
    }

    private PointF getBorderPoint(float x, float y) {
        float[] point = new float[]{x, y};
        item.getMatrixBorder().mapPoints(point);
        return new PointF(point[0], point[1]);
    }

    /**
     * Applies a change made in view coordinates to the sticker and its frame.
     */
    public void postConcat(Matrix delta) {
        // Both matrices get the same change, which keeps them in step.
        item.getMatrix().postConcat(delta);
        item.getMatrixBorder().postConcat(delta);
    }

    public void onTouchEvent(MotionEvent event) {
        // Copy taken before any change. It is used at the end to find the step that was applied.
        Matrix before = new Matrix(item.getMatrix());
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Decided on the down only, so the whole gesture goes either to the handle or to the
            // controller.
            isHandleTouched = isHandleContains(event.getX(), event.getY());
            lastPoint.set(event.getX(), event.getY());
        }
        if (isHandleTouched) {
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                RectF rect = item.getRect();
                // The sticker's centre in view coordinates, taken through the frame matrix.
                PointF center = getBorderPoint(rect.centerX(), rect.centerY());
                // The angle between the last and the current pointer, seen from the centre.
                // Example: centre 100,100, last 200,100, now 100,200 gives atan2(100,0) -
                // atan2(0,100) = pi/2.
                double angle = Math.atan2(event.getY() - center.y, event.getX() - center.x)
                        - Math.atan2(lastPoint.y - center.y, lastPoint.x - center.x);
                // The ratio of distances from the centre. Example: a pointer moving from 100 px to
                // 150 px away gives 1.5.
                float scale = (float) (Math.hypot(event.getX() - center.x, event.getY() - center.y)
                        / Math.hypot(lastPoint.x - center.x, lastPoint.y - center.y));
                // Passed to the controller without focus points.
                matrixController.onRotation(angle, null, null);
                matrixController.onScale(scale, scale);
                // Stored so each move is measured from the previous one, not from the down.
                lastPoint.set(event.getX(), event.getY());
            }
        } else {
            matrixController.onTouchEvent(event);
        }

        // the frame follows by the same step the controller gave the sticker
        Matrix delta = new Matrix();
        // delta is the inverse of before followed by the new matrix, which is the step in view
        // coordinates. When nothing changed it is the identity and the frame stays where it is.
        before.invert(delta);
        delta.postConcat(item.getMatrix());
        item.getMatrixBorder().postConcat(delta);
        // Until setView is called, nothing is redrawn here.
        if (view != null) {
            view.invalidate();
        }
    }

    public void drawBorder(Canvas canvas) {
        RectF rect = item.getRect();
        // Corners run clockwise from the top-left. The third pair, the bottom-right corner, is
        // where the handle is drawn.
        float[] points = new float[]{rect.left, rect.top, rect.right, rect.top, rect.right, rect.bottom, rect.left, rect.bottom};
        item.getMatrixBorder().mapPoints(points);
        Path path = new Path();
        path.moveTo(points[0], points[1]);
        path.lineTo(points[2], points[3]);
        path.lineTo(points[4], points[5]);
        path.lineTo(points[6], points[7]);
        path.close();
        canvas.drawPath(path, paintBorder);
        canvas.drawCircle(points[4], points[5], handleRadius, paintHandle);
    }
}
