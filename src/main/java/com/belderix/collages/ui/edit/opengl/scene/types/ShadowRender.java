/*
 * Renders a shadow texture for the edit screen's areas. updateShadow reads the areas and the
 * shadow strength from the EditActivity given as context, then builds and uploads a bitmap the
 * size of the external rect. updateShadowAsync runs that on a background HandlerThread started on
 * first use, while updateShadowSynch queues it for the draw thread.
 */
package com.belderix.collages.ui.edit.opengl.scene.types;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.MotionEvent;

import com.belderix.collages.ui.edit.EditActivity;
import com.belderix.collages.ui.edit.backgrounds.BackgroundItem;
import com.belderix.collages.utils.ELog;
import com.belderix.collages.utils.view.ShadowCreator;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.OpenGlUtils;

public class ShadowRender extends GPUImageRenderer {
    public static final int TYPE_COLOR = 0;
    private final Context context;
    public static final int TYPE_IMAGE = 1;
    private GPUImageFilter filter;
    protected Matrix matrix = new Matrix();
    /**
     * The default rect is 2 units wide and 2 units high, so a shadow built before setExternalRect
     * is a 2x2 bitmap.
     */
    protected RectF externalRect = new RectF(-1, -1, 1, 1);
    protected RectF innerRect = new RectF(-1, -1, 1, 1);
    private BackgroundItem backgroundItem;
    private Bitmap bitmap;
    private int tailCount;
    private double aspectBackground = 1;
    private Handler holder;
    private int color = Color.WHITE;
    private boolean isVisible = false;
    private int type = TYPE_COLOR;

    public ShadowRender(Context context) {
        this.context = context;
        filter = new GPUImageFilter();
        this.setFilter(filter);
    }

    @Override
    public void dispatchTouch(MotionEvent event) {

    }

    public boolean isContains(float x, float y) {
        return false;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // no texture yet: only run the pending tasks
        if (mGLTextureId == OpenGlUtils.NO_TEXTURE) {
            try {
                synchronized (mRunOnDraw) {
                    while (!mRunOnDraw.isEmpty()) {
                        mRunOnDraw.poll().run();
                    }
                }
            } catch (Throwable e) {
                ELog.e(e);
            }
            return;
        }
        super.onDrawFrame(gl);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }


    public void setExternalRect(RectF externalRect) {
        this.externalRect = externalRect;
    }


    /**
     * Hiding drops the texture id, so later frames only run queued tasks and draw nothing.
     */
    public void setVisible(boolean visible) {
        isVisible = visible;
        if (!isVisible)
            mGLTextureId = OpenGlUtils.NO_TEXTURE;
    }

    public boolean updateShadow() {
        if (!isVisible) {
            mGLTextureId = OpenGlUtils.NO_TEXTURE;
            return false;
        }
        // The context must be an EditActivity, or these casts fail.
        List<AreaGl> list = ((EditActivity) context).getEditGLSurfaceView().getSceneGL().getAreaGlObjects();
        float value = ((EditActivity) context).getModel().getShadow();
        // A strength of zero or less gives a transparent bitmap of the external size. If that size
        // truncates to 0, createBitmap throws and the catch uploads a 1x1 transparent bitmap
        // instead.
        if (value <= 0) {
            try {
                bitmap = Bitmap.createBitmap((int) externalRect.width(), (int) externalRect.height(), Bitmap.Config.ARGB_8888);
                if (bitmap != null) {
                    Canvas canvas = new Canvas(bitmap);
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    setImageBitmap(bitmap, true);
                } else {
                    setImageBitmap(Bitmap.createBitmap(new int[]{Color.TRANSPARENT}, 1, 1, Bitmap.Config.ARGB_8888), true);
                }
            } catch (Throwable e) {
                e.printStackTrace();
                setImageBitmap(Bitmap.createBitmap(new int[]{Color.TRANSPARENT}, 1, 1, Bitmap.Config.ARGB_8888), true);
            }
        } else {
            bitmap = new ShadowCreator().createAreasShadow(list, (int) externalRect.width(), (int) externalRect.height(), value);
            setImageBitmap(bitmap, true);
        }
        // Only the invisible case returns false, and that case drives the runnable's retry.
        return true;
    }

    /**
     * When the shadow is hidden, this queues a draw-thread task that raises that thread's priority
     * and posts this runnable again. The check therefore repeats once per drawn frame until the
     * renderer becomes visible.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (!updateShadow())
                runOnDraw(new Runnable() {
                    @Override
                    public void run() {
                        Thread.currentThread().setPriority(9);
                        updateShadowAsync();
                    }
                });
        }
    };

    public void updateShadowAsync() {
        if (holder == null) {
            HandlerThread handlerThread = new HandlerThread("shadow");
            handlerThread.start();
            Looper looper = handlerThread.getLooper();
            holder = new Handler(looper);
        }
        // Removing before posting keeps at most one run pending, so bursts of calls collapse into
        // a single update.
        holder.removeCallbacks(runnable);
        holder.post(runnable);
    }

    /**
     * Lets already queued shadow work finish, then stops the thread's looper.
     */
    public void release() {
        if (holder != null) {
            holder.getLooper().quitSafely();
        }
    }


    public void updateShadowSynch() {
        runOnDraw(new Runnable() {

            @Override
            public void run() {
                updateShadow();
            }
        });
    }

}
