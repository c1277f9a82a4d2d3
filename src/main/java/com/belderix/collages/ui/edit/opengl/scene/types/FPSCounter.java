/*
 * Counts onDrawFrame calls. Once at least 1000 ms have passed since the window began, it logs the
 * count and starts a new window at the current time. Its touch and surface calls do nothing, so it
 * can sit in the scene without affecting other objects.
 */
package com.belderix.collages.ui.edit.opengl.scene.types;

import android.util.Log;
import android.view.MotionEvent;

import com.belderix.collages.ui.edit.opengl.scene.SceneObjectGL;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws nothing; logs the number of frames drawn in each second.
 */
public class FPSCounter implements SceneObjectGL {
    private static final String TAG = "FPSCounter";
    private long startTime = System.currentTimeMillis();
    private int frames = 0;

    @Override
    public void dispatchTouch(MotionEvent event) {

    }

    @Override
    public void onDrawFrame(GL10 gl) {
        frames++;
        long time = System.currentTimeMillis();
        // When frames are slow a window runs past one second, and the logged number covers that
        // whole longer window.
        if (time - startTime >= 1000) {
            Log.d(TAG, "fps=" + frames);
            frames = 0;
            startTime = time;
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {

    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
