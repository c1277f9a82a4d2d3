/*
 * Extends AutoResizeEditTextView and keeps the size it was made with as the largest size, so each
 * resize starts from there. setModel applies the model's colour and width scale as the sticker
 * does. onDraw draws the model's border by running the text layout once with a stroke paint, then
 * lets TextView draw the text over it. The border width follows the same rule as the sticker,
 * taken from the current text size, so the preview keeps its proportions.
 */
package com.belderix.collages.ui.edit.stickers.scale.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.belderix.collages.ui.edit.stickers.scale.TextControllerItem;
import com.belderix.collages.utils.view_import.AutoResizeEditTextView;

/**
 * Text field of the text sticker screen. The text size shrinks to fit the minimum width, and the
 * model's border is drawn as a stroke under the text.
 */
public class EditTextCustom extends AutoResizeEditTextView {
    private TextModel model;
    private float maxTextSize;

    public EditTextCustom(Context context) {
        super(context);
        init();
    }

    public EditTextCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EditTextCustom(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Read in the constructor, before any shrinking, from the size set in layout attributes or
        // the default.
        maxTextSize = getTextSize();
    }

    /**
     * Starts again from the size the field was made with, so shorter text grows back.
     */
    public void resizeText(CharSequence text) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, maxTextSize);
        // The width to fit is the minimum width less the compound paddings; the superclass's
        // two-argument resizeText does the fitting.
        resizeText(getMinimumWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight(), text);
    }

    public void setModel(TextModel model) {
        this.model = model;
        setTextColor(model.getColor());
        // The same 1 + scalePercent width as the sticker.
        setTextScaleX(1f + model.getScalePercent());
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (model != null && model.getBorderPercent() > 0 && getLayout() != null) {
            // The layout shares the field's paint, so the stroke pass runs on it and then puts
            // the fill style back for the text itself.
            TextPaint paint = getPaint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            // Taken from the current, possibly shrunk, size: size 60 and borderPercent 0.5 give 6.
            paint.setStrokeWidth(TextControllerItem.getBorderWidth(model, getTextSize()));
            paint.setColor(model.getBorderColor());
            canvas.save();
            // The same offset TextView draws its layout at, so the stroke lines up under the
            // glyphs.
            canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
            getLayout().draw(canvas);
            canvas.restore();
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(0);
        }
        // super.onDraw then draws the text over the stroke.
        super.onDraw(canvas);
    }
}
