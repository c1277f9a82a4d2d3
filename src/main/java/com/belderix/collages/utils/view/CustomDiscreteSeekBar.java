/*
 * Adds a 0-to-1 percent view of a DiscreteSeekBar's progress. While the bar is touched inside an
 * EditActivity, it hides that activity's shadow on down and shows it again on up, cancel or
 * outside.
 */
package com.belderix.collages.utils.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.belderix.collages.ui.edit.EditActivity;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

/**
 * DiscreteSeekBar with percent access that hides the edit shadow while touched
 */
public class CustomDiscreteSeekBar extends DiscreteSeekBar {

    public CustomDiscreteSeekBar(Context context) {
        super(context);
    }

    public CustomDiscreteSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomDiscreteSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public double getPercent() {
        // Maps progress linearly from min..max onto 0..1; for example, min 10, max 110 and
        // progress 60 give 0.5. With min equal to max and progress there, the double division
        // gives NaN.
        return (getProgress() * 1.0 - getMin()) * 1.0 / (getMax() - getMin());
    }

    public void setPercent(double percent) {
        // This is the inverse of getPercent, truncated. For example, min 10, max 110 and 0.255
        // give 35.5, stored as 35.
        setProgress((int) (getMin() + (getMax() - getMin()) * percent));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = super.onTouchEvent(event);

        // The shadow is toggled only when the superclass handled the event and the context is an
        // EditActivity.
        if (result) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (getContext() instanceof EditActivity) {
                    ((EditActivity) getContext()).hideShadow();
                }
            }
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL
                    || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                if (getContext() instanceof EditActivity) {
                    ((EditActivity) getContext()).showShadow();
                }
            }
        }

        return result;
    }
}
