/*
 * Image cell whose shape is an arbitrary Path. The path clips the canvas and is stroked as the
 * dashed outline. A Region built from the same path answers hit tests. The bitmap is
 * center-cropped to the path's bounding box.
 */
package com.belderix.collages.managers.scene.types;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

public class ImagePath extends ImageBase {

    private Region clip;
    private Path path;

    public ImagePath(Context context) {
        super(context);
    }

    @Override
    public void draw(Canvas canvas, int width, int height) {
        canvas.clipPath(path);
        canvas.drawPath(path, getPaint());

        super.draw(canvas, width, height);
    }

    @Override
    public boolean isContains(float x, float y) {
        return clip.contains((int) x, (int) y);
    }

    public void setClip(Path clip) {
        this.path = clip;

        RectF rectF = new RectF();
        // The bounds are truncated to whole pixels, so a fractional right or bottom edge such as
        // 99.7 becomes 99. This can shave up to a pixel off the hit region.
        clip.computeBounds(rectF, true);
        Rect clipRect = new Rect((int)rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);

        this.clip = new Region();
        // The region is the path limited to its bounding rect, giving pixel-level hit tests.
        this.clip.setPath(clip, new Region(clipRect));

        // Reads the bitmap size, so setBitmap must come first.
        updateInitMatrix(clipRect);
    }

}
