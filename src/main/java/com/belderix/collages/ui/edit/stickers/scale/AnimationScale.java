/*
 * Turns a 250 ms Animation into multiplicative scale steps for onScale, whose running product
 * follows 1 − 2t from 1 down through 0 to −1.
 */
package com.belderix.collages.ui.edit.stickers.scale;

import android.view.animation.Animation;
import android.view.animation.Transformation;

public class AnimationScale extends Animation {
    private static final long DURATION = 250;

    {
        this.setDuration(DURATION);
    }

    private float scaleOld = 1f;

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {

        // At t = 0.25 the scale is 0.5, so from scaleOld 1 the step is 0.5. A frame landing
        // exactly on 0 yields step 1, which keeps scaleOld nonzero so later ratios stay defined.
        float scale = 1.0f - (interpolatedTime * 2.0f);
        float scaleDelta = 1;
        if (scaleOld != 0.0f) {
            scaleDelta = scale / scaleOld;
        }

        if (scaleOld * scaleDelta == 0.0f) {
            scaleDelta = 1;
        }

        scaleOld *= scaleDelta;
        onScale(scaleDelta);
    }

    @Override
    public void cancel() {
        super.cancel();
        applyTransformation(1.0f, null);
    }

    public void onScale(float scale) {

    }
}
