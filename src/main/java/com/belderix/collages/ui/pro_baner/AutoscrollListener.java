/*
 * Advances a ViewPager by one page every 3000 ms through a Handler. It pauses while the user drags
 * or the pager settles, and restarts the full delay once the pager goes idle. Construction starts
 * the first countdown, and the owner must call clearScroll to stop the repeating posts.
 */
package com.belderix.collages.ui.pro_baner;

import android.os.Handler;
import android.support.v4.view.ViewPager;

public class AutoscrollListener implements ViewPager.OnPageChangeListener {


    /**
     * These match ViewPager's own scroll-state values and are compared against the state passed to
     * onPageScrollStateChanged.
     */
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    private static final int END_BUFFER = 1000;
    private final ViewPager pager;
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {

            int nextItem = pager.getCurrentItem() + 1;
            // jump back to the middle before reaching either end of the virtual page range
            if (nextItem >= Integer.MAX_VALUE - END_BUFFER || nextItem <= END_BUFFER) {
                nextItem = Integer.MAX_VALUE / 2;
            }

            pager.setCurrentItem(nextItem);
            // Reposting itself keeps the cycle going until clearScroll removes it.
            handler.postDelayed(this, 3000);
        }
    };
    /**
     * The Handler binds to the looper of the constructing thread, so the listener must be created
     * on a thread that has one.
     */
    private Handler handler = new Handler();

    public AutoscrollListener(ViewPager pager) {
        this.pager = pager;
        scheduleScroll();
    }

    public void clearScroll() {
        handler.removeCallbacks(runnable);
    }

    private void scheduleScroll() {
        // Removing first keeps at most one pending post, so repeated idle states do not stack up
        // and speed the scrolling.
        clearScroll();
        handler.postDelayed(runnable, 3000);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (SCROLL_STATE_IDLE == state) {
            scheduleScroll();
        }

        if (SCROLL_STATE_DRAGGING == state) {
            clearScroll();
        }
        if (SCROLL_STATE_SETTLING == state) {
            clearScroll();
        }


    }
}
