/*
 * Plays a circular-reveal open animation for an activity launched from a given view, and sets a
 * close transition for it. The launcher calls addIntentData to store the view's centre in the
 * intent. The opened activity constructs RippleOpenAnimation with the view to animate, which
 * cancels the default window transition and, for a BaseActivity, registers a pause listener that
 * sets the close animation. start then waits until that view is attached to a window before
 * running the reveal. All of this is skipped unless both coordinate extras are present and the
 * device runs Lollipop or newer.
 */
package com.belderix.collages.ui.edit.stickers;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

import com.belderix.collages.R;
import com.belderix.collages.ui.base.BaseActivity;
import com.belderix.collages.utils.Utils;

public class RippleOpenAnimation {
    public static final String KEY_OPEN_ANIMATION_X = "KEY_OPEN_ANIMATION_X";
    public static final String KEY_OPEN_ANIMATION_Y = "KEY_OPEN_ANIMATION_Y";
    private Activity activity;
    private View animationView;

    public RippleOpenAnimation(View animationView, Activity activity) {
        this.animationView = animationView;
        this.activity = activity;
        // overridePendingTransition(0, 0) removes the system enter animation so only the reveal is
        // seen.
        if (isCustomOpenAnimation()) {
            activity.overridePendingTransition(0, 0);
            setCloseAnimation(activity);
        }
    }

    /**
     * Stores the centre of viewFrom in window coordinates, e.g. a 60x40 view at (100, 400) gives
     * (130, 420).
     */
    public static void addIntentData(Intent intent, View viewFrom) {
        int[] location = new int[2];
        viewFrom.getLocationInWindow(location);
        int x = location[0] + (viewFrom.getWidth() / 2);
        int y = location[1] + (viewFrom.getHeight() / 2);
        // The flag asks the system not to animate the launch, leaving the reveal as the only entry
        // effect.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra(KEY_OPEN_ANIMATION_X, x);
        intent.putExtra(KEY_OPEN_ANIMATION_Y, y);
    }

    private boolean isCustomOpenAnimation() {
        return isCustomOpenAnimation(activity);
    }

    public static boolean isCustomOpenAnimation(Activity activity) {
        // True only when the activity, its intent and its extras are all non-null, both keys are
        // present and the SDK is 21 or higher. For example, an intent carrying only the X extra
        // gives false.
        return (activity == null || activity.getIntent() == null || activity.getIntent().getExtras() == null || !activity.getIntent().getExtras().containsKey(KEY_OPEN_ANIMATION_X) || !activity.getIntent().getExtras().containsKey(KEY_OPEN_ANIMATION_Y) || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) ? false : true;
    }

    private void setCloseAnimation(Activity activity) {
        // Activities that are not a BaseActivity get no close animation. The listener runs on
        // every pause, not only on finish, and sets no enter animation and ripple_animation_down
        // as the exit animation.
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).addOnActivityPauseListener(new BaseActivity.OnActivityPauseListener() {
                public void onPause() {
                    RippleOpenAnimation.this.activity.overridePendingTransition(0, R.anim.ripple_animation_down);
                }
            });
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void startOpenAnimation() {
        if (isCustomOpenAnimation()) {
            this.animationView.setVisibility(View.VISIBLE);
            int rippleX = this.activity.getIntent().getExtras().getInt(KEY_OPEN_ANIMATION_X);
            int rippleY = this.activity.getIntent().getExtras().getInt(KEY_OPEN_ANIMATION_Y);
            Rect rect = Utils.getDisplaySize(this.activity);
            int statusBarHeight = Utils.getStatusBarHeight(this.activity);
            int navigationBarHeight = Utils.getNavigationBarHeight(this.activity);
            int bottomPanelHeight = (int) Utils.dpToPx(100.0f, this.activity);
            // translateY is the display height minus the status bar, the navigation bar and a 100
            // dp bottom panel. For example, with a 1920 px high rect, a 60 px status bar, a 120 px
            // navigation bar and 100 dp = 300 px, translateY = 1920 - 60 - 120 - 300 = 1440.
            int translateY = ((rect.height() - statusBarHeight) - navigationBarHeight) - bottomPanelHeight;
            // The reveal centre subtracts translateY and the status bar from the stored window y,
            // because the view starts translateY pixels below its resting place. The radius is the
            // diagonal of width by panel height: for 1080 and 300, sqrt(1166400 + 90000) ≈ 1120.
            Animator anim = ViewAnimationUtils.createCircularReveal(this.animationView, rippleX, rippleY - translateY - statusBarHeight, 0.0f, (int) Math.sqrt((rect.width() * rect.width()) + (bottomPanelHeight * bottomPanelHeight)));
            anim.setDuration(128);
            anim.start();
            // The slide starts 64 ms in and runs 186 ms, so it ends at 250 ms, while the reveal
            // and the 0.25 to 1 fade each last 128 ms.
            TranslateAnimation anim2 = new TranslateAnimation(0.0f, 0.0f, translateY, 0.0f);
            anim2.setStartOffset(64);
            anim2.setDuration(186);
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.25f, 1.0f);
            alphaAnimation.setDuration(128);
            AnimationSet set = new AnimationSet(true);
            set.addAnimation(alphaAnimation);
            set.addAnimation(anim2);
            this.animationView.setAnimation(set);
            set.start();
        }
    }

    /**
     * This must be called before the view is attached, because the reveal runs only from the
     * attach callback. The listener is never removed, so each new attach replays the reveal.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public void start() {
        if (isCustomOpenAnimation()) {
            this.activity.overridePendingTransition(0, 0);
            this.animationView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                public void onViewAttachedToWindow(View v) {
                    RippleOpenAnimation.this.startOpenAnimation();
                }

                public void onViewDetachedFromWindow(View v) {
                }
            });
        }
    }
}
