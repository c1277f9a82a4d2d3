/*
 * Progress bar that paints a repeating bitmap pattern over the filled part and slides it sideways
 * with wall-clock time. init switches to a software layer, sets the grey background paint and
 * loads the pattern drawable. onDraw then tiles that bitmap across the view, scaled by a whole
 * number to the view height and clipped to the progress width. The pattern moves only when the
 * view is redrawn, because onDraw does not schedule its own invalidation.
 */
package com.belderix.collages.utils.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.belderix.collages.R;
import com.belderix.collages.utils.Utils;

public class ProgressBarAnimated extends ProgressBar {

    int x = 0;
    private Drawable drawable;
    private float roundRadius;
    private int bgColor = Color.parseColor("#c5c5c5");
    private Paint paint = new Paint();
    private RectF rect = new RectF();

    public ProgressBarAnimated(Context context) {
        super(context);
        init();
    }

    public ProgressBarAnimated(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProgressBarAnimated(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    public ProgressBarAnimated(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                setLayerType(LAYER_TYPE_SOFTWARE, null);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        paint.setColor(bgColor);
        paint.setAntiAlias(true);
        roundRadius = Utils.dpToPx(5, getContext());
        // onDraw casts this to BitmapDrawable, so the resource must resolve to a bitmap.
        drawable = getContext().getResources().getDrawable(R.drawable.share_progress_bar_pattern);

    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            super.onDraw(canvas);
        }
        // A zero max would divide by zero in the progress width below.
        if (getMax() == 0) {
            return;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        final int height = getHeight();
        final int width = getWidth();

        // Integer division gives a whole-number scale of at least 1. For example, a 48 px view and
        // a 20 px bitmap give 2, so a 30 px wide tile becomes 60 px wide and the full view height.
        final int toScaleY = Math.max(1, height / bitmap.getHeight());
        final int frameWidth = bitmap.getWidth() * toScaleY;

        final Rect srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final Rect dstRect = new Rect(0, 0, frameWidth, height);

        // The offset moves one pixel per 50 ms and wraps at one tile width, so the pattern repeats
        // without a seam; with 60 px tiles the offset runs from 0 to 59.
        int offset = (int) (System.currentTimeMillis() / 50 % frameWidth);
        offset = Math.min(offset, frameWidth);
        offset = Math.max(0, offset);

        // Filled width in pixels; a 200 px view at progress 30 of 100 gives 60.
        final int progressWidth = (int) Math.round(1.0 * width * getProgress() / getMax());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // This clips the tiles to the filled width, and SRC_IN keeps tile pixels only where
            // super.onDraw already left non-transparent pixels.
            canvas.clipRect(new Rect(0, 0, progressWidth, height));
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        } else {
            // Without super.onDraw on this branch, the grey rounded background is drawn directly.
            // The tiles are then clipped to both the filled width and the rounded outline.
            rect.set(0, 0, getWidth(), getHeight());
            canvas.drawRoundRect(rect, roundRadius, roundRadius, paint);
            Path pathTmp = new Path();
            pathTmp.addRoundRect(rect, roundRadius, roundRadius, Path.Direction.CW);
            canvas.clipRect(new Rect(0, 0, progressWidth, height));
            canvas.clipPath(pathTmp);
        }
        // Starting one tile to the left covers the gap the offset opens at the left edge. A 300 px
        // view with 60 px tiles draws tiles -1 to 5, spanning offset-60 to offset+360, which
        // covers 0 to 300 for any offset below 60.
        for (int x = -1; x < width / frameWidth + 1; x++) {
            dstRect.left = x * frameWidth + offset;
            dstRect.right = (x + 1) * frameWidth + offset;
            canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
        }

    }

}
