/*
 * Image cell clipped to an axis-aligned rectangle with a dashed outline. The bitmap is
 * center-cropped inside it, and touches landing in the rectangle are claimed.
 */
package com.belderix.collages.managers.scene.types;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;

public class ImageRect extends ImageBase {

    private Rect clip;

    public ImageRect(Context context) {
        super(context);
    }

    @Override
    public void draw(Canvas canvas, int width, int height) {
        canvas.clipRect(clip);
        canvas.drawRect(clip, getPaint());

        super.draw(canvas, width, height);
    }

    @Override
    public boolean isContains(float x, float y) {
        return clip.contains((int) x, (int) y);
    }

    /**
     * Needs a bitmap already set, because fitting reads its size. The Rect is kept by reference.
     */
    public void setClip(Rect clip) {
        this.clip = clip;

        updateInitMatrix(clip);
    }

}
