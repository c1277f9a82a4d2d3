/*
 * Draws one collage area as a scene object. A polygon is filled in a configurable color and
 * outlined in white, inside a square of side SceneViewScale.AREA_WIDTH that gets its own white
 * frame. The polygon is shrunk toward the square's centre by the stroke width, so its outline
 * stays inside the square. Touches are not handled, and an optional Areas.Area reference is
 * carried for callers.
 */
package com.belderix.collages.ui.home;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.belderix.collages.managers.scene.SceneObject;
import com.belderix.collages.model.Areas;
import com.belderix.collages.utils.Utils;

import java.util.List;

public class PathPreview implements SceneObject {

    public static final int COLOR_BORDER = Color.parseColor("#ffffff");
    public static final int COLOR_SELECTED = Color.parseColor("#00ff00");
    public static final int COLOR_FREE = Color.parseColor("#000000");
    private Path path;
    private Paint paint;
    private int color = Color.parseColor("#586678");
    private Areas.Area area;
    private float strokeWidth;

    public PathPreview() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        // The stroke width is a fixed fraction of the area width, truncated to a whole number
        // before being stored as a float.
        strokeWidth = (int) (SceneViewScale.AREA_WIDTH * SceneViewScale.STROKE_WIDTH_PERCENT);
    }



    public PathPreview(List<PointF> points) {
        this();
        setPath(points);
    }

    public PathPreview(Path path) {
        this();
        setPath(path);
    }

    /**
     * Needs at least one point. The first point starts the path, each later point adds a straight
     * edge, and close() joins the last point back to the first.
     */
    private void setPath(List<PointF> points) {

        PointF p = points.get(0);
        path = new Path();
        path.moveTo(p.x, p.y);

        for (int i = 1; i < points.size(); i++) {
            p = points.get(i);
            path.lineTo(p.x, p.y);
        }
        path.close();

    }

    private void setPath(Path path) {
        this.path = path;
    }

    @Override
    public void draw(Canvas canvas, int width, int height) {

        canvas.save();
        // The canvas is scaled about the square's centre by (AREA_WIDTH - strokeWidth) /
        // AREA_WIDTH. With a width of 100 and a stroke of 4 this gives 0.96, leaving a 2-unit
        // margin, half a stroke, on each side. An outline on a path that touches the square's edge
        // therefore just reaches that edge.
        canvas.scale((SceneViewScale.AREA_WIDTH - strokeWidth) / SceneViewScale.AREA_WIDTH, (SceneViewScale.AREA_WIDTH - strokeWidth) / SceneViewScale.AREA_WIDTH, SceneViewScale.AREA_WIDTH / 2, SceneViewScale.AREA_WIDTH / 2);
        // The fill is drawn first and the white border on top, so the border covers the fill's
        // edge.
        paint.setColor(color);
        paint.setStrokeWidth(0);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, paint);
        paint.setColor(COLOR_BORDER);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(path, paint);


        // Called with the white stroke paint still set and the scaled canvas still in effect.
        Utils.drawPathFix(canvas, path, paint);
        // The canvas is restored before the frame is drawn, so the frame is drawn at full scale.
        canvas.restore();

        // The width is doubled because half of a stroke centred on the square's edges falls
        // outside the square.
        paint.setStrokeWidth(strokeWidth * 2);
        canvas.drawRect(0, 0, SceneViewScale.AREA_WIDTH, SceneViewScale.AREA_WIDTH, paint);


    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns false for every event, so no touch is consumed here.
        return false;
    }

    @Override
    public void dispatchTouch(MotionEvent event) {

    }

    public void setColor(int color) {
        this.color = color;
    }

    public Areas.Area getArea() {
        return area;
    }

    public void setArea(Areas.Area area) {
        this.area = area;
    }
}
