/*
 * Keeps an ordered list of scene objects, paints them over a solid background color, and routes
 * touch events to them. The list order is the drawing order, so objects added later are painted on
 * top. Those later objects also get the first chance to consume a touch.
 */
package com.belderix.collages.managers.scene;

import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

public class Scene {

    private List<SceneObject> sceneObjects = new ArrayList<>();
    private int color = Color.WHITE;

    public void addSceneObject(SceneObject sceneObject) {
        sceneObjects.add(sceneObject);
    }

    public void draw(Canvas canvas, int width, int height) {

        canvas.drawColor(color);

        for (SceneObject sceneObject : sceneObjects) {
            // Save and restore keep each object's clipping from limiting the objects drawn after
            // it.
            canvas.save();
            sceneObject.draw(canvas, width, height);
            canvas.restore();
        }
    }

    public List<SceneObject> getSceneObjects() {
        return sceneObjects;
    }

    public boolean onTouchEvent(MotionEvent event) {
        // Every object sees each event first, so each can track its own press and release state.
        for (SceneObject sceneObject : sceneObjects) {
            sceneObject.dispatchTouch(event);
        }

        // Walks from the end, so the topmost object gets the first chance to consume the event.
        for (int i = sceneObjects.size() - 1; i >= 0; i--) {
            if (sceneObjects.get(i).onTouchEvent(event)) {
                return true;
            }
        }

        return false;
    }

    public void removeAllSceneObjects() {
        sceneObjects.clear();
    }

    public void setColor(int color) {
        this.color = color;
    }

}
