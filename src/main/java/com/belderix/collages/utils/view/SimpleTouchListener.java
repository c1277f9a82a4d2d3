/*
 * Touch listener that answers every event with the fixed value from its constructor, so true
 * consumes all touches and false passes them on.
 */
package com.belderix.collages.utils.view;

import android.view.MotionEvent;
import android.view.View;

public class SimpleTouchListener implements View.OnTouchListener {

    private boolean defaultValue = false;

    public SimpleTouchListener(boolean defaultValue){
        this.defaultValue = defaultValue;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {



        return defaultValue;
    }
}
