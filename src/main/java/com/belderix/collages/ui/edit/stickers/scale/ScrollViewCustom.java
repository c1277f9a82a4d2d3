/*
 * ScrollView whose interception can be switched off and which never intercepts while its content
 * fits, so child views keep touches they would otherwise lose to scrolling.
 */
package com.belderix.collages.ui.edit.stickers.scale;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ScrollViewCustom extends ScrollView {
	
	private boolean isIntercept = true;
	

	public ScrollViewCustom(Context context) {
		super(context);
	}
	
	public ScrollViewCustom(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ScrollViewCustom(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP) 
	public ScrollViewCustom(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public boolean isAllContentFitsIn() {
		// True only with exactly one child no taller than this view.
		if (getChildCount() == 1 && getChildAt(0).getHeight() <= getHeight()) {
			return true;
		}
		return false;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Falls back to normal ScrollView interception only when content overflows and
		// interception is enabled.
		return isAllContentFitsIn() || !isIntercept ? false : super.onInterceptTouchEvent(ev);
	}
	
	public void setIntercept(boolean isIntercept) {
		this.isIntercept = isIntercept;
	}
}
