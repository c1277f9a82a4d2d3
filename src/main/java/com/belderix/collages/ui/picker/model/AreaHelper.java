/*
 * Turns an area into an android Path in screen pixels. A "lines" area connects its points, which
 * are scaled as fractions of the screen; an "svgMask" area loads an SVG and maps it onto the
 * area's rectangle. Any other type gives null, and so does any failure while building an SVG path.
 */
package com.belderix.collages.ui.picker.model;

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
import com.belderix.collages.utils.Utils;

import java.io.InputStream;
import java.util.List;

public class AreaHelper {

    public static final Path createPath(Areas.Area area, int widthScreen, int heightScreen, Context context) {
        Path path = null;
        // Type names match without regard to case, so "LINES" also works.
        if ("lines".equalsIgnoreCase(area.getAreaType())) {
            List<PointF> points = area.getPoints();
            double data[] = new double[points.size() * 2];
            int i = 0;
            for (PointF point : points) {
                // Points are fractions of the screen: x 0.25 on a 1080-pixel-wide screen gives
                // 270.
                data[i++] = point.x * widthScreen;
                data[i++] = point.y * heightScreen;
            }
            path = Utils.pathByPoints(data);
        } else if ("svgMask".equalsIgnoreCase(area.getAreaType())) {
            try {
                InputStream stream = ResourcesStreamFactory.getStream(area.getSvgMask(), context);
                SVG svg = SVG.getFromInputStream(stream);
                double svgWidth = area.getSvgWidth();
                double svgHeight = area.getSvgHeight();
                // A width or height of zero or less falls back to 300, so the source rectangle is
                // never empty.
                if (svgWidth <= 0.0)
                    svgWidth = 300;
                if (svgHeight <= 0.0)
                    svgHeight = 300;
                RectF rectClip = new RectF(0, 0, (float) svgWidth, (float) svgHeight);
                RectF rectFDest = new RectF((float) area.getX1() * widthScreen, (float) area.getY1() * widthScreen, (float) area.getX2() * widthScreen, (float) area.getY2() * widthScreen);
                Matrix matrix = new Matrix();
                // FILL scales x and y on their own, so the mask stretches to fill the target
                // rectangle without keeping its aspect ratio.
                matrix.setRectToRect(rectClip, rectFDest, Matrix.ScaleToFit.FILL);
                path = SvgPath.getPath(svg);
                path.transform(matrix);
            } catch (Throwable ex) {
                ELog.e(ex);
                path = null;
            }
        }
        return path;
    }
}
