/*
 * A DiscreteSeekBar that only adds conversion between progress and a 0-to-1 percent. It uses the
 * same linear mapping as the touch-aware variant but has no shadow handling.
 */
package com.belderix.collages.utils.view;

import android.content.Context;
import android.util.AttributeSet;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

/**
 * DiscreteSeekBar with percent access for Shadows
 */
public class CustomDiscreteSeekBarShadows extends DiscreteSeekBar {

    public CustomDiscreteSeekBarShadows(Context context) {
        super(context);
    }

    public CustomDiscreteSeekBarShadows(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomDiscreteSeekBarShadows(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public double getPercent() {
        return (getProgress() * 1.0 - getMin()) * 1.0 / (getMax() - getMin());
    }

    public void setPercent(double percent) {
        // Truncates min plus the scaled range; for example, 0.5 over 0..9 gives 4.5, stored as 4.
        setProgress((int) (getMin() + (getMax() - getMin()) * percent));
    }
}
