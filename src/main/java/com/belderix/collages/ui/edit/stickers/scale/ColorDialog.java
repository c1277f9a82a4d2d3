/*
 * Shows a full-window dialog whose sliding drawer holds a color strip. Touching the strip samples
 * a pixel, sends it to the Listener as a fast preview and moves a pin swatch above the finger. The
 * apply button sends the last picked color through applayColor, and the cancel button sends the
 * start color. The palette button opens ColorPaletteDialog, which feeds the same preview path.
 * Back presses close the drawer, the drawer's close listener calls cancel, and onCancel restores
 * the start color unless a button already sent a result.
 */
package com.belderix.collages.ui.edit.stickers.scale;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belderix.collages.R;
import com.belderix.collages.utils.view.SlidingDrawerForColorPicker;
import com.belderix.collages.utils.view.ToastHintListener;

public class ColorDialog extends Dialog implements View.OnClickListener, View.OnTouchListener, DialogInterface.OnCancelListener {
    private View cancelView;
    private View applayView;
    private final View detailedColorPickerView;
    private View holderView;
    private ImageView colorView;
    private final SlidingDrawerForColorPicker slidingDrawerForEdit;
    private ImageView pinView;

    private Listener listener;
    /**
     * Last picked color, sent by the apply button. setStartColor, strip touches and palette picks
     * overwrite it.
     */
    private int color;
    /**
     * The color the cancel button and onCancel send back when setStartColor was never called.
     */
    private int startColor = 0xffffff;

    /**
     * onCancel re-sends startColor only while this is false: a back press or a closed drawer
     * restores it. The apply and cancel buttons set it true; the cancel button restores the color
     * itself.
     */
    private boolean isColorChoiced = false;

