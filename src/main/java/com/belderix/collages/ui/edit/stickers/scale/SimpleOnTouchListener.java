/*
 * Touch listener that returns one fixed value for every event: false by default, leaving the event
 * unconsumed, or the value passed to the constructor.
 */
package com.belderix.collages.ui.edit.stickers.scale;

import android.view.MotionEvent;
import android.view.View;

public class SimpleOnTouchListener implements View.OnTouchListener {

	private boolean result = false;

	public SimpleOnTouchListener() {
	}

	public SimpleOnTouchListener(boolean result) {
		this.result = result;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return result;
	}

}
