/*
 * Declares the five calls each scene object receives. Three are the GLSurfaceView.Renderer stages,
 * which run on the GL thread, and two are touch entry points.
 */
package com.belderix.collages.ui.edit.opengl.scene;

import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * One object of the GL scene. SceneGL forwards the renderer calls to every object in order, and
 * touches as SceneObject does: dispatchTouch to all, then onTouchEvent from the top until one
 * returns true.
 */
public interface SceneObjectGL {

    void onSurfaceCreated(GL10 gl, EGLConfig config);

    void onSurfaceChanged(GL10 gl, int width, int height);

    void onDrawFrame(GL10 gl);

    /**
     * Each object receives every event here, whether it handles the event or not. Objects use this
     * to note state, such as where a down began.
     */
    void dispatchTouch(MotionEvent event);

    boolean onTouchEvent(MotionEvent event);
}