    /**
     * Touching outside does not cancel the dialog. The drawer animates open at once, and closing
     * it, whether by drag or by onBackPressed, cancels the dialog so onCancel runs.
     */
    public ColorDialog(Context context) {
        super(context, R.style.ColorDialog2);
        setCancelable(true);

        setCanceledOnTouchOutside(false);

        setContentView(R.layout.view_edit_color_picker);

        cancelView = findViewById(R.id.tool_cancel);
        applayView = findViewById(R.id.tool_applay);
        detailedColorPickerView = findViewById(R.id.detailedColorPicker);
        holderView = findViewById(R.id.holder);
        colorView = (ImageView) findViewById(R.id.border_color);
        pinView = (ImageView) findViewById(R.id.pin);

        slidingDrawerForEdit = (SlidingDrawerForColorPicker) findViewById(R.id.drawer);

        pinView.setVisibility(View.INVISIBLE);

        cancelView.setOnClickListener(this);
        applayView.setOnClickListener(this);

        detailedColorPickerView.setOnClickListener(this);
        colorView.setOnTouchListener(this);

        cancelView.setOnLongClickListener(new ToastHintListener());
        applayView.setOnLongClickListener(new ToastHintListener());
        detailedColorPickerView.setOnLongClickListener(new ToastHintListener());

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        try {
            // Removes the dim behind the dialog; a failure here is only logged, and setup
            // continues.
            getWindow().setDimAmount(0);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        setOnCancelListener(this);
        holderView.setOnTouchListener(new SimpleOnTouchListener(true));
        slidingDrawerForEdit.animateOpen();

        slidingDrawerForEdit.setOnDrawerCloseListener(new SlidingDrawerForColorPicker.OnDrawerCloseListener() {
            @Override
            public void onDrawerClosed() {
                try {
                    cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {

        // Back does not cancel directly: it closes the drawer, whose close listener then cancels.
        slidingDrawerForEdit.animateClose();
    }

    @Override
    public void onClick(View view) {
        if (cancelView == view) {
            isColorChoiced = true;
            applayColor(startColor);
            cancel();
        }
        if (applayView == view) {
            isColorChoiced = true;

            applayColor(color);
            cancel();
        }

        if (detailedColorPickerView == view) {
            // Palette picks reach the listener as fast updates and become the color that apply
            // sends.
            ColorPaletteDialog dialog = new ColorPaletteDialog(getContext()) {
                @Override
                protected void updateColor(int color) {
                    ColorDialog.this.color = color;
                    ColorDialog.this.applayColorFast(color);
                }
            };
            // The palette opens at the currently picked color, used as both its current and its
            // start value.
            dialog.setColor(color);
            dialog.setStartColor(color);
            dialog.show();

        }
    }


    /**
     * Both senders drop the value when no listener is set.
     */
    private void applayColor(int applayColor) {
        if (null != listener) {
            listener.applayColor(applayColor);
        }
    }

    private void applayColorFast(int applayColor) {
        if (null != listener) {
            listener.applayColorFast(applayColor);
        }
    }


    /**
     * Returns true for every event, so the strip keeps receiving the whole gesture. The pin hides
     * when the finger lifts or the gesture ends early.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        updateColor(view, motionEvent);
        if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL || motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE || motionEvent.getAction() == MotionEvent.ACTION_UP) {
            pinView.setVisibility(View.GONE);
        }
        return true;
    }

    private int getColorFromDrawablr(MotionEvent event) {
        int pixel = 0;
        try {
            Bitmap bitmap = ((BitmapDrawable) colorView.getDrawable()).getBitmap();

            Matrix imageMatrix = new Matrix(colorView.getImageMatrix());
            Matrix inverted = new Matrix();
            // With an identity image matrix, the mapping from the padded content rect to the
            // bitmap is built directly, so it already goes view to bitmap and is used as the
            // inverse as is. Otherwise the image matrix maps bitmap to view and is inverted.
            if (imageMatrix.isIdentity()) {
                imageMatrix.setRectToRect(
                        new RectF(
                                colorView.getPaddingLeft(),
                                colorView.getPaddingTop(),
                                colorView.getWidth() - colorView.getPaddingRight(),
                                colorView.getHeight() - colorView.getPaddingBottom()
                        ),
                        new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                        Matrix.ScaleToFit.FILL
                );
                inverted = new Matrix(imageMatrix);
            } else {

                imageMatrix.invert(inverted);
            }

            float[] pointxy = new float[]{event.getX(), event.getY()};
            inverted.mapPoints(pointxy);
            Rect bounds = new Rect(
                    colorView.getPaddingLeft(),
                    colorView.getPaddingTop(),
                    colorView.getWidth() - colorView.getPaddingRight(),
                    colorView.getHeight() - colorView.getPaddingBottom()
            );

            int x = (int) pointxy[0];
            // Only x comes from the touch. y is half the content height and serves only as the
            // bounds check in contains below; the pixel is always read from the bitmap's middle
            // row.
            int y = (bounds.bottom - bounds.top) / 2;


            // Keeps x inside the bitmap. With a bitmap 100 wide, right is 99, so x = -5 becomes 1
            // and x = 150 becomes 98.
            Rect icons = new Rect(0, 0, bitmap.getWidth() - 1, bitmap.getHeight());
            if (x < icons.left) {
                x = icons.left + 1;
            }
            if (x > icons.right) {
                x = icons.right - 1;
            }
            if (icons.contains(x, y)) {
                pixel = bitmap.getPixel(x, bitmap.getHeight() / 2);
                return pixel;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // Returns 0 on any exception or failed bounds check, and callers treat 0 as no color.
        return pixel;
    }

    private void updateColor(View view, MotionEvent event) {
        // Down and cancel events never pick a color. A move picks only while the drawer reports a
        // horizontal drag, so vertical drags of the drawer leave the color alone; an up event does
        // pick.
        if (event.getAction() == MotionEvent.ACTION_DOWN || (event.getAction() == MotionEvent.ACTION_MOVE && slidingDrawerForEdit.getStateDrag() != SlidingDrawerForColorPicker.StateDrag.horizontal) || event.getAction() == MotionEvent.ACTION_CANCEL) {
            return;
        }
        if (view == colorView) {
            int color = getColorFromDrawablr(event);
            // A sampled 0, which is fully transparent black, can never be chosen, because it
            // doubles as the failure value.
            if (color != 0) {
                this.color = color;
                applayColorFast(color);
                updatePin(event, color, colorView);
            }
        }
    }

    private void updatePin(MotionEvent event, int color, ImageView view) {

        try {
            RectF currentRect = new RectF(
                    colorView.getPaddingLeft(),
                    colorView.getPaddingTop(),
                    colorView.getWidth() - colorView.getPaddingRight(),
                    colorView.getHeight() - colorView.getPaddingBottom()
            );
            Matrix matrix = view.getImageMatrix();
            matrix.mapRect(currentRect);
            pinView.setImageDrawable(new ColorDrawable(color));
            // Below Honeycomb the pin stays hidden but is still positioned.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                pinView.setVisibility(View.VISIBLE);
            }
            int[] xy = new int[2];
            view.getLocationInWindow(xy);
            // Adds the tops of the strip, its parent and its grandparent to get the strip's top in
            // the pin's layout. The cast requires the parent to be a LinearLayout.
            int colorPickerTop = view.getTop() + ((LinearLayout) view.getParent()).getTop() + ((View) view.getParent().getParent()).getTop();


            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) pinView.getLayoutParams();
            // Puts the pin's bottom edge at the mapped content top, so the pin sits just above the
            // strip.
            lp.topMargin = colorPickerTop - pinView.getHeight() + (int) currentRect.top;
            float x = event.getX();
            if (x < currentRect.left) {
                x = currentRect.left;
            }
            if (x > currentRect.right) {
                x = currentRect.right;
            }
            // x is clamped to the content rect, and the pin is centered on it, offset by the
            // strip's x position in the window.
            lp.leftMargin = (int) (xy[0] - pinView.getWidth() / 2 + x);
            pinView.setLayoutParams(lp);

            pinView.invalidate();
            ((FrameLayout) pinView.getParent()).invalidate();
        } catch (Throwable t) {
            t.printStackTrace();
        }

    }

    public interface Listener {

        public void applayColor(int color);

        public void applayColorFast(int color);


    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Also resets the picked color, so apply with no touch sends the start color back, and a call
     * after a touch discards that pick.
     */
    public void setStartColor(int color) {
        startColor = color;
        this.color = color;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (!isColorChoiced) {
            applayColor(startColor);
        }
    }
}
