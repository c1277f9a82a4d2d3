/*
 * Seek bar listener with empty callbacks that reports each progress change as a fraction of max,
 * for subclasses to override.
 */
package com.belderix.collages.utils.view;

import android.widget.SeekBar;

public class SimpleSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Float division: progress 25 of max 100 gives 0.25.
        onPercentChanged(seekBar, progress * 1f/ seekBar.getMax());
    }

    public void onPercentChanged(SeekBar seekBar,float percent) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
