/*
 * Drives time-based animations: start() records the start time, and each onDraw turns the elapsed
 * time into a fraction of delay, passes it through the interpolator and calls transform. Once the
 * fraction reaches 1, or onCancel was called, it applies transform(1) and notifies the finish
 * listener.
 */
package com.belderix.collages.ui.edit.opengl.scene;

import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

public class GlAnimation {
    public interface OnFinishListener {
        void onFinish();
    }



    private OnFinishListener onFinishListener;
    private Interpolator interpolator = new LinearInterpolator();

    private long start = 0;
    /**
     * Duration in milliseconds, the same unit as System.currentTimeMillis.
     */
    private long delay = 250;
    private boolean isCancel = false;

    protected void transform(float value) {

    }

    public void onCancel() {
        isCancel = true;
    }

    public void onDraw() {
        // A zero start means start() was never called, so nothing happens. After the end, every
        // later call repeats transform(1) and onFinish, so owners stop calling onDraw once
        // notified.
        if (start != 0) {
            if (isCancel) {
                transform(1);
                onFinish();
            } else {
                // For example, with delay 250 and 100 ms elapsed, value is 0.4 before
                // interpolation.
                float value = 1f * (System.currentTimeMillis() - start) / delay;
                if (value >= 1) {
                    transform(1);
                    onFinish();
                } else {
                    value = interpolator.getInterpolation(value);
                    transform(value);
                }
            }
        }
    }

    protected void onFinish() {
        if (onFinishListener != null) onFinishListener.onFinish();
    }

    public void setDelay(long delay) {
        this.delay = delay;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void setOnFinishListener(OnFinishListener onFinishListener) {
        this.onFinishListener = onFinishListener;
    }

    public void start() {
        this.start = System.currentTimeMillis();
    }

}
