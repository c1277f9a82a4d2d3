/*
 * Shrinks a TextView's text size until the text's measured bounds fit inside the view's width.
 * Each setText first picks a width from the suggested minimum, current or measured width. It then
 * lowers the paint size one pixel at a time until the text fits, and only then passes the text to
 * TextView. A layout change re-applies the current text, so the size is fitted again for the new
 * width. Fitting starts from the current size, so the size only ever shrinks.
 */
package com.belderix.collages.utils.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.belderix.collages.utils.Utils;

/**
 * TextView that shrinks its text size until the text fits its width
 */
public class AutoResizeTextView extends TextView {

    public AutoResizeTextView(Context context) {
        this(context, null);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Uses the suggested minimum width when positive, else the current width, else the measured
     * width. It returns 0 when none of them is positive, and resizeText then leaves the size
     * alone.
     */
    private int getAutoWidthValue() {
        int widthOfView = getWidth();
        int minimumWidth = getSuggestedMinimumWidth();
        int measuredWidth = getMeasuredWidth();
        int finalWidth = 0;
        //use the minimum width
        if (minimumWidth > 0){
            finalWidth = minimumWidth;

        } else {
            //use the current width
            if (widthOfView > 0) {
                finalWidth = widthOfView;
            } else {
                //use the measured width
                if (measuredWidth > 0) {
                    finalWidth = measuredWidth;
                }
            }
        }

        return finalWidth;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Setting the same text again routes it back through setText, which re-fits it to the new
        // bounds.
        if (changed) {
            this.setText(this.getText());
        }
    }

    public void resizeText(int width, CharSequence newText) {
        // Leaves a 2 dp margin inside the given width. The return below also covers null or empty
        // text.
        int widthLimit = (int)(width - Utils.dpToPx(2, getContext()));
        if (newText == null || newText.length() == 0 || widthLimit <= 0) {
            return;
        }
        TextPaint textPaint = getPaint();
        Typeface standardTypeFace = textPaint.getTypeface();
        float textSize = textPaint.getTextSize();
        Rect bounds = new Rect();
        textPaint.setTextSize(textSize);
        textPaint.getTextBounds(newText.toString(),0,newText.length(),bounds);
        // Each pass drops one pixel and measures again until the text is narrower than the limit.
        // If even 1 px text is too wide, the size can end between 0 and 1.
        while (bounds.width() >= widthLimit && textSize >= 1) {
            textSize += -1;
            textPaint.setTextSize(textSize);
            textPaint.getTextBounds(newText.toString(),0,newText.length(),bounds);
        }
        textPaint.setTextSize(textSize);
        textPaint.setTypeface(standardTypeFace);
        // Applies the final size to the view in raw pixels, matching the unit used to measure it.
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Resizing runs before the text is stored, so TextView lays out the new text at the fitted
        // size.
        resizeText(getAutoWidthValue(), text);
        super.setText(text, type);
    }
}
