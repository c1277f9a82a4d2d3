package com.belderix.collages.managers.scene.types;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

/**
 * Image cell clipped to a rectangle whose drawn outline is cut by a mask bitmap before the image
 * is drawn. The mask is stretched over the rectangle and erases the outline where it is opaque.
 * After that, the paint's transfer mode is changed for the image that follows. Hit-testing uses
 * only the rectangle.
 */
public class ImageMask extends ImageBase {

    private Bitmap mask;
    private Rect clip;

    public ImageMask(Context context) {
        super(context);
    }

    @Override
    public void draw(Canvas canvas, int width, int height) {
        canvas.clipRect(clip);
        canvas.drawRect(clip, getPaint());

        // DST_OUT removes existing pixels wherever the stretched mask is opaque.
        getPaint().setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        canvas.drawBitmap(mask, new Rect(0,0, mask.getWidth(), mask.getHeight()), clip, getPaint());
        // Stays set after this call, so the image drawn next and the outline on the following draw
        // both use DST_ATOP.
        getPaint().setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));

        super.draw(canvas, width, height);
    }

    @Override
    public boolean isContains(float x, float y) {
        return clip.contains((int) x, (int) y);
    }

    /**
     * Needs the bitmap set first; the Rect is kept by reference and used for clipping, outline and
     * hit-testing.
     */
    public void setClip(Rect clip) {
        this.clip = clip;

        updateInitMatrix(clip);
    }

    public void setMask(Bitmap mask) {
        this.mask = mask;
    }

}
