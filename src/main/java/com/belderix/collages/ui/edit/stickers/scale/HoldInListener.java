/*
 * Classifies a touch gesture as a hold: the press either stays within a 6 dp slop for 250 ms or
 * leaves the slop mostly sideways, and either case sets isHoldIn and calls onHoldIn. A mostly
 * vertical move beyond the slop cancels the timer without a hold. Up, cancel or outside ends the
 * gesture and calls onHoldOut. Subclasses supply the two callbacks, and callers read isHoldIn and
 * isInTouchSlop after each event.
 */
package com.belderix.collages.ui.edit.stickers.scale;

import android.graphics.PointF;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.belderix.collages.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public abstract class HoldInListener implements View.OnTouchListener {

	private static final long HOLD_IN_DELAY = 250;
	private static final int TOUCH_SLOP_DP = 6;

	private float touchSlop = 0;

	/**
	 * Created with no looper argument, so the timer runs on the thread that built this listener.
	 */
	private Handler handler = new Handler();

	private boolean isHoldIn = false;
	private boolean isInTouchSlop = true;

	/**
	 * Reused objects: the callbacks receive these same instances, which later events overwrite.
	 */
	private PointF lastPoint = new PointF(0, 0);
	private PointF downPoint = new PointF(0, 0);

	private Runnable holdInAction = new Runnable() {
		@Override
		public void run() {

			isHoldIn = true;
			// Uses the latest view and point, not those of the down event, so a delayed hold
			// reports where the finger is now.
			onHoldIn(lastView, lastPoint, downPoint);
		}

	};

	private View	lastView;

	/**
	 * Depth-first hit test collecting the view and every descendant whose bounds contain the
	 * point, edges included, shifting the point into each child's parent coordinates on the way
	 * down.
	 */
	private static final List<View> getChildAtXY(View rootView, int x, int y) {

		List<View> list = new ArrayList<>();

		if (rootView != null) {
			if (rootView.getTop() <= y
					&& rootView.getBottom() >= y
					&& rootView.getLeft() <= x
					&& rootView.getRight() >= x) {
				list.add(rootView);
			}

			if (rootView instanceof ViewGroup) {
				ViewGroup root = (ViewGroup) rootView;
				int childCount = root.getChildCount();
				for (int k = 0; k < childCount; k++) {
					View child = root.getChildAt(k);
					List<View> subList = getChildAtXY(child, x - rootView.getLeft(),
							y - rootView.getTop());

					list.addAll(subList);
				}
			}
		}

		return list;
	}

	public boolean isHoldIn() {
		return isHoldIn;
	}

	public boolean isInTouchSlop() {
		return isInTouchSlop;
	}

	protected abstract void onHoldIn(View v, PointF point, PointF downPoint);

	protected abstract void onHoldOut(View v, PointF point);

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if ((v != null) && (touchSlop == 0)) {
			// Computed once, from the display density of the first non-null view.
			touchSlop = Utils.dpToPx(TOUCH_SLOP_DP, v.getContext());
		}

		if (event != null) {

			lastPoint.set(event.getX(), event.getY());
			lastView = v;

			if ((event.getAction() == MotionEvent.ACTION_DOWN)) {
				downPoint.x = event.getX();
				downPoint.y = event.getY();
				isHoldIn = false;
				isInTouchSlop = true;
				handler.removeCallbacks(holdInAction);
				handler.postDelayed(holdInAction, HOLD_IN_DELAY);
			}

			if ((event.getAction() == MotionEvent.ACTION_MOVE) && !isHoldIn) {

				float shiftX = Math.abs(downPoint.x - event.getX());
				float shiftY = Math.abs(downPoint.y - event.getY());
				// Worked at 1 px per dp: down at (100,100) then a move to (110,103) breaks the
				// slop sideways and holds at once; a move to (102,112) breaks it vertically, so no
				// hold unless a later move turns more sideways.
				if ((shiftX > touchSlop) || (shiftY > touchSlop)) {
					isInTouchSlop = false;
					handler.removeCallbacks(holdInAction);
					if (shiftX > shiftY) {
						holdInAction.run();
					}
				}
			}

			if ((event.getAction() == MotionEvent.ACTION_UP) || (event.getAction() ==
					MotionEvent.ACTION_CANCEL) || (event.getAction() == MotionEvent.ACTION_OUTSIDE)) {
				handler.removeCallbacks(holdInAction);
				isHoldIn = false;
				onHoldOut(lastView, lastPoint);
			}

		}

		return true;
	}

}
