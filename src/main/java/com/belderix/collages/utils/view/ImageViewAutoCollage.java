/*
 * Draws a stack of three tilted photo cards at a fixed dp size, each cropped to the card's shape.
 * Each card slot (RectShift) pairs a fixed transform with an optional bitmap. addBitmap fills the
 * empty slots from the last one back to the first. onDraw moves the canvas near the bottom of the
 * view and then, for each card in list order, applies that card's matrix and draws a white card,
 * then the cropped bitmap or a grey placeholder, then white border strips over the bitmap's edges.
 */
package com.belderix.collages.utils.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.belderix.collages.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ImageViewAutoCollage extends View {

    private RectF rectExternal;
    private RectF rectInternal;
    private RectF rectBitmap;

    private float widthImage;
    private float heightImage;
    private float padding;
    private Paint paint = new Paint();

    private int colorBorder = Color.WHITE;
    private int colorCenter = Color.parseColor("#586678");

    /**
     * One card slot: the bitmap shown on the card, or null, and the rotate-and-shift transform set
     * once in initRectShifts.
     */
    private class RectShift {
        private Bitmap bitmap;
        private Matrix matrix = new Matrix();
    }

    private List<RectShift> rects = new ArrayList<>();
    private List<RectF> borderRects = new ArrayList<>();

    public ImageViewAutoCollage(Context context) {
        super(context);
        init();
    }

    public ImageViewAutoCollage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ImageViewAutoCollage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void addBitmap(Bitmap bitmap){

        // Scans from the last slot back to the first and fills the first empty one. The first
        // bitmap therefore lands on the rightmost card, the second on the middle card and the
        // third on the left card. Once all three slots hold bitmaps, further calls change nothing
        // and trigger no redraw.
        for(int i = rects.size()-1; i>=0; i--) {
            RectShift rectShift = rects.get(i);
            if (rectShift.bitmap == null) {
                rectShift.bitmap = bitmap;
                invalidate();
                break;
            }
        }

    }

    /**
     * Returns the largest centred region of the bitmap with the card's aspect ratio, or null when
     * there is no bitmap, it is recycled, or it has a zero size.
     */
    private Rect getSrcRect(RectShift rectShift){

        Rect srcRect = null;

        if (rectShift==null || rectShift.bitmap == null || rectShift.bitmap.isRecycled())
            return srcRect;

        int oldWidth = rectShift.bitmap.getWidth();
        int oldHeight = rectShift.bitmap.getHeight();
        if (oldWidth <= 0 || oldHeight <= 0)
            return srcRect;

        // The smaller ratio makes the crop fit inside the bitmap. For example, with a 67x71 card
        // and a 670x1000 bitmap, the ratios are 10 and about 14.1, so the scale is 10 and the crop
        // is 670x710 starting at top 145.
        float scale = Math.min(oldWidth / widthImage, oldHeight / heightImage);
        float newWidth = widthImage * scale;
        float newHeight = heightImage * scale;

        srcRect = new Rect();
        srcRect.left = (int)((oldWidth-newWidth)/2);
        srcRect.top = (int)((oldHeight-newHeight)/2);
        srcRect.right = (int)(srcRect.left + newWidth);
        srcRect.bottom = (int)(srcRect.top + newHeight);

        // Clamps the crop to the bitmap; right and bottom stop at width-1 and height-1.
        srcRect.left = Math.max(0,srcRect.left);
        srcRect.top = Math.max(0,srcRect.top);
        srcRect.right = Math.min(oldWidth-1,srcRect.right);
        srcRect.bottom = Math.min(oldHeight-1,srcRect.bottom);

        return srcRect;
    }

    private void init() {
        paint.setDither(true);
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);

        // Card size and padding are converted from dp to pixels, so the whole drawing scales with
        // screen density.
        widthImage = Utils.dpToPx(67f,this.getContext());
        heightImage = Utils.dpToPx(71f,this.getContext());
        padding = Utils.dpToPx(5f,this.getContext());

        rectExternal = new RectF(0, 0, widthImage, heightImage);
        rectInternal = new RectF(padding, padding, widthImage - padding, heightImage - padding);
        // The bitmap area is inset by only half the padding, while the border strips are a full
        // padding thick, so the strips cover the bitmap's outer half-padding edge.
        rectBitmap = new RectF(padding / 2f, padding / 2f, widthImage - padding / 2f, heightImage - padding / 2f);

        initRectShifts();
        initBorderRects();
    }

    /**
     * Top, left, bottom and right strips, each padding thick. onDraw paints them after the bitmap
     * so they hide its cropped edges.
     */
    private void initBorderRects() {
        borderRects.add(new RectF(0, 0, widthImage, padding));
        borderRects.add(new RectF(0, 0, padding, heightImage));
        borderRects.add(new RectF(0, heightImage - padding, widthImage, heightImage));
        borderRects.add(new RectF(widthImage - padding, 0, widthImage, heightImage));
    }

    /**
     * Cards are drawn in list order, so the middle, unrotated card paints over the left one and
     * the right card ends up on top. Each rotation turns about the card's centre before the shift
     * in pixels is applied.
     */
    private void initRectShifts() {
        {
            RectShift rectShift = new RectShift();
            rectShift.matrix.postRotate(-15, widthImage / 2, heightImage / 2);
            rectShift.matrix.postTranslate(Utils.dpToPx(-25,this.getContext()),Utils.dpToPx(10,this.getContext()));
            rects.add(rectShift);
        }
        {
            RectShift rectShift = new RectShift();
            rects.add(rectShift);
        }
        {
            RectShift rectShift = new RectShift();
            rectShift.matrix.postRotate(15, widthImage / 2, heightImage / 2);
            rectShift.matrix.postTranslate(Utils.dpToPx(15,this.getContext()),Utils.dpToPx(20,this.getContext()));
            rects.add(rectShift);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        int w = getWidth();
        int h = getHeight();

        // dx places the card a third of the way into the horizontal slack; dy puts the
        // untransformed card's bottom on the view's bottom edge.
        float dx = (w - widthImage) / 3;
        float dy = (h - heightImage);

        int sc = canvas.save();
        canvas.translate(dx,dy);

        for(RectShift rectShift: rects) {

            // Saving and restoring per card keeps each card's matrix from building on the previous
            // card's matrix.
            int sch = canvas.save();

            canvas.concat(rectShift.matrix);

            // The colour is set again on every card because the placeholder branch leaves the
            // paint grey.
            paint.setColor(colorBorder);
            canvas.drawRect(rectExternal, paint);

            Bitmap bitmap = rectShift.bitmap;
            Rect rSrc =getSrcRect(rectShift);
            if (bitmap!=null && !bitmap.isRecycled() && rSrc!=null) {
                canvas.drawBitmap(bitmap, rSrc, rectBitmap, paint);
            }
            else {
                paint.setColor(colorCenter);
                canvas.drawRect(rectBitmap, paint);
            }

            paint.setColor(colorBorder);
            for(RectF rect : borderRects)
                canvas.drawRect(rect, paint);

            canvas.restoreToCount(sch);
        }

        canvas.translate(-dx,-dy);

        canvas.restoreToCount(sc);
    }

    /**
     * Fixed at 3, matching the number of slots made in initRectShifts.
     */
    public int size() {
        return 3;
    }
}
