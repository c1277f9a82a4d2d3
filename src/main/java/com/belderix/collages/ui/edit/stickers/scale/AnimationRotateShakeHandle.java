/*
 * Drives a rotating shake by polling wall-clock time on a Handler and passing each frame's change
 * in angle to onRotate, which subclasses override to apply it. start records the time and runs the
 * runnable, which reposts itself until normalized time reaches 1. cancel jumps straight to the end
 * frame. Because angleOld carries over from frame to frame, the deltas add up to the current sine
 * angle.
 */
package com.belderix.collages.ui.edit.stickers.scale;

import android.os.Handler;
import android.view.animation.Transformation;

/**
 * Sine shake: 3 cycles over 375 ms with the given amplitude in degrees. onRotate receives
 * per-frame angle deltas.
 */
public class AnimationRotateShakeHandle {
    private static final long DURATION = 375;
    private static final float REPEAT_COUNT = 3.0f;

    private double amplitude;
    private double angleOld = 0;

    public AnimationRotateShakeHandle() {
        this(2.0);
    }

    public AnimationRotateShakeHandle(double amplitude) {
        this.amplitude = amplitude;
    }

    private long startTime = 0;

    public void start() {
        startTime = System.currentTimeMillis();
        isCancel = false;
        runnable.run();
    }

    private Runnable runnable = new Runnable() {


        @Override
        public void run() {
            // Elapsed time as a fraction of DURATION, clamped to 1. At 1 the final frame runs and
            // nothing is reposted.
            double time = (System.currentTimeMillis() - startTime) * 1.0d / DURATION;
            if (time >= 1.0f) {
                time = 1.0f;
                isCancel = true;
            }
            applyTransformation(time, null);
            // new Handler() binds to the calling thread's Looper, so start must be called on a
            // thread that has one, such as the main thread.
            if (!isCancel) new Handler().postDelayed(this, 1);
        }
    };

    protected void applyTransformation(double interpolatedTime, Transformation t) {

        try {
            // With the default amplitude 2: at time 1/12 the angle is sin(π/2)·2 = 2, so from rest
            // the delta is +2. At time 1 the angle is sin(6π), about 0, which brings the total
            // back near the start.
            double angle = Math.sin(2 * interpolatedTime * Math.PI * REPEAT_COUNT) * amplitude;

            double delta = angle - angleOld;
            angleOld = angle;
            onRotate(delta);
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    private boolean isCancel = false;

    public void cancel() {
        isCancel = true;
        applyTransformation(1.0f, null);
    }

    protected void onRotate(double delta) {
    }


}
