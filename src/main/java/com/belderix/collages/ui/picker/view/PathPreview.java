/*
 * Draws one polygon region as a filled shape with a border, as a preview of a layout area on a
 * scene. The shape comes from a list of points that is closed into a Path, or from a ready Path;
 * the fill colour can be changed, and touch input is ignored.
 */
package com.belderix.collages.ui.picker.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.belderix.collages.managers.scene.SceneObject;
import com.belderix.collages.model.Areas;
import com.belderix.collages.ui.base.BaseApplication;
import com.belderix.collages.utils.Utils;

import java.util.List;

public class PathPreview implements SceneObject {
    public static final int COLOR_BORDER = Color.parseColor("#586678");
    public static final int COLOR_SELECTED = Color.parseColor("#F0B30E");
    public static final int COLOR_FREE = Color.parseColor("#89939F");

    private Areas.Area area;
    private Path path;
    private int color = COLOR_BORDER;
    private Paint paint;
    private float strokeWidth;

    public PathPreview() {
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.paint.setAntiAlias(true);
        // 4 dp converted to pixels and truncated to a whole number.
        strokeWidth = (int) Utils.dpToPx(4, BaseApplication.getInstance());
    }

    public PathPreview(List<PointF> points) {
        this();
        setPath(points);
    }

    public PathPreview(Path path) {
        this();
        setPath(path);
    }

    private void setPath(Path path) {
        this.path = path;
    }

    /**
     * Joins the points in order and closes back to the first; the list must hold at least one
     * point, since get(0) fails on an empty list.
     */
    private void setPath(List<PointF> points) {
        PointF point = points.get(0);
        this.path = new Path();
        this.path.moveTo(point.x, point.y);
        for (int i = 1; i < points.size(); i++) {
            point = points.get(i);
            this.path.lineTo(point.x, point.y);
        }
        this.path.close();
    }

    @Override
    public void dispatchTouch(MotionEvent ev) {
    }

    @Override
    public void draw(Canvas canvas, int width, int height) {
        canvas.save();
        // Shrinks the drawing about the centre by the stroke width so the border stays inside the
        // canvas; e.g. width 200 with an 8 px stroke scales by 192 / 200 = 0.96.
        canvas.scale((width - strokeWidth) / width, (height - strokeWidth) / height, width / 2, height / 2);
        paint.setColor(color);
        paint.setStrokeWidth(0);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, paint);
        paint.setColor(COLOR_BORDER);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(path, paint);
        // Utils.drawPathFix gets the same path and stroke paint after the plain stroke has been
        // drawn.
        Utils.drawPathFix(canvas, path, paint);
        canvas.restore();
        // Drawn after restore, so unscaled; a stroke of twice the width is centred on the canvas
        // edge, leaving one stroke width visible inside. The paint still holds the border colour
        // and STROKE style set above.
        paint.setStrokeWidth(strokeWidth * 2);
        canvas.drawRect(0, 0, width, height, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Never consumes touch events.
        return false;
    }

    public Areas.Area getArea() {
        return area;
    }

    public void setArea(Areas.Area area) {
        this.area = area;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
