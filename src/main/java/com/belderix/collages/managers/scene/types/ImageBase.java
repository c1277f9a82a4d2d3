/*
 * Base for a collage cell that shows one bitmap through a shared Matrix, which a MatrixController
 * holds and drives from touch gestures. A subclass supplies the cell shape through isContains,
 * clips the canvas to it, and then calls draw here. A touch that goes down inside the shape marks
 * the cell as touched. While it stays touched, every event goes to the controller and is consumed.
 * Only a full gesture end clears the mark. setBitmap must come before updateInitMatrix, because
 * fitting reads the bitmap size.
 */
package com.belderix.collages.managers.scene.types;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.belderix.collages.managers.scene.SceneObject;
import com.belderix.collages.utils.controller.MatrixController;

public abstract class ImageBase implements SceneObject {

    /**
     * A dashed stroke paint, shared with subclasses for their outlines and also used to draw the
     * bitmap.
     */
    private Paint paint;
    private Bitmap bitmap;

    private Matrix matrix;
    private MatrixController matrixController;

    /**
     * Set by a press inside the shape; while set, onTouchEvent consumes events.
     */
    private boolean isTouched;

    public ImageBase(Context context) {
        init(context);
    }

    private void init(Context context) {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(4f);
        paint.setStyle(Paint.Style.STROKE);
        paint.setPathEffect(new DashPathEffect( new float[] {10,10}, 0) );

        matrix = new Matrix();

        // The controller gets the same Matrix instance that draw uses.
        matrixController = new MatrixController(context);
        matrixController.setMatrix(matrix);
    }

    public abstract boolean isContains(float x, float y);

    /**
     * Maps a screen point back into bitmap pixels through the inverted matrix and reports a hit
     * only on a non-transparent pixel. For example, if the matrix only translates by (10, 20),
     * then the point (15, 25) tests pixel (5, 5).
     */
    public boolean isContainsInBitmap(float x, float y) {
        float[] points = new float[] {x, y};
        Matrix inverse = new Matrix(matrix);
        inverse.invert(inverse);
        inverse.mapPoints(points);

        // Uses >= because width and height are one past the last valid pixel index.
        if (points[0] < 0 || points[1] < 0 ||
                points[0] >= bitmap.getWidth() || points[1] >= bitmap.getHeight()) {
            return false;
        } else {
            int color = bitmap.getPixel((int) points[0], (int) points[1]);
            return color != Color.TRANSPARENT;
        }
    }

    public boolean isContainsInBitmapRect(float x, float y) {
        float[] points = new float[] {x, y};
        Matrix inverse = new Matrix(matrix);
        inverse.invert(inverse);
        inverse.mapPoints(points);

        // Unlike the pixel test, it uses > here, so points on the far edges still count as inside.
        return !(points[0] < 0 || points[1] < 0 ||
                points[0] > bitmap.getWidth() || points[1] > bitmap.getHeight());
    }

    @Override
    public void dispatchTouch(MotionEvent event) {
        // Only a press that lands inside this object's shape starts a touch.
        if (event.getAction() == MotionEvent.ACTION_DOWN && isContains(event.getX(), event.getY())) {
            isTouched = true;
        }

        // Pointer-release actions reach the controller whether or not this object is touched;
        // onTouchEvent forwards everything else only while touched.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL ||
                event.getAction() == MotionEvent.ACTION_OUTSIDE || event.getAction() == MotionEvent.ACTION_POINTER_1_UP ||
                event.getAction() == MotionEvent.ACTION_POINTER_2_UP || event.getAction() == MotionEvent.ACTION_POINTER_2_UP ||
                event.getAction() == MotionEvent.ACTION_POINTER_UP) {
            matrixController.onTouchEvent(event);
        }

        // A secondary pointer lifting keeps the touch alive; only a full gesture end clears it.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL ||
                event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            isTouched = false;
        }
    }

    @Override
    public void draw(Canvas canvas, int width, int height) {
        canvas.drawBitmap(bitmap, matrix, paint);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Paint getPaint() {
        return paint;
    }

    /**
     * Returns true while touched, which stops Scene from offering the event to objects below.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (isTouched) {
            matrixController.onTouchEvent(event);
            return true;
        } else {
            return false;
        }
    }

    public void recycleBitmap() {
        // If the bitmap is already recycled, the reference is kept rather than nulled.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    public void setBitmap(Bitmap bitmap) {
        // Recycles the previous bitmap, so callers must not keep drawing it. The new bitmap must
        // be non-null, because its size is read next.
        recycleBitmap();
        this.bitmap = bitmap;

        //update initial rect
        matrixController.setInitialRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()));
    }


    /**
     * update bitmap matrix
     * @param destRect  destination rect
     */
    public void updateInitMatrix(Rect destRect) {

        // Center-crops the bitmap into destRect. The larger of the two axis ratios makes the
        // bitmap cover the whole rect, and the overflow is then split evenly on both sides.
        // Example: a 200x100 bitmap into a 100x100 rect at (10, 20) gives scale max(0.5, 1) = 1,
        // offsetX = -100 and offsetY = 0, so the bitmap shifts by -50 and spans x from -40 to 160.
        // The matrix is not reset, so these steps compound with whatever it already holds.
        RectF bitmapRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        float scale = Math.max(destRect.width() * 1f / bitmap.getWidth(), destRect.height() * 1f / bitmap.getHeight());
        matrix.preScale(scale, scale);
        matrix.postTranslate(destRect.left, destRect.top);
        matrix.mapRect(bitmapRect);

        int offsetX = (int) (destRect.width() - bitmapRect.width());
        int offsetY = (int) (destRect.height() - bitmapRect.height());
        // Integer division rounds each half-offset toward zero to a whole pixel.
        matrix.postTranslate(offsetX / 2, offsetY / 2);
    }
}
