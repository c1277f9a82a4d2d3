/*
 * Holds the ordered list of GL scene objects and passes surface, draw and touch callbacks on to
 * them, using the list itself as the lock for changes and for the GL callbacks. A touch goes first
 * to every object's dispatchTouch, then to onTouchEvent starting from the last-added object. The
 * first object that consumes it wins and, if it is an area, becomes the active area. Active-area
 * changes are reported to the EditActivity context and to an optional listener.
 */
package com.belderix.collages.ui.edit.opengl.scene;

import android.content.Context;
import android.view.MotionEvent;

import com.belderix.collages.ui.edit.EditActivity;
import com.belderix.collages.ui.edit.opengl.scene.types.AreaGl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class SceneGL {
    public interface OnActivieAreaChangedListener {
        void onActiveAreaChanged(AreaGl activeArea);
    }
    private AreaGl activeArea;
    private Context context;
    private OnActivieAreaChangedListener onActivieAreaChangedListener;

    private HashMap<String,Long> drawTimes = new HashMap<>();

    private List<SceneObjectGL> sceneObjects = new ArrayList<>();

    /**
     * The cast requires the context given to setContext to be an EditActivity whenever a change is
     * reported.
     */
    private void onActiveAreaChanged(AreaGl activeArea) {
        ((EditActivity) context).selectionPostInvalidate();

        if(onActivieAreaChangedListener!=null){
            onActivieAreaChangedListener.onActiveAreaChanged(activeArea);
        }
    }

    public void addSceneObject(SceneObjectGL sceneObjectGL) {
        synchronized (sceneObjects) {
            sceneObjects.add(sceneObjectGL);
            // Only the first AreaGl added through this method becomes active by default;
            // addSceneObjects never sets it.
            if (activeArea == null && sceneObjectGL instanceof AreaGl) {
                activeArea = (AreaGl) sceneObjectGL;
            }
        }
    }

    public void addSceneObjects(List<SceneObjectGL> sceneObjectGLS) {
        synchronized (sceneObjects) {
            sceneObjects.addAll(sceneObjectGLS);
        }
    }

    public AreaGl getActiveArea() {
        return activeArea;
    }

    public List<AreaGl> getAreaGlObjects() {
        // Builds a fresh list on each call, so callers can keep it after the lock is released.
        List<AreaGl> areaGls = new ArrayList<>();
        synchronized (sceneObjects) {
            if (getSceneObjects() != null)
                for (SceneObjectGL sceneObjectGL : getSceneObjects())
                    if (sceneObjectGL instanceof AreaGl) {
                        areaGls.add((AreaGl) sceneObjectGL);
                    }
        }
        return areaGls;
    }

    /**
     * Returns the live list, not a copy; code iterating it from outside should hold the lock on
     * this same object, as the methods here do.
     */
    public List<SceneObjectGL> getSceneObjects() {
        return sceneObjects;
    }

    public void onDrawFrame(GL10 gl) {
        synchronized (sceneObjects) {
            for (SceneObjectGL sceneObjectGL : sceneObjects) {

                long base=System.currentTimeMillis()   ;
                sceneObjectGL.onDrawFrame(gl);
                long time=System.currentTimeMillis()-base;

                // accumulated draw time per object class
                String key=sceneObjectGL.getClass().getSimpleName();
                Long total=drawTimes.get(key);
                // All instances of one class share a key. For example, two AreaGl objects that
                // each take 3 ms to draw add 6 to the "AreaGl" total per frame.
                drawTimes.put(key,new Long((total == null ? 0 : total) + time));
            }
        }
    }

    public void onSurfaceChanged(GL10 gl, int width, int height) {
        synchronized (sceneObjects) {
            for (SceneObjectGL sceneObjectGL : sceneObjects)
                sceneObjectGL.onSurfaceChanged(gl, width, height);
        }
    }

    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        synchronized (sceneObjects) {
            for (SceneObjectGL sceneObjectGL : sceneObjects)
                sceneObjectGL.onSurfaceCreated(gl, config);
        }
    }

    public boolean onTouchEvent(MotionEvent event) {
        for (SceneObjectGL sceneObjectGL : sceneObjects)
            sceneObjectGL.dispatchTouch(event);

        // Walking backwards lets the last-added object, which onDrawFrame draws last, claim the
        // touch before the objects drawn earlier.
        for (int i = sceneObjects.size() - 1; i >= 0; i--) {
            if (sceneObjects.get(i).onTouchEvent(event)) {
                if (sceneObjects.get(i) instanceof AreaGl) {
                    setActiveArea((AreaGl) sceneObjects.get(i));
                }
                return true;
            }
        }

        return false;
    }

    public void removeAllSceneObjects() {
        synchronized (sceneObjects) {
            sceneObjects.clear();
        }
    }

    public void removeSceneObject(SceneObjectGL sceneObjectGL) {
        synchronized (sceneObjects) {
            sceneObjects.remove(sceneObjectGL);
        }
    }

    public void setActiveArea(AreaGl activeArea) {
        // A change is refused while an EditActivity context reports isActiveAreaChangeAvailable as
        // false, and setting the same area again sends no notification.
        if(!(context instanceof EditActivity) ||
                ((EditActivity)context).isActiveAreaChangeAvailable()){
            if (this.activeArea != activeArea) {
                this.activeArea = activeArea;
                onActiveAreaChanged(activeArea);
            }
        }

    }

    /**
     * Sets the area with no availability check and no notification.
     */
    public void setActiveAreaQuiet(AreaGl activeArea) {
        this.activeArea = activeArea;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setOnActivieAreaChangedListener(OnActivieAreaChangedListener onActivieAreaChangedListener) {
        this.onActivieAreaChangedListener = onActivieAreaChangedListener;
    }
}
