/*
 * A square GLSurfaceView that hosts the edit scene through an EditGLRenderer and its SceneGL. It
 * sets up a version 2 GL context, renders continuously, and passes touch events to the scene. It
 * also finds which AreaGl lies under a point and releases image and filter resources held by
 * GPUImageRenderer scene objects.
 */
package com.belderix.collages.ui.edit.opengl;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.belderix.collages.ui.edit.opengl.scene.SceneGL;
import com.belderix.collages.ui.edit.opengl.scene.SceneObjectGL;
import com.belderix.collages.ui.edit.opengl.scene.types.AreaGl;
import com.belderix.collages.ui.edit.opengl.scene.types.GPUImageRenderer;

import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class EditGLSurfaceView extends GLSurfaceView {
    private EditGLRenderer renderer;

    public EditGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EditGLSurfaceView(Context context) {
        super(context);
        init();
    }

    private void init() {
        // The client version is set before setRenderer, as GLSurfaceView requires; the scene gets
        // the view's context before rendering starts.
        setEGLContextClientVersion(2);
        renderer = new EditGLRenderer();
        renderer.getSceneGL().setContext(getContext());
        setRenderer(renderer);
        setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
    }
    /**
     * Filter destroy
     */
    public void destroyRenders() {
        // For each GPUImageRenderer the image is deleted right away, while filter.destroy() is
        // handed to runOnDraw rather than called here, so it is deferred to that renderer's draw
        // step.
        for (final SceneObjectGL sceneObject : getSceneGL().getSceneObjects()) {
            if (sceneObject instanceof GPUImageRenderer) {
                GPUImageRenderer imageRenderer = (GPUImageRenderer) sceneObject;
                imageRenderer.deleteImage();
                final GPUImageFilter filter = imageRenderer.getmFilter();
                if (filter != null) {
                    imageRenderer.runOnDraw(
                            new Runnable() {
                                @Override
                                public void run() {
                                    filter.destroy();
                                }
                            }
                    );
                }
            }
        }

    }

    /**
     * Returns the first AreaGl, in scene-list order, whose isContains accepts the point, or null
     * when there is no scene or no area matches. The list is locked while it is walked.
     */
    public AreaGl getAreaGlAtPoint(float x, float y) {
        if (getSceneGL() == null)
            return null;

        if (getSceneGL().getSceneObjects() != null) {
            List<SceneObjectGL> sceneObjects = getSceneGL().getSceneObjects();
            synchronized (sceneObjects) {
                for (SceneObjectGL sceneObjectGL : sceneObjects) {
                    if (sceneObjectGL instanceof AreaGl) {
                        AreaGl areaGl = (AreaGl) sceneObjectGL;
                        if (areaGl.isContains(x, y))
                            return areaGl;
                    }
                }
            }
        }
        return null;
    }

    public EditGLRenderer getRenderer() {
        return renderer;
    }

    public SceneGL getSceneGL() {
        return renderer.getSceneGL();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // The view is always square, sized to the smaller of the two offered sizes; for example
        // 1080 by 1500 measures as 1080 by 1080.
        if (width > height) {
            setMeasuredDimension(height, height);
        } else {
            setMeasuredDimension(width, width);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean processed = getSceneGL().onTouchEvent(event);
        requestRender();
        return processed;
    }
}
