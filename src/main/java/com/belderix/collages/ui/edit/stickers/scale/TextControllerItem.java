/*
 * Builds the text's look from a TextModel. The constructor sets the paint (size, width scale,
 * font), splits the text into lines, measures the widest one and sets rect to the text block plus
 * room for the stroke. drawItem puts each line centred across rect, with a stroke pass and then a
 * fill pass. The colour lives in the model, so getColor and setColor go through it. The name is
 * null, as there is no file behind it.
 */
package com.belderix.collages.ui.edit.stickers.scale;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.belderix.collages.ui.edit.stickers.scale.text.TextModel;
import com.google.gson.Gson;

/**
 * Text sticker: the model's lines, centred, at a fixed size in own coordinates (the matrix scales
 * them), stroked with the border colour under the text colour. The colour is the model's.
 */
public class TextControllerItem extends ControllerItem {
    /**
     * Own-coordinate size only; addItem scales the longer side of rect to a part of the view
     * width.
     */
    private static final float TEXT_SIZE = 100;

    private TextModel textModel;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String[] lines;
    private float padding;

    public TextControllerItem(TextModel textModel, Context context, ImageViewRotate view) {
        super(null, context, view);
        this.textModel = textModel;
        paint.setTextSize(TEXT_SIZE);
        // scalePercent 0 to 1 widens the glyphs from 1x to 2x; 0.5 gives 1.5.
        paint.setTextScaleX(1f + textModel.getScalePercent());
        paint.setStrokeJoin(Paint.Join.ROUND);
        if (!TextUtils.isEmpty(textModel.getFont())) {
            paint.setTypeface(Typeface.createFromAsset(context.getAssets(), textModel.getFont()));
        }
        // String.split drops trailing empty strings, so blank lines at the end of the text take no
        // height.
        lines = textModel.getText().split("\n");
        float width = 0;
        for (String line : lines) {
            width = Math.max(width, paint.measureText(line));
        }
        // the stroke reaches half its width past the glyphs
        padding = getBorderWidth(textModel, TEXT_SIZE) / 2;
        // With borderPercent 0.5 the stroke is 100 * 0.5 / 5 = 10, so padding is 5, and a widest
        // line of 500 gives a rect 510 wide and lines * font spacing + 10 high.
        rect.set(0, 0, width + 2 * padding, lines.length * paint.getFontSpacing() + 2 * padding);
    }

    /**
     * Stroke width of the text border: a fifth of the text size at 100%.
     */
    public static float getBorderWidth(TextModel model, float textSize) {
        // E.g. text size 100 and borderPercent 0.5 give 10; the field on the text screen uses the
        // same rule with its own size.
        return textSize * model.getBorderPercent() / 5;
    }

    @Override
    protected void drawItem(Canvas canvas) {
        // ascent is negative, so subtracting it puts the top of line i at padding + i * spacing.
        float ascent = paint.getFontMetrics().ascent;
        for (int i = 0; i < lines.length; i++) {
            // Each line is centred on its own within the widest line's width.
            float x = (rect.width() - paint.measureText(lines[i])) / 2;
            float y = padding + i * paint.getFontSpacing() - ascent;
            if (textModel.getBorderPercent() > 0) {
                // The stroke is drawn first, so the fill covers its inner half and only the outer
                // half shows as a border.
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(getBorderWidth(textModel, TEXT_SIZE));
                paint.setColor(textModel.getBorderColor());
                canvas.drawText(lines[i], x, y, paint);
            }
            // Reset for every line, because the stroke pass left the paint set to STROKE.
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(textModel.getColor());
            canvas.drawText(lines[i], x, y, paint);
        }
    }

    @Override
    public ControllerItem copy() {
        // a model of its own, so a colour change on one copy leaves the other
        TextModel model = new Gson().fromJson(new Gson().toJson(textModel), TextModel.class);
        return new TextControllerItem(model, context, view);
    }

    @Override
    public int getColor() {
        return textModel.getColor();
    }

    @Override
    public void setColor(int color) {
        // The model is updated first, so the repaint the base class asks for uses the new colour.
        textModel.setColor(color);
        super.setColor(color);
    }

    public TextModel getTextModel() {
        return textModel;
    }
}
