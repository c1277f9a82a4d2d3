/*
 * ImagePathMargin variant that is display-only: onTouchEvent always reports the event unhandled
 * and dispatchTouch does nothing.
 */
package com.belderix.collages.ui.home.autocollage;

import android.content.Context;
import android.view.MotionEvent;

import com.belderix.collages.managers.scene.types.ImagePathMargin;

public class ImagePathMarginNoTouches extends ImagePathMargin {

    public ImagePathMarginNoTouches(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public void dispatchTouch(MotionEvent event) {
    }
}
