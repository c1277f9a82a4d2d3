/*
 * Runs a one-second decelerating scroll on the main looper. Each run turns elapsed time into a
 * total shift, passes only the change since the last run to onShiftTo, and reposts itself until
 * time runs out.
 */
package com.belderix.collages.utils.view.scroller;

import android.os.Handler;
import android.os.Looper;
import android.view.animation.DecelerateInterpolator;

public abstract class ScrollAnimation implements Runnable {

    private final float velocityYStart;

    private final float totalShift;

    private final long animationTime = 1000;

    private final Handler handler;

    private final DecelerateInterpolator interpolator = new DecelerateInterpolator();

    private float previousShift;

    private long startTime;

    private boolean isCanceled = false;

    public ScrollAnimation(float velocityYStart) {
        this.velocityYStart = velocityYStart;
        this.totalShift = velocityYStart * 1.0f;

        handler = new Handler(Looper.getMainLooper());
    }

    protected abstract void onAnimationEnd();

    protected abstract void onShiftTo(float shift);
    
    @Override
    public void run() {
        // cancel only sets this flag, so a run that is already posted still arrives and exits
        // here.
        if (isCanceled) {
            return;
        }

        long t = System.currentTimeMillis() - startTime;
        if (t >= animationTime) {
            // Sending the remainder makes all the deltas sum to totalShift.
            onShiftTo(totalShift - previousShift);

            cancel();
            onAnimationEnd();
            return;
        }

        // With the default DecelerateInterpolator, at t = 500 the fraction is 1 - 0.5² = 0.75, so
        // a velocity of 2000 gives a shift of 1500.
        float interpolation = interpolator.getInterpolation((float) t / (float) animationTime);
        float shift = interpolation * totalShift;
        onShiftTo(shift - previousShift);

        previousShift = shift;

        handler.postDelayed(this, 1);
    }

    public void start() {
        startTime = System.currentTimeMillis();
        handler.post(this);
    }

    public void cancel() {
        isCanceled = true;
    }
}
