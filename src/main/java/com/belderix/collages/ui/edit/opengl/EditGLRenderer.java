/*
 * Acts as the GLSurfaceView renderer for the edit screen: it owns the SceneGL and passes each
 * surface create, resize and frame call to it. Before each frame it clears the buffers and turns
 * on standard alpha blending, so scene objects draw with source-alpha transparency. After the
 * scene draws, it runs the frame listeners once each on the GL thread and removes them.
 */
package com.belderix.collages.ui.edit.opengl;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.belderix.collages.ui.edit.opengl.scene.SceneGL;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class EditGLRenderer implements GLSurfaceView.Renderer {
    private SceneGL sceneGL;
    private List<OnDrawFrameListener> listeners;

    public EditGLRenderer() {
        sceneGL = new SceneGL();
        listeners = new ArrayList<>();
    }

    public void addOnDrawFrameListener(OnDrawFrameListener listener) {
        listeners.add(listener);
    }

    public SceneGL getSceneGL() {
        return sceneGL;
    }

    @Override
    public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        sceneGL.onSurfaceCreated(gl10, eglConfig);
    }

    @Override
    public void onSurfaceChanged(GL10 gl10, int w, int h) {
        GLES20.glViewport(0, 0, w, h);
        sceneGL.onSurfaceChanged(gl10, w, h);
    }

    @Override
    public void onDrawFrame(GL10 gl10) {
        GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        sceneGL.onDrawFrame(gl10);

        // Each listener is removed before it runs and the index is stepped back, so the loop
        // always takes element 0. A listener added with addOnDrawFrameListener therefore fires
        // after exactly one frame and is then dropped.
        for (int i = 0; i < listeners.size(); i++) {
            OnDrawFrameListener listener = listeners.get(i);
            listeners.remove(i);
            i--;
            if (listener != null) listener.onDrawFrame(gl10);
        }
    }

    public static interface OnDrawFrameListener {
        public void onDrawFrame(GL10 gl);
    }
}
