/*
 * A LinearLayout that reports its own attach to and detach from a window to a single optional
 * listener.
 */
package com.belderix.collages.utils.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class LinearLayoutAttach extends LinearLayout {

    private AttachListener attachListener;

    public interface AttachListener {
        void onAttachedToWindow();
        void onDetachedFromWindow();
    }

    public LinearLayoutAttach(Context context) {
        super(context);
    }

    public LinearLayoutAttach(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinearLayoutAttach(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        // In both callbacks the listener runs before the base LinearLayout handling.
        if (attachListener !=null)
            this.attachListener.onAttachedToWindow();
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (attachListener !=null)
            this.attachListener.onDetachedFromWindow();
        super.onDetachedFromWindow();
    }

    /**
     * Holds only one listener; a new call replaces the old one, and null turns the callbacks off.
     */
    public void setAttachListener(AttachListener attachListener) {
        this.attachListener = attachListener;
    }
}
