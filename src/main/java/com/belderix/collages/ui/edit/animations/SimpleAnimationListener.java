/*
 * Adapter that implements every Animator.AnimatorListener callback as a no-op, so an anonymous
 * subclass overrides only the event it needs, as ArcLayout does with onAnimationEnd.
 */
package com.belderix.collages.ui.edit.animations;

import android.animation.Animator;

/**
 * Animator listener with empty methods; subclasses override the ones they need.
 */
public class SimpleAnimationListener implements Animator.AnimatorListener {
    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {

    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
