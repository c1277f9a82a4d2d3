/*
 * A CustomSeekBar that, when its superclass handles a touch, hides the EditActivity shadow on down
 * and shows it again on up, cancel or outside.
 */
package com.belderix.collages.utils.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.belderix.collages.ui.edit.EditActivity;

/**
 * CustomSeekBar that hides the edit shadow while touched
 */
public class CustomSeekBarShadow extends CustomSeekBar {

    public CustomSeekBarShadow(Context context) {
        super(context);
    }

    public CustomSeekBarShadow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSeekBarShadow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean res = super.onTouchEvent(event);
        // There is no instanceof check here, so the context must be an EditActivity, or the cast
        // throws a ClassCastException.
        if (res) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                ((EditActivity) getContext()).hideShadow();
            }
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL
                    || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                ((EditActivity) getContext()).showShadow();
            }
        }
        return res;
    }


}
