/*
 * A TextView that refits its text size to its width on every setText and after each layout change.
 * setText gets a width from getAutoWidthValue and calls resizeText before storing the text, and
 * onLayout re-sets the current text so a new size is fitted. initTextSize holds the first font
 * size seen, so each fit starts from it and text can grow back after shrinking.
 */
package com.belderix.collages.utils.view_import;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.belderix.collages.utils.Utils;

public class AutoResizeTextView extends TextView {

    /**
     * Stays -1 until resizeText first gets past its guards.
     */
    private float initTextSize = -1;

    public AutoResizeTextView(Context context) {
        this(context, null);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private int getAutoWidthValue() {
        // From Jelly Bean on, a positive minWidth or minimum width is used before the width
        // fallbacks below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            int value = getMinWidth();
            if (value > 0) {
                return value;
            }
            value = getMinimumWidth();
            if (value > 0) {
                return value;
            }
        }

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
        if (changed) {
            this.setText(this.getText());
        }
    }

    public void resizeText(int w, CharSequence text) {
        // Padding on both sides is taken off along with the Utils.dpToPx(2f) margin.
        w = (int) (w - Utils.dpToPx(2f, getContext())) - getPaddingLeft() - getPaddingRight();

        if (text == null || text.length() == 0 || w <= 0) {
            return;
        }

        TextPaint textPaint = getPaint();
        Typeface tempTextPaintTypeFace = textPaint.getTypeface();

        if (initTextSize <= 0) {
            initTextSize = textPaint.getTextSize();
        }

        float size = initTextSize;
        Rect bounds = new Rect();

        textPaint.setTextSize(size);
        textPaint.getTextBounds(text.toString(), 0, text.length(), bounds);
        // With initTextSize 40 and text wider than w at that size, the loop tries 39, 38 and so on
        // until the text fits or size drops below 1.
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
    public void setText(CharSequence text, BufferType type) {
        // Resizing first means the new text is stored already at its fitted size.
        resizeText(getAutoWidthValue(), text);
        super.setText(text, type);
    }
}
