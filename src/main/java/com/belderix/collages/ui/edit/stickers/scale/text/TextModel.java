/*
 * Plain settings holder with defaults: empty text and font, white text, black border colour, no
 * border and no widening. Gson reads and writes it by field name, so renaming a field changes the
 * JSON and stored render data stops matching.
 */
package com.belderix.collages.ui.edit.stickers.scale.text;

import android.graphics.Color;

/**
 * Text sticker settings, sent between the screens and stored in the render data as Gson JSON.
 * font is the asset path ("fonts_edit/..."); empty means the default typeface. The percents run
 * from 0 to 1.
 */
public class TextModel {
    /**
     * Split on "\n" into the sticker's lines.
     */
    private String text = "";
    private String font = "";
    private int color = Color.WHITE;
    private int borderColor = Color.BLACK;
    /**
     * 0 draws no border on the sticker or in the field; 1 gives a stroke a fifth of the text size.
     */
    private float borderPercent = 0;
    /**
     * Added to 1 as the text width scale, so 1 doubles the glyph width.
     */
    private float scalePercent = 0;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getFont() {
        return font;
    }

    public void setFont(String font) {
        this.font = font;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    public float getBorderPercent() {
        return borderPercent;
    }

    public void setBorderPercent(float borderPercent) {
        this.borderPercent = borderPercent;
    }

    public float getScalePercent() {
        return scalePercent;
    }

    public void setScalePercent(float scalePercent) {
        this.scalePercent = scalePercent;
    }
}
