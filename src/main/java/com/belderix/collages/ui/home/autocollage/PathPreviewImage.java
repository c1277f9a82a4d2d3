/*
 * Scene object that draws one collage area as a preview: it fills the area's path, draws a bitmap
 * clipped to that path, outlines it, and frames the whole scene. setPath records the path bounds
 * and setBitmap records the bitmap bounds. Once both exist, updateDstRect derives the integer
 * rectangles that draw uses, so the two setters work in either order. Touch input is ignored.
 */
package com.belderix.collages.ui.home.autocollage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.belderix.collages.managers.scene.SceneObject;
import com.belderix.collages.model.Areas;
import com.belderix.collages.ui.base.BaseApplication;
import com.belderix.collages.utils.Utils;

import java.util.List;

public class PathPreviewImage implements SceneObject {

    /**
     * All three constants, like the default fill color, are white.
     */
    public static final int COLOR_BORDER = Color.parseColor("#FFFFFF");
    public static final int COLOR_SELECTED = Color.parseColor("#FFFFFF");
    public static final int COLOR_FREE = Color.parseColor("#FFFFFF");
    private Path path;

    private RectF pathRect;
    private RectF bitmapRect;
    private RectF dstRect;
    private Rect dstRectI;
    private Rect srcRectI;
    private Paint paint;
    private Bitmap bitmap;
    /**
     * The fill painted under the bitmap shows wherever the clipped bitmap leaves the path
     * uncovered.
     */
    private int color = Color.parseColor("#FFFFFF");
    private float strokeWidth;
    /**
     * Only stored and returned; drawing never reads it.
     */
    private Areas.Area area;

    public PathPreviewImage() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        // 4dp truncated to whole pixels, for example 8 px at density 2.
        strokeWidth = (int) Utils.dpToPx(4, BaseApplication.getInstance());
    }

    public PathPreviewImage(Path path) {
        this();
        setPath(path);
    }

    public PathPreviewImage(Path p, Bitmap b) {
        this();
        setPath(p);
        setBitmap(b);
    }

    private void setPath(Path path) {
        this.path = path;

        pathRect = new RectF();
        path.computeBounds(pathRect, true);

        updateDstRect();
    }

    private void setPath(List<PointF> points) {
        // Needs at least one point, or get(0) throws; the points form a closed polygon.
        PointF p = points.get(0);
        Path path = new Path();
        path.moveTo(p.x, p.y);

        for (int i = 1; i < points.size(); i++) {
            p = points.get(i);
            path.lineTo(p.x, p.y);
        }
        path.close();

        setPath(path);
    }

    public PathPreviewImage(List<PointF> points) {
        this();
        setPath(points);
    }

    private void updateDstRect() {
        // Until both bounds are known the rectangles stay null, and draw skips the bitmap.
        if (bitmapRect != null && pathRect != null) {
            dstRect = Utils.getOuterRect(pathRect, bitmapRect);
            // The int cast truncates, so a left edge of 10.7 becomes 10.
            dstRectI = new Rect((int) dstRect.left,
                    (int) dstRect.top,
                    (int) dstRect.right,
                    (int) dstRect.bottom);
            srcRectI = new Rect((int) bitmapRect.left,
                    (int) bitmapRect.top,
                    (int) bitmapRect.right,
                    (int) bitmapRect.bottom);
        }
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public void dispatchTouch(MotionEvent event) {
    }

    @Override
    public void draw(Canvas canvas, int width, int height) {
        canvas.save();
        // Shrinks everything about the centre to leave room for the outline, for example width 280
        // with stroke 8 gives a factor of 272/280.
        canvas.scale((width - strokeWidth) / width, (height - strokeWidth) / height, width / 2, height / 2);
        {
            paint.setColor(color);
            paint.setStrokeWidth(0);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawPath(path, paint);
        }

        if (path != null && bitmap != null && srcRectI != null && dstRectI != null && paint != null) {
            canvas.save();
            {
                // The clip confines the bitmap to the area shape, and the inner save/restore
                // removes it before the outline is drawn.
                canvas.clipPath(path);
                canvas.drawBitmap(bitmap, srcRectI, dstRectI, paint);
            }
            canvas.restore();
        }

        {
            paint.setColor(COLOR_BORDER);
            paint.setStrokeWidth(strokeWidth);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(path, paint);
            Utils.drawPathFix(canvas, path, paint);
        }
        canvas.restore();

        // Drawn after restore in unscaled coordinates, with paint still holding the white stroke
        // style. Because a stroke straddles the rectangle edge, doubling leaves strokeWidth
        // visible inside the canvas.
        paint.setStrokeWidth(strokeWidth * 2);
        {
            canvas.drawRect(0, 0, width, height, paint);
        }
    }

    public void setBitmap(Bitmap bitmap) {

        this.bitmap = bitmap;
        // The bitmap must be non-null; its full size becomes the source rectangle.
        bitmapRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());

        updateDstRect();
    }

    public Areas.Area getArea() {
        return area;
    }

    public void setArea(Areas.Area area) {
        this.area = area;
    }
}
