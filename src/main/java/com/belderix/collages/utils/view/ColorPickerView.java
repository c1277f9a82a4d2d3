/*
 * Turns touches on a color-strip image into picked colors. Layout and drawing both recompute the
 * padded inner area, and the drawable is stretched into that area. A touch's x is mapped from that
 * area to a bitmap column. The pixel in the bitmap's top row is passed to the listener and then to
 * an optional ColorPin, which recolors itself and moves to the touch. Any exception while picking
 * is printed, and the touch is still consumed.
 */
package com.belderix.collages.utils.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * View with color picker, that can call back onColorSelected and locate the ColorPin
 */
public class ColorPickerView extends ImageView {

    private OnColorSelectedListener listener;
    /**
     * These hold the view bounds and the padded area inside them, as floats for mapping and as
     * ints for drawable bounds.
     */
    private RectF externalRect = new RectF();
    private RectF innerRect = new RectF();
    private Rect innerRectI = new Rect();
    private ColorPin colorPin;

    public ColorPickerView(Context context) {
        super(context);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The listener runs before the pin, and either may be unset.
     */
    private void onColorSelected(int color, MotionEvent evt) {
        if (listener != null) {
            listener.onColorSelected(color, evt);
        }
        if (colorPin != null) {
            colorPin.setColor(color);
            colorPin.receiveTouchEvent(evt, this);
        }
    }

    private void updateSize(int pWidth, int pHeight) {
        externalRect.set(0, 0, pWidth, pHeight);
        innerRect.set(getPaddingLeft(), getPaddingTop(),
                externalRect.width() - getPaddingRight(),
                externalRect.height() - getPaddingBottom());

        innerRectI.set((int) innerRect.left, (int) innerRect.top,
                (int) innerRect.right, (int) innerRect.bottom);
    }

    /**
     * Returns the live inner rectangle rather than a copy; ColorPin reads it to place itself.
     */
    public RectF getImageRect() {
        return innerRect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getDrawable() != null) {
            // Recomputes the inner area from the canvas size before each draw.
            updateSize(canvas.getWidth(), canvas.getHeight());
            getDrawable().setBounds(innerRectI);
            getDrawable().draw(canvas);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        updateSize(right - left, bottom - top);
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            if (event != null) {
                float x = event.getX();
                final int imgWidth = getDrawable().getIntrinsicWidth();
                // This is view pixels per bitmap column. For example, a 400 px inner area over a
                // 200 px image gives 2, so a touch 100 px right of the inner edge picks column 50.
                final float scaleWidth = innerRect.width() / imgWidth;

                x -= innerRect.left;
                x /= scaleWidth;

                // Clamps the column to 0..imgWidth-1, so touches in the padding still pick an edge
                // color.
                if (x < 0) {
                    x = 0;
                }
                if (x >= imgWidth) {
                    x = imgWidth - 1;
                }

                if (getDrawable() instanceof BitmapDrawable) {
                    // Only row 0 is read, so the color depends on x alone. A drawable that is not
                    // a BitmapDrawable picks nothing.
                    final int intColor = ((BitmapDrawable) getDrawable()).getBitmap().getPixel((int) x, 0);
                    onColorSelected(intColor, event);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Returns true for every event, even after an exception, so the view keeps receiving the
        // rest of the gesture.
        return true;
    }

    public void setColorPin(ColorPin colorPin) {
        this.colorPin = colorPin;
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnColorSelectedListener {
        void onColorSelected(int color, MotionEvent event);
    }
}
