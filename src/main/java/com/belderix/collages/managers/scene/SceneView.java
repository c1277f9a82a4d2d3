/*
 * A view that owns one Scene for its whole life. It draws the scene at the view's current size on
 * every draw and offers each touch to the scene first.
 */
package com.belderix.collages.managers.scene;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws its Scene over the whole view and hands touches to it.
 */
public class SceneView extends View {

    private Scene scene = new Scene();

    public SceneView(Context context) {
        super(context);
    }

    public SceneView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SceneView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public Scene getScene() {
        return scene;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The size is read at draw time, so after a resize the scene always fills the view.
        getScene().draw(canvas, getWidth(), getHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // objects that take no touch leave it to the view, and so to its parent
        return getScene().onTouchEvent(event) || super.onTouchEvent(event);
    }
}
