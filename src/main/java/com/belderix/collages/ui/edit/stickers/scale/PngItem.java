/*
 * Loads the file through ResourcesStreamFactory, decodes it into a bitmap and sets rect to the
 * bitmap's pixel size, so the matrix scales raw pixels. drawItem draws the bitmap at the origin
 * with filtering for smooth scaling. recycle() frees the bitmap, after which drawItem draws
 * nothing.
 */
package com.belderix.collages.ui.edit.stickers.scale;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.belderix.collages.ui.edit.stickers.ResourcesStreamFactory;
import com.belderix.collages.utils.Utils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Raster sticker, drawn in its own colours; the colour is only kept.
 */
public class PngItem extends ControllerItem {
    private Bitmap bitmap;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public PngItem(String path, Context context, ImageViewRotate view) {
        super(path, context, view);
        InputStream stream = null;
        try {
            stream = ResourcesStreamFactory.getStream(path, context);
            bitmap = BitmapFactory.decodeStream(stream);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            Utils.closeStream(stream);
        }
        // One own unit is one bitmap pixel.
        rect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    @Override
    protected void drawItem(Canvas canvas) {
        // A recycled bitmap is skipped instead of drawn.
        if (!bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, 0, 0, paint);
        }
    }

    @Override
    public ControllerItem copy() {
        // The copy decodes the file again, so the two never share a bitmap and recycling one
        // leaves the other drawable.
        PngItem item = new PngItem(getName(), context, view);
        item.setColor(getColor());
        return item;
    }

    @Override
    public void recycle() {
        bitmap.recycle();
    }
}
