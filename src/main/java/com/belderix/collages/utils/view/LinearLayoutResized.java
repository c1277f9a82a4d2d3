/*
 * Extends LinearLayout with two optional layout callbacks, each of which receives the same
 * arguments onLayout got.
 */
package com.belderix.collages.utils.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout that reports its layout passes: setOnLayoutListener is called inside onLayout,
 * setOnLayoutListenerPost once the pass is over, through post().
 */
public class LinearLayoutResized extends LinearLayout {

    public interface OnLayoutListener_ {
        void onLayout_(boolean changed, int l, int t, int r, int b);
    }

    private OnLayoutListener_ onLayoutListener;
    private OnLayoutListener_ onLayoutListenerPost;

    public LinearLayoutResized(Context context) {
        super(context);
    }

    public LinearLayoutResized(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinearLayoutResized(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        // The children are placed first, so both callbacks see their final positions.
        super.onLayout(changed, l, t, r, b);
        if (onLayoutListener != null) {
            onLayoutListener.onLayout_(changed, l, t, r, b);
        }
        if (onLayoutListenerPost != null) {
            // A new runnable is posted on every layout pass; it runs on the UI thread after the
            // current pass, so any layout change it makes does not happen inside that pass.
            post(new Runnable() {
                @Override
                public void run() {
                    // The arguments are the captured final parameters, but the listener field is
                    // read only when the runnable runs.
                    onLayoutListenerPost.onLayout_(changed, l, t, r, b);
                }
            });
        }
    }

    /**
     * Passing null turns the callback off.
     */
    public void setOnLayoutListener(OnLayoutListener_ onLayoutListener) {
        this.onLayoutListener = onLayoutListener;
    }

    public void setOnLayoutListenerPost(OnLayoutListener_ onLayoutListenerPost) {
        this.onLayoutListenerPost = onLayoutListenerPost;
    }
}
