/*
 * Handles the touches of one fixed quad and turns its matrix into a texture matrix. dispatchTouch
 * runs for every event and, on a down, records whether the touch began inside isContains.
 * onTouchEvent then owns that touch: it feeds the matrix controller and the gesture detector, and
 * after a long press it sends events to the activity for swapping areas. Subclasses supply
 * isContains and may override stretchFixes and the tap hooks. The filter must implement
 * IRotatableTexture, because updatePosition casts it.
 */
package com.belderix.collages.ui.edit.opengl.scene.types;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.belderix.collages.ui.edit.EditActivity;
import com.belderix.collages.utils.controller.MatrixControllerSingleAction;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * A quad fixed on its place of the surface that shows a texture rendered elsewhere into a frame
 * buffer. The picture inside the quad moves by a matrix that gestures edit; updatePosition sends it
 * to the filter as a texture matrix.
 * <p>
 * Spaces: innerRect is the picture in the space of the quad scaled up to the surface (the space
 * of matrix); externalRect is the surface. Texture coordinates of the quad run 0..1 from its
 * top-left corner; a frame buffer holds its picture with the first row at the bottom.
 */
public abstract class FilteredRenderFixedSize extends GPUImageRenderer {
    protected GPUImageFilter filter;
    /**
     * Given to matrixController, and applied after the innerRect mapping in updatePosition.
     */
    protected Matrix matrix = new Matrix();
    protected RectF externalRect = new RectF(0, 0, 1, 1);
    protected RectF innerRect = new RectF(0, 0, 1, 1);
    protected MatrixControllerSingleAction matrixController;

    private Context context;
    private GestureDetector gestureDetector;
    private boolean isEnable = true;
    private boolean isTouched = false;
    private boolean isDragging = false;

    public FilteredRenderFixedSize(Context context) {
        this.context = context;
        matrixController = new MatrixControllerSingleAction(context);
        // The controller gets the matrix and the starting rect before any touch arrives.
        // setInnerRect passes it any later rect.
        matrixController.setMatrix(matrix);
        matrixController.setInitialRect(innerRect);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                FilteredRenderFixedSize.this.onDoubleTap();
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                FilteredRenderFixedSize.this.onLongPress(e);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                FilteredRenderFixedSize.this.onSingleTapConfirmed(e);
                return true;
            }
        });
    }

    public abstract boolean isContains(float x, float y);

    @Override
    public void dispatchTouch(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Decided on the down only, so a finger that leaves the quad stays owned by this
            // object until up or cancel.
            isTouched = isContains(event.getX(), event.getY());
            isDragging = false;
        }
    }

    public RectF getInnerRect() {
        return innerRect;
    }

    public MatrixControllerSingleAction getMatrixController() {
        return matrixController;
    }

    public boolean isEnable() {
        return isEnable;
    }

    protected void onDoubleTap() {
    }

    /**
     * The rest of the touch drags the picture to another area: from here on the events go to
     * EditActivity.onSwitchAreas instead of the matrix.
     */
    protected void onLongPress(MotionEvent e) {
        isDragging = true;
    }

    protected void onSingleTapConfirmed(MotionEvent e) {
    }

    /**
     * Consumes the whole touch that began inside this object. The matrix controller still gets the
     * end of a drag, so its gesture lock is released.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isTouched) {
            return false;
        }
        int action = event.getActionMasked();
        boolean isEnd = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
        // During a drag every event goes to the activity, including the last one. This requires
        // the object to be an AreaGl.
        if (isDragging && context instanceof EditActivity) {
            ((EditActivity) context).onSwitchAreas((AreaGl) this, event);
        }
        // Each matrix change is pushed to the filter at once, so the picture follows the finger.
        if (!isDragging || isEnd) {
            matrixController.onTouchEvent(event);
            updatePosition();
        }
        // The detector receives every event of the touch, so taps and long presses are still
        // recognised while the matrix is changing.
        gestureDetector.onTouchEvent(event);
        // Cleared on up or cancel, so no state carries over into the next touch.
        if (isEnd) {
            isTouched = false;
            isDragging = false;
        }
        return true;
    }

    /**
     * Without matrix editing the picture stays where it is, but touches are still taken.
     */
    public void setEnable(boolean isEnable) {
        this.isEnable = isEnable;
        matrixController.setMatrixEditEnable(isEnable);
    }

    public void setExternalRect(RectF externalRect) {
        this.externalRect = externalRect;
    }

    /**
     * The texture comes from a frame buffer, so a bitmap given here is not uploaded.
     */
    @Override
    public void setImageBitmap(Bitmap bitmap) {
    }

    public void setInnerRect(RectF innerRect) {
        this.innerRect = innerRect;
        matrixController.setInitialRect(innerRect);
    }

    /**
     * Takes the map into surface-normalised space to the quad's 0..1 texture space.
     */
    protected void stretchFixes(Matrix matrix) {
    }

    /**
     * Builds the map from the picture's 0..1 coordinates to the quad's texture coordinates,
     * inverts it and flips y for the frame buffer: the filter then samples, for each point of the
     * quad, the point of the picture that lies there.
     */
    public void updatePosition() {
        Matrix m = new Matrix();
        // Example: innerRect 0,0,1080,1920, an identity matrix and a 1080x1920 externalRect make m
        // the identity. After inverting and flipping, texture y becomes 1 - y, so the top of the
        // quad samples buffer row 1, which holds the picture's top.
        m.setRectToRect(new RectF(0, 0, 1, 1), innerRect, Matrix.ScaleToFit.FILL);
        m.postConcat(matrix);
        // Turns surface pixels into the 0..1 range.
        m.postScale(1f / externalRect.width(), 1f / externalRect.height());
        stretchFixes(m);
        Matrix inverse = new Matrix();
        m.invert(inverse);
        inverse.postScale(1, -1);
        inverse.postTranslate(0, 1);
        ((IRotatableTexture) filter).setMatrix(inverse);
    }
}
