/*
 * A modal color picker over an HSV model: the palette view maps touch x to hue and y to
 * saturation, the gradient strip maps x to brightness, and all three values live in the shared
 * hsvColor array. Each touch rewrites hsvColor, then redraws the gradient, the pins and the
 * swatch, and passes the color to the overridable updateColor(int) hook. Touches go through a
 * shared HoldInListener, so inside a scrolling parent a drag scrolls unless the user first holds
 * or drags sideways. Apply keeps the last color; the close button, back or any other cancel sends
 * startColor through the hook again.
 */
package com.belderix.collages.ui.edit.stickers.scale;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belderix.collages.R;
import com.belderix.collages.utils.view.LinearLayoutResized;

public class ColorPaletteDialog extends Dialog implements View.OnClickListener, View.OnTouchListener,
        LinearLayoutResized.OnLayoutListener_, DialogInterface.OnCancelListener {

    public static final int WHITE_COLOR = 0xFF000000;

    /**
     * Set by Apply just before close(), so the onCancel that cancel() triggers skips the revert;
     * show() clears it for the next showing.
     */
    private boolean isAcceptPressed = false;

    /**
     * Color that cancel and the close button restore; setColor and setStartColor replace it,
     * setColorFast does not.
     */
    private int startColor = Color.WHITE;
    /**
     * Current color as hue 0..360, saturation 0..1 and value 0..1; touch handlers and setters
     * write it, and every update method reads it.
     */
    private float[] hsvColor = new float[3];

    private final View closeView;
    private final View applayView;
    private final ImageView selectedColorView;
    private final FrameLayout paletteView;
    private final ColorPinView pinView;
    private final ImageView gradientView;
    private final ImageView gradientPinView;
    private final LinearLayoutResized baseLayoutView;

    private HoldInListener paletteHoldIn = new HoldInListener() {
        // Walks up two parents from the palette to reach the scroll view; when content overflows
        // it applies the flag, otherwise it leaves interception on, which ScrollViewCustom ignores
        // anyway while everything fits.
        private void setScrollIntercept(boolean isIntercept) {
            if (paletteView == null) return;
            if (paletteView.getParent() == null) return;
            ViewParent parent = paletteView.getParent().getParent();

            if (parent instanceof ScrollViewCustom) {
                ScrollViewCustom scrollView = (ScrollViewCustom) parent;
                if (!scrollView.isAllContentFitsIn())
                    scrollView.setIntercept(isIntercept);
                else
                    scrollView.setIntercept(true);
            }
        }

        @Override
        protected void onHoldIn(View v, PointF point, PointF downPoint) {
            // When all content fits, onTouch already handles every DOWN, MOVE and UP, so the hold
            // only matters inside a scrollable parent; there it stops the scroll view taking the
            // drag and applies the color at the current point.
            if (!isAllContentFitsIn()) {
                setScrollIntercept(false);
                if (point != null) {
                    int x = (int) point.x;
                    int y = (int) point.y;
                    if (paletteView == v) {
                        onTouchPalette(x, y);
                    }
                    if (gradientView == v) {
                        onTouchGradient(x, y);
                    }
                }
            }
        }

        @Override
        protected void onHoldOut(View v, PointF point) {
            // Hands the gesture back to the scroll view once the finger lifts or the gesture is
            // cancelled.
            setScrollIntercept(true);
        }

    };

    public ColorPaletteDialog(Context context) {

        super(context, R.style.ColorDialog);

        setCancelable(true);

        setContentView(R.layout.view_edit_color_picker_palette);

        closeView = findViewById(R.id.close);
        applayView = findViewById(R.id.applay);
        selectedColorView = (ImageView) findViewById(R.id.selectedColor);
        paletteView = (FrameLayout) findViewById(R.id.palette);
        pinView = (ColorPinView) findViewById(R.id.pin);
        gradientView = (ImageView) findViewById(R.id.gradient);
        gradientPinView = (ImageView) findViewById(R.id.pin_dark);
        baseLayoutView = (LinearLayoutResized) findViewById(R.id.baseLayout);

        closeView.setOnClickListener(this);
        applayView.setOnClickListener(this);
        paletteView.setOnTouchListener(this);
        gradientView.setOnTouchListener(this);
        baseLayoutView.setOnLayoutListenerPost(this);
        setOnCancelListener(this);

    }

    private void close() {
        try {
            // cancel() fires onCancel, so this path reverts to startColor unless Apply set
            // isAcceptPressed first.
            cancel();
        } catch (Throwable o_O) {
            o_O.printStackTrace();
        }
    }

    private boolean isAllContentFitsIn() {
        if (paletteView != null) {
            ViewParent parent = paletteView.getParent().getParent();
            if (parent instanceof ScrollViewCustom) {
                return ((ScrollViewCustom) parent).isAllContentFitsIn();
            }
        }
        return false;
    }

    private void onTouchGradient(int x, int y) {
        // Brightness falls from left to right: on a 200 px strip, x 50 gives value 0.75, and x 250
        // gives -0.25, which is clamped to 0.
        float relativeX = 1.0F * x / gradientView.getWidth();
        hsvColor[2] = 1.0F - relativeX;
        if (hsvColor[2] > 1.0F)
            hsvColor[2] = 1.0F;
        if (hsvColor[2] < 0.0F)
            hsvColor[2] = 0.0F;

        // Swatch and pin are redrawn before the hook is called; parent and grandparent are asked
        // for layout so the new pin margin takes effect.
        updateSelectedColorView();
        updateGradientPinView();
        ((ViewGroup) paletteView.getParent()).requestLayout();
        ((ViewGroup) paletteView.getParent().getParent()).requestLayout();
        updateColor();
    }

    private void onTouchPalette(int x, int y) {
        float relativeX = 1.0f * x / paletteView.getWidth();
        float relativeY = 1.0f * y / paletteView.getHeight();
        // Top edge is full saturation and bottom edge zero; on a 360 px wide palette, x 90 gives
        // hue 90.
        hsvColor[0] = relativeX * 360.0F;
        hsvColor[1] = 1.0F - relativeY;
        // The gradient is rebuilt first because both its ends depend on the new hue and
        // saturation.
        updateGradientView();
        updatePinView(x, y);
        updateSelectedColorView();
        updateColor();
    }

    private void updateColor() {
        int color = Color.HSVToColor(hsvColor);
        // opaque white is reported as fully transparent white
        int result = (color == Color.WHITE) ? 0x00FFFFFF : color;
        updateColor(result);
    }

    private void updateGradientPinView() {
        // Worked: a 200 px strip, value 0.75, a 20 px pin and a strip margin of 10 give 200 * 0.25
        // - 10 + 10 = 50 px, centering the pin over x 50 of the strip.
        float relativeX = 1.0F - hsvColor[2];

        FrameLayout.LayoutParams gradientLayoutParams = (FrameLayout.LayoutParams) gradientView
                .getLayoutParams();

        double leftMargin = (1.0 * gradientView.getWidth() * relativeX)
                - gradientPinView.getWidth() / 2 + gradientLayoutParams.leftMargin;

        ((FrameLayout.LayoutParams) gradientPinView.getLayoutParams()).leftMargin = (int) leftMargin;

        gradientPinView.invalidate();
        gradientPinView.getParent().requestLayout();
        ((ViewGroup) paletteView.getParent()).requestLayout();
        ((ViewGroup) paletteView.getParent().getParent()).requestLayout();
    }

    private void updateGradientView() {
        // Left end is the chosen hue and saturation at full brightness and right end is value 0,
        // matching the left-to-right mapping in onTouchGradient.
        int color1 = Color.HSVToColor(new float[]{hsvColor[0], hsvColor[1], 1.0F});
        int color2 = Color.HSVToColor(new float[]{hsvColor[0], hsvColor[1], 0.0F});

        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{color1, color2});

        gradientView.setImageDrawable(gradientDrawable);
    }

    /**
     * Inverse of onTouchPalette: on a 360-wide palette, hue 90 gives x 90. It needs the palette's
     * laid-out size, which is why onLayout_ runs it again, as it does updateGradientPinView.
     */
    private void updatePinView() {
        updatePinView(
                 (int) (paletteView.getWidth() * 1.0 * hsvColor[0] / 360.0),
                 (int) (paletteView.getHeight() * 1.0 * (1.0f - hsvColor[1])));
    }

    private void updatePinView(int x, int y) {

        // Clamps the point to the palette bounds, then offsets by half the pin size so the pin's
        // center sits on the point.
        x = (x < 0) ? 0 : x;
        x = (x > paletteView.getWidth()) ? paletteView.getWidth() : x;
        y = (y < 0) ? 0 : y;
        y = (y > paletteView.getHeight()) ? paletteView.getHeight() : y;

        // Pin fill ignores brightness so it shows the hue and saturation under it; setColor only
        // stores it, and the invalidate below redraws it.
        int pinColor = Color.HSVToColor(new float[]{hsvColor[0], hsvColor[1], 1.0F});
        pinView.setColor(pinColor);

        FrameLayout.LayoutParams pinViewLayout = (FrameLayout.LayoutParams) pinView.getLayoutParams();
        pinViewLayout.topMargin = y - pinView.getHeight() / 2;
        pinViewLayout.leftMargin = x - pinView.getWidth() / 2;
        pinView.invalidate();
        paletteView.requestLayout();
        ((ViewGroup) paletteView.getParent()).requestLayout();
        ((ViewGroup) paletteView.getParent().getParent()).requestLayout();
    }

    private void updateSelectedColorView() {
        // The swatch uses the full HSV value, brightness included, unlike the pin.
        selectedColorView.setImageDrawable(
                new ColorDrawable(Color.HSVToColor(hsvColor)));
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Runs for every cancel, including close(); after Apply the flag keeps the chosen color.
        if (!isAcceptPressed) {
            updateColor(startColor);
        }
    }

    @Override
    public void onClick(View v) {
        if (closeView == v) {
            // Reverts before closing; onCancel then sends startColor through the hook a second
            // time.
            updateColor(startColor);
            close();
        }
        if (applayView == v) {
            // Must be set before close(), since close() cancels and onCancel would otherwise
            // revert.
            isAcceptPressed = true;
            close();
        }
    }

    @Override
    public void onLayout_(boolean changed, int left, int top, int right, int bottom) {
        // The pin positions depend on the palette and gradient sizes, so they are recomputed only
        // when the bounds change.
        if (changed) {
            updatePinView();
            updateGradientPinView();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event != null) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            if (paletteView == v) {
                // Every event feeds the shared hold detector first, so its hold and slop state is
                // current for the checks below.
                paletteHoldIn.onTouch(v, event);
                
                // Scrollable parent and no hold yet: only a tap that stayed within the slop picks
                // a color, on UP, leaving vertical drags to the scroll view. Held, or all content
                // fits: DOWN, MOVE and UP all update the color live.
                if (!paletteHoldIn.isHoldIn() && !isAllContentFitsIn()) {
                    if (paletteHoldIn.isInTouchSlop() && (event.getAction() == MotionEvent.ACTION_UP)) {
                        onTouchPalette(x, y);
                    }
                } else {
                    if ((event.getAction() == MotionEvent.ACTION_DOWN)
                            || (event.getAction() == MotionEvent.ACTION_MOVE)
                            || (event.getAction() == MotionEvent.ACTION_UP)) {
                        onTouchPalette(x, y);
                    }
                }
            }
            if (gradientView == v) {
                // Same tap-or-hold rules as the palette, feeding the same detector, so one gesture
                // state serves both views.
                paletteHoldIn.onTouch(v, event);
                if (!paletteHoldIn.isHoldIn() && !isAllContentFitsIn()) {
                    if (paletteHoldIn.isInTouchSlop() && (event.getAction() == MotionEvent.ACTION_UP)) {
                        onTouchGradient(x, y);
                    }
                } else {
                    if ((event.getAction() == MotionEvent.ACTION_DOWN)
                            || (event.getAction() == MotionEvent.ACTION_MOVE)
                            || (event.getAction() == MotionEvent.ACTION_UP)) {
                        onTouchGradient(x, y);
                    }
                }
            }
        }
        // Consumes every event so the touched view keeps receiving the rest of the gesture.
        return true;
    }

    /**
     * Empty hook: the dialog sends every live color change and each revert to startColor here, so
     * a subclass overrides it to apply the color.
     */
    protected void updateColor(int color) {
    }

    public void setColor(int color) {

        // Black is shown and stored as white, so startColor becomes white as well.
        if (color == Color.BLACK) {
            color = Color.WHITE;
        }

        startColor = color;
        Color.colorToHSV(color, hsvColor);

        updateGradientView();
        updatePinView();
        updateSelectedColorView();
        updateGradientPinView();

    }

    /**
     * Same as setColor but leaves startColor alone, so a cancel still reverts to the color
     * recorded earlier.
     */
    public void setColorFast(int color) {

        if (color == Color.BLACK) {
            color = Color.WHITE;
        }

        Color.colorToHSV(color, hsvColor);

        updateGradientView();
        updatePinView();
        updateSelectedColorView();
        updateGradientPinView();
    }

    /**
     * Changes only the revert target; the displayed color stays as it is.
     */
    public void setStartColor(int color) {
        this.startColor = color;
    }

    @Override
    public void show() {
        // Cleared on each showing so an earlier Apply does not stop this session's cancel from
        // reverting.
        isAcceptPressed = false;
        try {
            super.show();
        } catch (Throwable o_O) {
            o_O.printStackTrace();
        }
    }
}
