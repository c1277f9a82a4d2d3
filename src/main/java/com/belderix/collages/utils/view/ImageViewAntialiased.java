/*
 * Draws its image with smoothing on and paints a white border over its edges. Setup switches the
 * view to a software layer and prepares an anti-aliased white fill paint. Each draw turns on
 * anti-aliasing, filtering and dithering on the bitmap drawable's paint before the normal image
 * draw. It then paints four 5 dp strips along the edges over the image.
 */
package com.belderix.collages.utils.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.belderix.collages.utils.Utils;

/**
 * Antialiased ImageView
 */
public class ImageViewAntialiased extends ImageView {

    private Paint paint = new Paint();

    public ImageViewAntialiased(Context context) {
        super(context);
        init();
    }

    public ImageViewAntialiased(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ImageViewAntialiased(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        try {
            // The layer call is limited to API 11 and up, and any failure is printed so
            // construction still completes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);
        paint.setColor(Color.WHITE);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // A new filter is made on each dispatch and sets the anti-alias flag on what is drawn
        // through this canvas.
        PaintFlagsDrawFilter paintFlags = new PaintFlagsDrawFilter(Paint.ANTI_ALIAS_FLAG, Paint.ANTI_ALIAS_FLAG);
        canvas.setDrawFilter(paintFlags);
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getDrawable() instanceof BitmapDrawable) {
            // This changes the BitmapDrawable's own paint, so the settings remain on that
            // drawable.
            Paint p = ((BitmapDrawable) getDrawable()).getPaint();
            p.setAntiAlias(true);
            p.setFilterBitmap(true);
            p.setDither(true);
        }
        super.onDraw(canvas);

        // The border width is recomputed on each draw.
        int frameWidth = (int) Utils.dpToPx(5, getContext());

        // Draws the left strip, then the top strip.
        canvas.drawRect(0, 0, frameWidth, getHeight(), paint);
        canvas.drawRect(0, 0, getWidth(), frameWidth, paint);
        // Draws the right and bottom strips, each given from the bottom-right corner.
        canvas.drawRect(getWidth(), getHeight(), getWidth() - frameWidth, 0, paint);
        canvas.drawRect(getWidth(), getHeight(), 0, getHeight() - frameWidth, paint);
    }
}
