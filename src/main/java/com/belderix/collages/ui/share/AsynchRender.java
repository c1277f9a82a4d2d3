/*
 * Renders a snapshot of a RenderData into a square bitmap of size by size pixels on the thread
 * behind the given Handler, and reports start, progress, success, cancel or failure through
 * abstract callbacks that subclasses implement. start() posts this Runnable to the handler, and
 * run() copies the data, builds a RenderDataApplayer and hands the copy to it. cancel() may be
 * called from another thread, so the flag and the applayer reference are volatile and run() checks
 * the flag at two points.
 */
package com.belderix.collages.ui.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import com.google.gson.Gson;
import com.belderix.collages.managers.applayer.RenderData;
import com.belderix.collages.managers.applayer.RenderDataApplayer;

/**
 * Аснихронная отрисовка rendereData в полноценное изображение, с возможностью
 * отслеживания прогреса и отмены.
 */
public abstract class AsynchRender implements Runnable {
    private Context context;
    private Handler handler;
    private int size;
    private RenderData renderData;
    private volatile RenderDataApplayer renderDataApplayer;
    /**
     * Passes applayer progress on to this class's abstract onProgress; cancel() detaches it so no
     * progress arrives after cancelling.
     */
    private RenderDataApplayer.ProgressListener progressListener = new RenderDataApplayer.ProgressListener() {
        @Override
        public void onProgress(int progress,
                int maxProgress) {
            AsynchRender.this.onProgress(progress, maxProgress);
        }
    };
    /**
     * Set by cancel(). run() checks it after the copy and again once the applayer is set, so a
     * cancel during rendering depends on the applayer returning null.
     */
    private volatile boolean isCanceled = false;
    /**
     * Starts true, so isInProgress() reports true from construction, before start() is called,
     * until run() ends.
     */
    private boolean isProgress = true;

    public AsynchRender(Handler handler, RenderData renderData, Context context, int size) {
        this.handler = handler;
        this.renderData = renderData;
        this.context = context;
        this.size = size;
    }

    public void cancel() {
        isCanceled = true;
        // Drops the posted run if it has not started yet, in which case no callback fires at all.
        handler.removeCallbacks(this);
        if (renderDataApplayer != null) {
            renderDataApplayer.cancel();
            renderDataApplayer.setListener(null);
        }
    }

    public Context getContext() {
        return context;
    }

    public int getSize() {
        return size;
    }

    public boolean isCanceled() {
        return isCanceled;
    }

    public boolean isInProgress() {
        // A cancelled render reports false even while run() is still unwinding.
        return isCanceled ? false : isProgress;
    }

    @Override
    public void run() {
        onStart();
        // onStart() runs outside this try, so an exception from it skips onFail and leaves
        // isProgress true.
        try {
            // The priority is raised on the handler's own thread and stays raised after this run
            // returns.
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            // The JSON round trip gives the render its own copy, so later changes to the caller's
            // renderData don't reach the applayer; fields Gson does not serialize are absent from
            // the copy.
            String renderDataJson = new Gson().toJson(renderData);
            RenderData renderDataCopy = new Gson().fromJson(renderDataJson, RenderData.class);

            if (isCanceled) {
                onCancel();
                return;
            }

            renderDataApplayer = new RenderDataApplayer(context, size, size);
            renderDataApplayer.setListener(progressListener);
            // A cancel() that came before the applayer was set could not stop it.
            if (isCanceled) {
                onCancel();
                return;
            }
            Bitmap bitmap = renderDataApplayer.applay(renderDataCopy);
            if (bitmap == null) {
                onCancel();
            } else {
                onSucess(bitmap);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            onFail(e);
        }
        isProgress = false;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void start() {
        handler.post(this);
    }

    public abstract void onCancel();

    public abstract void onFail(Throwable throwable);

    public abstract void onProgress(int progress,
            int maxProgress);

    public abstract void onStart();

    public abstract void onSucess(Bitmap bitmap);
}
