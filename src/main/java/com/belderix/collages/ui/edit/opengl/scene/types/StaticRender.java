/*
 * Places a textured quad inside an external rect. The quad's corners come from the inner rect and
 * are moved by a matrix shared with a MatrixController. matrixTo01 then maps them into -1..1 with
 * y flipped. setExternalRect or setInnerRect must run before updatePosition, because matrixTo01
 * stays null until one of them does.
 */
package com.belderix.collages.ui.edit.opengl.scene.types;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.belderix.collages.utils.controller.MatrixController;

public class StaticRender extends GPUImageRenderer {
    protected Matrix matrixTo01;
    protected Matrix matrix = new Matrix();
    protected RectF externalRect = new RectF(-1, -1, 1, 1);
    protected RectF innerRect = new RectF(-1, -1, 1, 1);
    private float[] shapePointsDecart = new float[]{
            0, 480,  // Upper left corner 0
            480, 480, // Upper right corner 1
            0, 0,  // Bottom left corner 2
            480, 0, // Bottom right corner 3
    };


    public StaticRender(Context context) {
        init(context);
    }

    private void init(Context context) {
        matrixController = new MatrixController(context);
        matrixController.setInitialRect(new RectF(0, 0, 1, 1));
        matrixController.setMatrix(matrix);
    }

    private float[] getshapePoints01() {
        float[] outPoints = new float[8];
        Matrix matrix = new Matrix();
        // setConcat applies this.matrix first and matrixTo01 second, so moves happen in the
        // external rect's coordinates.
        matrix.setConcat(matrixTo01, this.matrix);
        matrix.mapPoints(outPoints, shapePointsDecart);
        return outPoints;
    }

    @Override
    public void dispatchTouch(MotionEvent event) {

    }

    public boolean isContains(float x, float y) {
        // If matrix cannot be inverted, invert leaves inverse as a copy of matrix, and the test
        // uses that copy.
        Matrix inverse = new Matrix(matrix);
        Matrix matrixCopy = new Matrix(matrix);
        matrixCopy.invert(inverse);
        float[] p = new float[]{x, y};
        inverse.mapPoints(p);
        return innerRect.contains(p[0], p[1]);
    }

    private boolean isTouched = false;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    private MatrixController matrixController;

    public void setExternalRect(RectF externalRect) {
        this.externalRect = externalRect;
        updateMatrixTo01();
    }

    /**
     * The controller gets the new bounds, matrixTo01 is recomputed and the corners are rebuilt.
     * Nothing goes to setCube until updatePosition is called.
     */
    public void setInnerRect(RectF rect) {
        this.innerRect = rect;
        matrixController.setInitialRect(innerRect);
        updateMatrixTo01();
        updateTexturePoints();
    }

    public void updatePosition() {
        setCube(getshapePoints01());
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                adjustImageScaling();
            }
        });
    }

    private void updateTexturePoints() {
        float left = innerRect.left;
        float right = innerRect.right;
        float up = innerRect.top;
        float down = innerRect.bottom;
        shapePointsDecart = new float[]{
                left, down,  // Upper left corner 0
                right, down, // Upper right corner 1
                left, up,  // Bottom left corner 2
                right, up, // Bottom right corner 3
        };
    }

    private void updateMatrixTo01() {
        RectF rectFEnd = new RectF(-1, -1, 1, 1);
        matrixTo01 = new Matrix();
        // For example, with an external rect of (0,0,480,480), the point (0,0) maps to (-1,-1) and
        // the flip turns it into (-1,1). The rect's top edge therefore lands at y = 1.
        matrixTo01.setRectToRect(externalRect, rectFEnd, Matrix.ScaleToFit.FILL);
        matrixTo01.postScale(1, -1);
    }
}
