/*
 * Image cell shaped by a polygon that can be inset by a margin and scaled about a focus point.
 * setVertix stores the flat x,y vertex list, builds the initial region and fits the bitmap to its
 * bounds. margins and setScale then rebuild the outline from the stored vertices. Each vertex
 * moves along its corner bisector, toward whichever side stays inside the initial region, and the
 * result is then scaled. The image matrix is only fitted in setVertix; later margin or scale
 * changes move only the clip and hit region.
 */
package com.belderix.collages.managers.scene.types;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

import com.belderix.collages.utils.Utils;

public class ImagePathMargin extends ImageBase {

    private Region clip;
    /**
     * The region of the unmargined polygon, used to decide which way along the bisector counts as
     * inward.
     */
    private Region initRegin;
    private Path path;

    /**
     * Flat pairs x0, y0, x1, y1 and so on, in drawing order.
     */
    private double[] vertix;


    private double margin = 0.0;
    private PointF scalePoint;
    private double scaleX;
    private double scaleY;


    public ImagePathMargin(Context context) {
        super(context);

        scalePoint = new PointF(0, 0);
        scaleX = 1;
        scaleY = 1;
    }


    /**
     * Input is prev, vertex, next. The value a + b points along the corner bisector. Because a is
     * a unit vector, the ratio equals |a - b| / 2, which is sin(θ/2) for the corner angle θ.
     * Dividing the radius by it gives the bisector distance that lies radius away from both edges.
     * Example: a 90° corner with radius 10 gives 10 / 0.707 ≈ 14.14. If neither direction lands
     * inside initRegin, the vertex stays put.
     */
    private double[] moveVertix(double[] x3y3, double radius) {

        double x1 = x3y3[0];
        double y1 = x3y3[1];
        double x2 = x3y3[2];
        double y2 = x3y3[3];
        double x3 = x3y3[4];
        double y3 = x3y3[5];

        double[] a = new double[]{x1 - x2, y1 - y2};
        double[] b = new double[]{x3 - x2, y3 - y2};

        // for normalizing vectors
        a = Utils.vectorNormal(a);
        b = Utils.vectorNormal(b);

        // Summarize vectors
        double[] c = Utils.vectorSum(a, b);

        // Calc the scale ratio
        double d = Utils.vectorLength(Utils.vectorSubtraction(a, Utils.vectorMultiply(c, 0.5))) / Utils.vectorLength(a);
        d = radius / d;

        // for normalizing vectors
        c = Utils.vectorNormal(c);

        // Calculate the circle coordinates
        double[] vector = Utils.vectorMultiply(c, d);

        if (initRegin.contains((int) (x2 + vector[0]), (int) (y2 + vector[1]))) {
            return new double[]{x2 + vector[0], y2 + vector[1]};
        } else if (initRegin.contains((int) (x2 - vector[0]), (int) (y2 - vector[1]))) {
            return new double[]{x2 - vector[0], y2 - vector[1]};
        }

        return new double[]{x2, y2};
    }

    /**
     * Returns the previous, current and next vertex pairs, wrapping at both ends of the array.
     * index must be even.
     */
    private double[] pointsArround(int index) {

        int before = index - 2;
        if (before < 0) {
            before = vertix.length - 2;
        }

        //Count index after
        int after = index + 2;
        if (after >= vertix.length) {
            after = 0;
        }

        return new double[]{vertix[before], vertix[before + 1], vertix[index], vertix[index + 1], vertix[after], vertix[after + 1]};
    }

    /**
     * Needs a path from setVertix or setClip first. Without vertices, the current path is scaled
     * in place, so repeated calls compound.
     */
    private void updateClip() {

        Path cl = path;
        if (vertix != null) {

            // Insets start from the original vertices each time, so margins replace rather than
            // accumulate.
            double[] vertixCopy = vertix.clone();

            for (int i = 0; i < vertixCopy.length; i += 2) {
                double[] p = moveVertix(pointsArround(i), margin);

                vertixCopy[i] = p[0];
                vertixCopy[i + 1] = p[1];
            }

            cl = Utils.pathByPoints(vertixCopy);
        }

        Matrix matrix = new Matrix();
        // The scale is applied after the inset, about the focus point. For example, a factor of
        // 0.5 about (100, 100) maps (200, 100) to (150, 100).
        matrix.postScale((float) scaleX, (float) scaleY, scalePoint.x, scalePoint.y);
        cl.transform(matrix);

        setClip(cl);
    }

    @Override
    public void draw(Canvas canvas, int width, int height) {
        canvas.clipPath(path);
        canvas.drawPath(path, getPaint());

        super.draw(canvas, width, height);
    }

    @Override
    public boolean isContains(float x, float y) {
        return clip.contains((int) x, (int) y);
    }

    public void margins(double margins) {
        this.margin = margins;
        updateClip();
    }

    /**
     * Unlike ImagePath, this does not refit the bitmap, so the image stays where setVertix placed
     * it.
     */
    public void setClip(Path clip) {
        this.path = clip;

        RectF rectF = new RectF();
        clip.computeBounds(rectF, true);
        Rect clipRect = new Rect((int)rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);

        this.clip = new Region();
        this.clip.setPath(clip, new Region(clipRect));
    }

    public void setScale(double x, double y, float focusX, float focusY) {
        scaleX = x;
        scaleY = y;
        scalePoint = new PointF(focusX, focusY);

        updateClip();
    }

    public void setScale(double scale, float focusX, float focusY) {
        scaleX = scale;
        scaleY = scale;
        scalePoint = new PointF(focusX, focusY);

        updateClip();
    }

    /**
     * Null or empty input is ignored. The array reference is kept, so outside changes affect later
     * margin and scale updates.
     */
    public void setVertix(double[] vertix) {

        if (vertix == null || vertix.length == 0) {
            return;
        }

        this.vertix = vertix;
        Path path = Utils.pathByPoints(vertix);

        RectF rectF = new RectF();
        path.computeBounds(rectF, true);
        Rect clipRect = new Rect((int)rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);

        initRegin = new Region();
        initRegin.setPath(path, new Region(clipRect));

        setClip(path);
        // Reads the bitmap size, so setBitmap must come first.
        updateInitMatrix(clipRect);
    }
}
