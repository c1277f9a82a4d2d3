/*
 * Concrete AsynchRender that forwards every callback unchanged to one optional Listener, so
 * callers can observe a render without subclassing. Events that happen while no listener is set
 * are dropped, not queued, and callbacks arrive on whatever thread runs the render.
 */
package com.belderix.collages.ui.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import com.belderix.collages.managers.applayer.RenderData;

public class AsynchRenderImp extends AsynchRender {
    private Listener listener;

    public AsynchRenderImp(Handler handler, RenderData renderData, Context context,
            int size) {
        super(handler, renderData, context, size);
    }

    @Override
    public void onCancel() {
        if (listener != null) {
            listener.onCancel();
        }
    }

    @Override
    public void onFail(Throwable throwable) {
        if (listener != null) {
            listener.onFail(throwable);
        }
    }

    @Override
    public void onProgress(int progress,
            int maxProgress) {
        if (listener != null) {
            listener.onProgress(progress, maxProgress);
        }
    }

    @Override
    public void onStart() {
        if (listener != null) {
            listener.onStart();
        }
    }

    @Override
    public void onSucess(Bitmap bitmap) {
        if (listener != null) {
            listener.onSucess(bitmap);
        }
    }

    /**
     * Passing null stops further events; a listener set after start() only sees the events that
     * come later.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Mirrors AsynchRender's abstract callbacks one to one: onSucess receives the finished bitmap,
     * and onCancel covers both an explicit cancel and a null result from the applayer.
     */
    public static interface Listener {
        public void onCancel();

        public void onFail(Throwable throwable);

        public void onProgress(int progress,
                int maxProgress);

        public void onStart();

        public void onSucess(Bitmap bitmap);
    }

}
