/*
 * Holds a polygon area, given as a flat array of x,y pairs in unit coordinates, and turns it into
 * an Android Path sized for a view, shrunk around the unit center by a margin and scaled by
 * separate x and y factors. setVertix stores the vertices and also builds a Region of the shape at
 * thousandfold resolution, which allows integer point-in-shape tests. setMargins and setScale only
 * store numbers. getPath and getScaleResult read those numbers on each call, so they can be set in
 * any order before drawing.
 */
package com.belderix.collages.utils.view;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

import com.belderix.collages.model.Areas;
import com.belderix.collages.utils.Utils;

public class PathMarginHelper implements IMarginHelper {

    /**
     * Region works on integer coordinates, so unit-space points are multiplied by this before
     * containment tests; a vertex at 0.25, 0.5 becomes 250, 500.
     */
    private static final float REGION_SCALE = 1000f;

    /**
     * Flat x,y pairs, so the length is even. setVertix keeps the caller's array itself, so later
     * writes to it change what getPath returns but not the region already built.
     */
    private double[] vertix;
    private Region initRegin;
    private double margin = 0.0;
    private double scaleX = 1.0;
    private double scaleY = 1.0;

    /**
     * Leaves the vertices unset; setVertix must run before getPath.
     */
    public PathMarginHelper() {
    }

    public PathMarginHelper(Areas.Area area) {
        setVertix(area.getVerticesArray());
    }

    private double[] getMarginedVertices() {
        final double[] cloneVertix = vertix.clone();

        for (int i = 0; i < cloneVertix.length; i += 2) {
            double[] arround = moveVertix(pointsArround(i), margin);
            cloneVertix[i] = arround[0];
            cloneVertix[i + 1] = arround[1];
        }
        return cloneVertix;
    }

    private double[] moveVertix(double[] points, double margin) {

        double ax1 = points[0];
        double ay1 = points[1];
        double ax2 = points[2];
        double ay2 = points[3];
        double ax3 = points[4];
        double ay3 = points[5];

        double[] vector1 = {ax1 - ax2, ay1 - ay2};
        double[] vector2 = {ax3 - ax2, ay3 - ay2};
        double[] norm1 = Utils.vectorNormal(vector1);
        double[] norm2 = Utils.vectorNormal(vector2);
        double[] sum = Utils.vectorSum(norm1, norm2);

        double lenResult = margin / (Utils.vectorLength(Utils.vectorSubtraction(norm1, Utils.vectorMultiply(sum, 0.5))) / Utils.vectorLength(norm1));

        double[] marginVector = Utils.vectorMultiply(Utils.vectorNormal(sum), lenResult);

        double centerX = ax2;
        double centerY = ay2;

        double xb1 = (centerX + marginVector[0]) * REGION_SCALE;
        double yb1 = (centerY + marginVector[1]) * REGION_SCALE;

        double xb2 = (centerX - marginVector[0]) * REGION_SCALE;
        double yb2 = (centerY - marginVector[1]) * REGION_SCALE;

        double[] shift = null;

        if (initRegin.contains((int) xb1, (int) yb1)) {
            shift = new double[]{centerX + marginVector[0], centerY + marginVector[1]};
        } else if (initRegin.contains((int) xb2, (int) yb2)) {
            shift = new double[]{centerX - marginVector[0], centerY - marginVector[1]};
        } else {
            shift = new double[]{centerX, centerY};
        }
        return shift;

    }

    private double[] pointsArround(int position) {
        int x3 = position + 2;
        if (x3 >= vertix.length) {
            x3 = 0;
        }
        int x1 = position - 2;
        if (x1 < 0) {
            x1 = vertix.length - 2;
        }

        return new double[]{vertix[x1], vertix[x1 + 1], vertix[position], vertix[position + 1], vertix[x3], vertix[x3 + 1]};
    }

    @Override
    public Path getPath(float width, float height) {
        // The shrink factor per axis is 0.5 / (0.5 + margin/2). With margin 0.1 it is 0.5/0.55,
        // about 0.909, so a full-width shape loses about 0.045 of unit width on each side.
        double l = 0.5;
        double w = 0.5;
        double xResult = l / (l + margin / 2);
        double yResult = w / (w + margin / 2);
        double scX = scaleX * xResult;
        double scY = scaleY * yResult;
        Path p = Utils.pathByPoints(vertix);
        Matrix scale01 = new Matrix();
        // Scaling pivots on 0.5, 0.5 in unit space, and postConcat then maps the unit square onto
        // width by height, so the margin shrink happens before pixel sizing.
        scale01.postScale((float) scX, (float) scY, 0.5f, 0.5f);
        Matrix unitToSourceMatrix = new Matrix();
        final RectF srcUnitRect = new RectF(0.0F, 0.0F, 1.0F, 1.0F);
        final RectF dstRect = new RectF(0.0F, 0.0F, width, height);
        unitToSourceMatrix.setRectToRect(srcUnitRect, dstRect, Matrix.ScaleToFit.FILL);
        scale01.postConcat(unitToSourceMatrix);
        p.transform(scale01);
        return p;
    }

    @Override
    public double getScaleResult() {
        // The full margin is used here, so margin 0.1 gives 0.5/0.6, about 0.833. With scales 1.0
        // and 0.8 the result is min(0.833, 0.667), about 0.667.
        double xResult = 0.5 / (margin + 0.5);
        double yResult = 0.5 / (margin + 0.5);
        return Math.min(scaleX * xResult, scaleY * yResult);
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

    public void setVertix(double[] vertix) {
        this.vertix = vertix;

        Path path01 = Utils.pathByPoints(vertix);
        Matrix scaleM = new Matrix();
        scaleM.postScale(REGION_SCALE, REGION_SCALE);
        path01.transform(scaleM);

        RectF boundsmyPath = new RectF();
        path01.computeBounds(boundsmyPath, true);
        // Bounds are truncated to int to form the clip region, so Region.setPath yields the filled
        // shape in the scaled coordinates.
        Rect rect = new Rect((int) boundsmyPath.left, (int) boundsmyPath.top, (int) boundsmyPath.right,
                (int) boundsmyPath.bottom);
        initRegin = new Region();
        initRegin.setPath(path01, new Region(rect));
    }
}
