/*
 * Builds a drop-shadow bitmap for a set of collage areas. For each area, createMask fills the
 * area's margin-adjusted outline, cropped to the outline's bounds and optionally rounded, with an
 * inner band erased for the margin. createAreaAlign draws a rectangle transformed by the area's
 * own matrix, and DST_IN keeps only the mask pixels under that rectangle. Each result is placed at
 * its bounds offset on a full-size canvas, and the whole alpha is then optionally blurred into
 * black. Any error gives a 1 by 1 transparent bitmap.
 */
package com.belderix.collages.utils.view;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import com.belderix.collages.ui.edit.opengl.scene.types.AreaGl;
import com.belderix.collages.utils.Utils;

import java.util.List;

public class ShadowCreator {


    private Bitmap createAreaAlign(AreaGl areaGl, int bitmapW, int bitmapH, RectF rect, RectF parentRect) {
        Bitmap bitmap = Bitmap.createBitmap((int) rect.width(), (int) rect.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);


        RectF parent = new RectF(0, 0, parentRect.width(), parentRect.height());


        RectF clipRect = new RectF(0, 0, rect.width(), rect.height());


        RectF align = Utils.getOuterRect(clipRect, parent);


        // Copied so that rewriting the translation below leaves the area's own matrix untouched.
        Matrix matrix = new Matrix(areaGl.getMatrixController().matrix);

        RectF rectDst = new RectF(0, 0, bitmapW, bitmapH);
        RectF rectSrc = new RectF(0, 0, bitmapW, bitmapH);

        Matrix unitToSourceMatrix = new Matrix();

        unitToSourceMatrix.setRectToRect(rectSrc, rectDst, Matrix.ScaleToFit.FILL);

        // Ratio of output size to area bounds, taking the smaller of the two axes; w 1000, h 1000
        // and bounds of 500 by 400 give min(2, 2.5) = 2.
        float scale = Math.min(1.0F * bitmapW / rect.width(), 1.0F * bitmapH / rect.height());

        float[] v = new float[9];
        matrix.getValues(v);

        // Because rectDst matches bitmapW by bitmapH, each divisor reduces to scale. With scale 2,
        // a translation of 100 becomes 50, while the scale and rotation entries are kept.
        v[Matrix.MTRANS_X] /= (scale / bitmapW * rectDst.width());
        v[Matrix.MTRANS_Y] /= (scale / bitmapH * rectDst.height());

        matrix.setValues(v);

        canvas.concat(matrix);


        canvas.drawRect(align, paint);


        return bitmap;
    }

    private Bitmap createMask(AreaGl areaGl, int w, int h) {
        MarginHelper helper = areaGl.getMarginHelper();
        Path path = helper.getPath(w, h);
        RectF boundsPath =  null;
        if (path != null){
            boundsPath = new RectF();
            path.computeBounds(boundsPath, true);
        }


        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        if (boundsPath != null){
            // The corner radius is half the shorter bounds side times the area's rounding; bounds
            // of 200 by 100 with rounding 0.5 give 25.
            float min = Math.min(boundsPath.width(), boundsPath.height()) / 2 * areaGl.getRounded();
            CornerPathEffect cornerPathEffect = new CornerPathEffect(min);
            paint.setPathEffect(cornerPathEffect);
        }



        Bitmap bitmap = Bitmap.createBitmap((int) boundsPath.width(), (int) boundsPath.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.MULTIPLY);

        // Moves the outline's top-left corner to the bitmap origin, since the bitmap is only the
        // size of the bounds.
        canvas.translate(-(int) boundsPath.left, -(int) boundsPath.top);

        canvas.drawPath(path, paint);


        if (helper.getMargin() > 0) {

            paint.setStyle(Paint.Style.STROKE);
            // The stroke is centred on the outline, so DST_OUT erases half its width inside the
            // shape. Margin 0.02 at w 500 gives a 10 px stroke, which clears a 5 px inner band.
            float width = (float) helper.getMargin() * w;
            paint.setStrokeWidth(width);

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

            canvas.drawPath(path, paint);
            Utils.drawPathFix(canvas, path, paint);
        }

        return bitmap;
    }


    public Bitmap createAreasShadow(List<AreaGl> areasGl, int w, int h, float blur) {
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();

            for (AreaGl areaGl : areasGl) {
                Path path = areaGl.getMarginHelper().getPath(w, h);
                RectF boundsPath = null;
                if (path != null) {
                    boundsPath = new RectF();
                    path.computeBounds(boundsPath, true);
                }
                Bitmap mask = createMask(areaGl, w, h);
                Bitmap areaAlign = createAreaAlign(areaGl, w, h, boundsPath, new RectF(0, 0, areaGl.getBitmapBase().getWidth(), areaGl.getBitmapBase().getHeight()));


                paint.setAntiAlias(true);
                paint.setAntiAlias(true);
                paint.setAntiAlias(true);
                paint.setFilterBitmap(true);
                paint.setDither(true);
                //Set the xfermode
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

                // DST_IN keeps mask pixels only where the aligned rectangle is opaque, scaling the
                // mask alpha by the rectangle's alpha.
                Canvas canvasAlign = new Canvas(mask);
                canvasAlign.drawBitmap(areaAlign, 0, 0, paint);
                areaAlign.recycle();

                // The mask has the size of the bounds, so it goes back at the bounds' top-left
                // corner on the full canvas.
                canvas.drawBitmap(mask, boundsPath.left, boundsPath.top, null);
                mask.recycle();
            }
            // The blur radius scales with output width: blur 1 at w 600 gives 20 px. Zero or
            // negative blur keeps the sharp shapes.
            final float radius = 1.0F * blur * w / 30f;
            if (radius > 0) {
                // The alpha copy is taken before the canvas is cleared, then redrawn through the
                // blur filter as black.
                Bitmap mAlphaBuffer = bitmap.extractAlpha();
                BlurMaskFilter filter = new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL);
                paint = new Paint();
                paint.setMaskFilter(filter);
                paint.setColor(Color.BLACK);
                //Clear canvas
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                canvas.drawBitmap(mAlphaBuffer, 0, 0, paint);
                mAlphaBuffer.recycle();

            }
        } catch (OutOfMemoryError e) {
            bitmap = Bitmap.createBitmap(new int[]{0}, 1, 1, Bitmap.Config.ARGB_8888);
        } catch (Throwable e) {
            bitmap = Bitmap.createBitmap(new int[]{0}, 1, 1, Bitmap.Config.ARGB_8888);
        }
        return (bitmap);
    }


}
