/*
 * ImageView that spins its image about the view center, one full turn per second, by rotating the
 * canvas on every draw and queuing another redraw shortly after.
 */
package com.belderix.collages.utils.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ProgressBarResizable extends ImageView {
    private final static double DELAY = 1000;
    private static final long REDRAW_DELAY = 100;

    public ProgressBarResizable(Context context) {
        super(context);
    }

    public ProgressBarResizable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgressBarResizable(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int vWidth = getWidth();
        int vHeight = getHeight();
        Matrix m = new Matrix();
        // The angle is 360 times the position within the current 1000 ms period; at 250 ms into
        // it, the image sits at 90 degrees.
        m.postRotate((float) (360d * ((1.0d * System.currentTimeMillis() % DELAY) / DELAY)), vWidth * 0.5f, vHeight * 0.5f);
        canvas.concat(m);
        try {
            if (getDrawable() != null && getDrawable() instanceof BitmapDrawable) {
                ((BitmapDrawable) getDrawable()).setAntiAlias(true);
            }
            super.onDraw(canvas);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Each draw posts the next invalidate 100 ms later, which gives about ten frames a second
        // while the view keeps being drawn.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                invalidate();
                refreshDrawableState();
            }
        }, REDRAW_DELAY);

    }
}
