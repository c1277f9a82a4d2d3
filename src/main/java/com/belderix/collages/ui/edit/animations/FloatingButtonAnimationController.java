/*
 * Swaps a floating action button and an actions panel that share a spot on screen. showPanel and
 * hidePanel check the panel's visibility first. On Lollipop and later they run a circular reveal
 * centred on the button; on older releases they only swap visibility. The two views are the only
 * state, and their positions are read fresh on each call.
 */
package com.belderix.collages.ui.edit.animations;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.os.Build;
import android.support.design.widget.FloatingActionButton;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewAnimationUtils;

public class FloatingButtonAnimationController {
	private View actionsPanel;
	private FloatingActionButton floatingActionButton;

	public FloatingButtonAnimationController(FloatingActionButton floatingActionButton, View actionsPanel) {
		this.floatingActionButton = floatingActionButton;
		this.actionsPanel = actionsPanel;
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void animationHideLollipop() {
		// Guard so the method returns before using Lollipop-only APIs if it is called on an older
		// release.
		if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			return;
		}

		// The button becomes visible only when its fade-in starts, after the 100 ms start delay
		// set below.
		final SimpleAnimationListener showListener = new SimpleAnimationListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				floatingActionButton.setVisibility(View.VISIBLE);
			}
		};
		// The panel stays VISIBLE until the shrink ends so the clipped circle can still be drawn.
		final SimpleAnimationListener fabHideListener = new SimpleAnimationListener() {
			@Override
			public void onAnimationEnd(Animator animator) {
				actionsPanel.setVisibility(View.GONE);
			}
		};

		DisplayMetrics displayMetrics = actionsPanel.getContext().getResources().getDisplayMetrics();
		actionsPanel.setVisibility(View.VISIBLE);
		int cxFab = floatingActionButton.getLeft() + floatingActionButton.getWidth()/2;
		// getLeft and getTop are relative to the parent. Subtracting the panel's top gives the
		// button centre's y in the panel's own coordinates, as the reveal needs, when both views
		// share a parent.
		int cyFab = floatingActionButton.getTop() + floatingActionButton.getHeight()/2 - actionsPanel.getTop();
		// The small circle is 36 dp in pixels, for example 72 px at density 2.
		float finalRadiusFab = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36, displayMetrics);
		float finalRadiusPanel = actionsPanel.getWidth();

		// Collapse the panel into the button's circle
		Animator anim = null;
		anim = ViewAnimationUtils.createCircularReveal(actionsPanel, cxFab, cyFab, finalRadiusPanel, finalRadiusFab);
		anim.setDuration(200);
		anim.addListener(fabHideListener);
		anim.start();

		// Elevation is 36 dp / 9 = 4 dp. The button then grows from zero over 100 ms after a 100
		// ms delay, so it appears while the 200 ms collapse finishes.
		floatingActionButton.setElevation(finalRadiusFab / 9);
		floatingActionButton.setScaleX(0);
		floatingActionButton.setScaleY(0);
		floatingActionButton.setTranslationY(0);
		floatingActionButton.setAlpha(0f);
		floatingActionButton.animate()
				.alpha(1f)
				.scaleX(1f)
				.scaleY(1f)
				.setDuration(100)
				.setStartDelay(100)
				.setListener(showListener).start();
	}

	private void animationHideOld() {
		actionsPanel.setVisibility(View.GONE);
		floatingActionButton.show();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void animationShowLollipop() {
		if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			return;
		}

		final SimpleAnimationListener fabHideListener = new SimpleAnimationListener() {
			@Override
			public void onAnimationEnd(Animator animator) {
				floatingActionButton.setVisibility(View.GONE);
			}
		};

		DisplayMetrics displayMetrics = actionsPanel.getContext().getResources().getDisplayMetrics();
		actionsPanel.setVisibility(View.VISIBLE);
		int cxFab = floatingActionButton.getLeft() + floatingActionButton.getWidth()/2;
		int cyFab = floatingActionButton.getTop() + floatingActionButton.getHeight()/2 - actionsPanel.getTop();
		float finalRadiusFab = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36, displayMetrics);
		float finalRadiusPanel = actionsPanel.getWidth();

		// Expand the panel out of the button's circle
		Animator anim = null;
		anim = ViewAnimationUtils.createCircularReveal(actionsPanel, cxFab, cyFab, finalRadiusFab, finalRadiusPanel);
		anim.setDuration(200);
		anim.addListener(fabHideListener);
		anim.start();

		// Resets what a hide animation left behind. The button is hidden at once, and the listener
		// hides it again when the reveal ends.
		floatingActionButton.setTranslationY(0);
		floatingActionButton.setAlpha(1f);
		floatingActionButton.setScaleX(1f);
		floatingActionButton.setScaleY(1f);
		floatingActionButton.setElevation(actionsPanel.getElevation());
		floatingActionButton.setVisibility(View.GONE);
	}

	private void animationShowOld() {
		actionsPanel.setVisibility(View.VISIBLE);
		floatingActionButton.hide();
	}

	/**
	 * Returns false with no change when the panel is GONE or INVISIBLE. Returns true once a hide
	 * has started.
	 */
	public boolean hidePanel() {
		if (actionsPanel.getVisibility() != View.VISIBLE) {
			return false;
		}
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			animationHideLollipop();
		} else {
			animationHideOld();
		}
		return true;
	}

	/**
	 * Returns false only when the panel is already VISIBLE, so an INVISIBLE panel is treated as
	 * hidden.
	 */
	public boolean showPanel() {
		if (actionsPanel.getVisibility() == View.VISIBLE) {
			return false;
		}
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			animationShowLollipop();
		} else {
			animationShowOld();
		}
		return true;
	}
}
