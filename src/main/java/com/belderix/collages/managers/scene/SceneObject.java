/*
 * Contract for items a Scene draws, notifies of every touch, and lets consume touches.
 */
package com.belderix.collages.managers.scene;

import android.graphics.Canvas;
import android.view.MotionEvent;

public interface SceneObject {

    void dispatchTouch(MotionEvent event);
    void draw(Canvas canvas, int width, int height);
    boolean onTouchEvent(MotionEvent event);

}
