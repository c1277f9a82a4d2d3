/*
 * Provides an EditText whose text size can be shrunk so a given text fits a given width.
 * resizeText does the fitting and has to be called explicitly, since setText and onLayout only
 * delegate to the base class.
 */
package com.belderix.collages.utils.view_import;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.TextView;

import com.belderix.collages.utils.Utils;

public class AutoResizeEditTextView extends EditText {

    public AutoResizeEditTextView(Context context) {
        this(context, null);
    }

    public AutoResizeEditTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoResizeEditTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Prefers the suggested minimum width, then the laid-out width, then the measured width, and
     * returns 0 when none of them is positive.
     */
    private int getAutoWidthValue() {
        int value;
        int width = getWidth();
        int minimumWidth = getSuggestedMinimumWidth();
        int measuredWidth = getMeasuredWidth();

        if (minimumWidth <= 0) {
            if (width > 0) {
                value = width;
            } else if (measuredWidth > 0) {
                value = measuredWidth;
            } else {
                value = 0;
            }
        } else {
            value = minimumWidth;
        }
        return value;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    public void resizeText(int w, CharSequence text) {
        // Keeps a margin of Utils.dpToPx(2f) pixels; empty text or no width left leaves the size
        // unchanged.
        w = (int) (w - Utils.dpToPx(2f, getContext()));
        if (text == null || text.length() == 0 || w <= 0) {
            return;
        }

        TextPaint textPaint = getPaint();
        Typeface tempTextPaintTypeFace = textPaint.getTypeface();
        // Bounds are measured with the default bold typeface; the original typeface is put back
        // after the loop.
        textPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        // Starting from the current size means repeated calls can only keep or shrink it. If the
        // text measures 320 px wide and w is 300, size drops one pixel per step until the width is
        // under 300 or size falls below 1.
        float size = textPaint.getTextSize();
        Rect bounds = new Rect();

        textPaint.setTextSize(size);
        textPaint.getTextBounds(text.toString(), 0, text.length(), bounds);
        while (bounds.width() >= w && size >= 1.0f) {
            size--;

            textPaint.setTextSize(size);
            textPaint.getTextBounds(text.toString(), 0, text.length(), bounds);
        }

        textPaint.setTextSize(size);
        textPaint.setTypeface(tempTextPaintTypeFace);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(text, type);
    }
}
