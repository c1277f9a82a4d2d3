/*
 * Moves children only by translation and alpha, so every child stays centered and layout never
 * reruns. switchState flips the state at once and marks the layout busy until the last child's
 * animation ends. Callers can read isAnimating to ignore taps meanwhile.
 */
package com.belderix.collages.ui.edit.opengl;

import android.animation.Animator;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;

import com.belderix.collages.ui.edit.animations.SimpleAnimationListener;

/**
 * Holds the items of PathMenu. Collapsed, they sit hidden in the middle; expanded, they stand on a
 * circle around it, the first at the top and the rest clockwise.
 */
public class ArcLayout extends FrameLayout {
    private static final int DURATION = 200;
    /**
     * Distance in pixels from the center to each expanded item.
     */
    private int radius;
    private boolean isExpanded = false;
    private boolean isAnimating = false;

    public ArcLayout(Context context, int radius) {
        super(context);
        this.radius = radius;
        // Starts hidden because items start collapsed.
        setVisibility(INVISIBLE);
    }

    public void addItem(View item, int size) {
        // Items start transparent at the center, matching the collapsed state.
        item.setAlpha(0);
        addView(item, new LayoutParams(size, size, Gravity.CENTER));
    }

    public boolean isAnimating() {
        return isAnimating;
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    /**
     * Moves the items out to the circle or back to the middle. The layout is hidden once they are
     * back, so hidden items take no clicks.
     */
    public void switchState() {
        isExpanded = !isExpanded;
        isAnimating = true;
        setVisibility(VISIBLE);
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            // Example: four items get -90, 0, 90 and 180 degrees, which puts them at top, right,
            // bottom and left. Screen y grows downward, so rising angles turn clockwise.
            double angle = -Math.PI / 2 + 2 * Math.PI * i / count;
            ViewPropertyAnimator animator = getChildAt(i).animate().setDuration(DURATION)
                    .translationX(isExpanded ? (float) (radius * Math.cos(angle)) : 0)
                    .translationY(isExpanded ? (float) (radius * Math.sin(angle)) : 0)
                    .alpha(isExpanded ? 1 : 0)
                    .setListener(null);
            // All children share one duration, so the last child's end marks the whole switch as
            // finished.
            if (i == count - 1) {
                animator.setListener(new SimpleAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        isAnimating = false;
                        if (!isExpanded) {
                            setVisibility(INVISIBLE);
                        }
                    }
                });
            }
        }
    }
}
