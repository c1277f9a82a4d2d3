/*
 * Loads an area's SVG mask as a Path placed inside the area's rectangle, then hands out copies of
 * it scaled for margin and zoom and mapped to view pixels. setPath fits the SVG's own width and
 * height onto the area's x1..x2, y1..y2 box. getPath shrinks a copy around 0.5, 0.5 and maps the
 * unit square to the requested size, leaving the stored path unchanged. Margin and scale are plain
 * fields read at each getPath call.
 */
package com.belderix.collages.utils.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SvgPath;
import com.belderix.collages.model.Areas;
import com.belderix.collages.ui.edit.stickers.ResourcesStreamFactory;
import com.belderix.collages.utils.ELog;

public class SvgMarginHelper implements IMarginHelper {

    private Path path;
    private RectF initRect;

    private double margin = 0.0;
    private PointF pointCenter = new PointF(0.5f, 0.5f);
    private double scaleX = 1.0;
    private double scaleY = 1.0;

    public SvgMarginHelper() {
    }

    public SvgMarginHelper(Areas.Area area, Context context) {
        setPath(area, context);
    }

    @Override
    public Path getPath(float width, float height) {
        double l = 0.5;
        double w = 0.5;
        double xResult = l / (l + margin / 2);
        double yResult = w / (w + margin / 2);
        // The center is reset here on each call, so scaling always pivots on the unit square's
        // middle, whatever setPath stored.
        pointCenter.x = 0.5f;
        pointCenter.y = 0.5f;
        double scX = scaleX * xResult;
        double scY = scaleY * yResult;
        final Matrix scaleMatrix = new Matrix();
        final PointF center = pointCenter;

        scaleMatrix.postScale((float) scX, (float) scY, center.x, center.y);
        Matrix unitToSourceMatrix = new Matrix();
        final RectF srcUnitRect = new RectF(0.0F, 0.0F, 1.0F, 1.0F);
        final RectF dstRect = new RectF(0.0F, 0.0F, width, height);
        unitToSourceMatrix.setRectToRect(srcUnitRect, dstRect, Matrix.ScaleToFit.FILL);
        scaleMatrix.postConcat(unitToSourceMatrix);

        // Transforming a copy keeps the stored path reusable for later calls with other sizes or
        // margins.
        Path path = new Path(this.path);
        path.transform(scaleMatrix);

        return path;

    }

    @Override
    public double getScaleResult() {


        // Only the scales count here; margin affects getPath alone.
        return Math.min(scaleX, scaleY);
    }

    @Override
    public void setMargins(double margin) {
        this.margin = margin;
    }

    @Override
    public void setScale(double scaleX, double scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    @Override
    public void setScale(double scale) {
        setScale(scale, scale);
    }

    public void setPath(Areas.Area area, Context context) {
        try {
            pointCenter.x = ((float) (area.getX1() + area.getX2()) / 2);
            pointCenter.y = ((float) (area.getY1() + area.getY2()) / 2);

            SVG svg = SVG.getFromInputStream(ResourcesStreamFactory.getStream(area.getSvgMask(), context));
            double w = area.getSvgWidth();
            double h = area.getSvgHeight();
            // A non-positive SVG size falls back to 300, so the mapping below never starts from an
            // empty rectangle.
            if (w <= 0.0) {
                w = 300;
            }
            if (h <= 0.0) {
                h = 300;
            }


            final RectF svgRect = new RectF(0.0F, 0.0F, (float) w, (float) h);
            final RectF areaRect = new RectF((float) area.getX1(), (float) area.getY1(), (float) area.getX2(), (float) area.getY2());
            final Matrix m = new Matrix();
            // FILL stretches each axis separately, so the SVG's aspect ratio is not kept; a 300 by
            // 300 SVG in a 0.5 by 0.25 box is scaled by 1/600 across and 1/1200 down.
            m.setRectToRect(svgRect, areaRect, Matrix.ScaleToFit.FILL);
            path = SvgPath.getPath(svg);
            path.transform(m);
            this.initRect = areaRect;
        } catch (Throwable throwable) {
            ELog.e(throwable);
        }

    }


}
