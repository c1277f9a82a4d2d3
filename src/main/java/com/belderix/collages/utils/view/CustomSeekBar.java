/*
 * Replaces a SeekBar's look with shapes drawn on each frame: a thin full-width track, a highlight
 * between an anchor and the progress position, a marker at the anchor, and the thumb. The anchor
 * is the track's left edge, or its middle when isFromCenter is set, so the highlight can grow
 * either way from it. Colors and sizes are fixed in init. The stock background and progress
 * drawable are made transparent, so only these shapes show.
 */
package com.belderix.collages.utils.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.belderix.collages.R;
import com.belderix.collages.utils.Utils;

/**
 * SeekBar drawn as a flat track with a highlighted progress part, optionally starting from the center
 */
public class CustomSeekBar extends SeekBar {

    /**
     * Read on every draw, so a change takes effect at the next redraw.
     */
    public boolean isFromCenter = false;

    /**
     * Loaded by getThumb on first use and then reused.
     */
    private Drawable drawableSeekBarThumb;
    private Rect thumbRect = new Rect();

    private Paint paint;
    private float progressDrawableHeight;
    private int progressDrawableColor;
    private Rect progressDrawable;
    private float centerDividerHeight;
    private float centerDividerWidth;
    private int centerDividerColor;
    private Rect centerDrawable;
    private Rect subProgressDrawable;
    private int subProgressColor;

    public CustomSeekBar(Context context) {
        super(context);
        init();
    }

    public CustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setBackgroundColor(Color.TRANSPARENT);
        setProgressDrawable(new ColorDrawable(Color.TRANSPARENT));

        progressDrawableHeight = Utils.dpToPx(3.5f, getContext());
        progressDrawableColor = Color.parseColor("#586678");
        progressDrawable = new Rect();

        // With a width of 0 the marker covers no area, but its center x still sets where the
        // highlight starts.
        centerDividerWidth = Utils.dpToPx(0, getContext());
        centerDividerHeight = Utils.dpToPx(9, getContext());
        centerDividerColor = Color.parseColor("#f0b30e");
        centerDrawable = new Rect();

        subProgressColor = Color.parseColor("#f0b30e");
        subProgressDrawable = new Rect();

        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public Drawable getThumb() {
        // Every draw positions this drawable by hand instead of relying on SeekBar's own thumb
        // placement.
        if (drawableSeekBarThumb == null) {
            drawableSeekBarThumb = getResources().getDrawable(R.drawable.edit_menu_seek_bar);
        }
        return drawableSeekBarThumb;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        final int width = getWidth();
        final int height = getHeight();
        final int rightPadding = getPaddingRight();
        final int leftPadding = getPaddingLeft();
        progressDrawable.left = leftPadding;
        progressDrawable.right = width - rightPadding;
        // Centers the track vertically; for example, a 48 px bar with a 7 px track gives top 20
        // and bottom 27.
        progressDrawable.top = (int) ((height - progressDrawableHeight) / 2);
        progressDrawable.bottom = (int) (progressDrawable.top + progressDrawableHeight);
        // Places the marker centered on the track's left edge and vertically on the track's
        // middle.
        centerDrawable.left = (int) (progressDrawable.left - centerDividerWidth / 2f);
        centerDrawable.top = (int) (progressDrawable.centerY() - centerDividerHeight / 2f);
        centerDrawable.bottom = (int) (centerDrawable.top + centerDividerHeight);
        centerDrawable.right = (int) (centerDrawable.left + centerDividerWidth);
        if (isFromCenter) {
            // Shifts the marker by half the track width to the track's middle.
            centerDrawable.left += progressDrawable.width() / 2;
            centerDrawable.right += progressDrawable.width() / 2;
        }

        final int centerPos = centerDrawable.centerX();
        // Multiplies before dividing to keep integer precision. For example, padding 10, a 200 px
        // track and progress 30 of 100 give 70. getMax must be above 0, since an integer division
        // by 0 throws.
        final int currentPos = leftPadding + progressDrawable.width() * getProgress() / getMax();
        subProgressDrawable.top = progressDrawable.top;
        subProgressDrawable.bottom = progressDrawable.bottom;
        // Taking min and max lets the highlight extend left of a centered anchor. For example, a
        // center at 110 and a position of 70 highlight 70..110.
        subProgressDrawable.left = Math.min(currentPos, centerPos);
        subProgressDrawable.right = Math.max(currentPos, centerPos);

        // This order draws the highlight over the track and the marker over both.
        paint.setColor(progressDrawableColor);
        canvas.drawRect(progressDrawable, paint);

        paint.setColor(subProgressColor);
        canvas.drawRect(subProgressDrawable, paint);

        paint.setColor(centerDividerColor);
        canvas.drawRect(centerDrawable, paint);

        final int thumbWidth = getThumb().getIntrinsicWidth();
        final int thumbHeight = getThumb().getIntrinsicHeight();
        // The thumb is centered on the progress position, so at either end half of it reaches past
        // the track into the padding.
        thumbRect.left = currentPos - thumbWidth / 2;
        thumbRect.top = height / 2 - thumbHeight / 2;
        thumbRect.right = thumbRect.left + thumbWidth;
        thumbRect.bottom = thumbRect.top + thumbHeight;

        getThumb().setBounds(thumbRect);
        getThumb().draw(canvas);
    }

    public void setPercent(double percent) {
        // Sets progress as a truncated fraction of max; for example, max 100 and 0.337 give 33.
        setProgress((int) (getMax() * percent));
    }
}
