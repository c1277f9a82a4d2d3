/*
 * Keeps the chosen background state (type, colour, item and tile count) and turns it into a
 * texture and a filter scale. A colour becomes a bitmap that is queued for upload at once with
 * scale 1. An image is decoded on a worker thread, and its scale comes from the tile count and
 * from the aspects of the image and of externalRect. getBackgroundRenderData reports type and item
 * as soon as they are set, even while the image is still loading. Touches pass through this
 * object.
 */
package com.belderix.collages.ui.edit.opengl.scene.types;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.MotionEvent;

import com.belderix.collages.managers.applayer.BackgroundRenderData;
import com.belderix.collages.ui.edit.backgrounds.BackgroundGenerator;
import com.belderix.collages.ui.edit.backgrounds.BackgroundItem;
import com.belderix.collages.utils.Utils;
import com.belderix.collages.utils.filters.GPUImageTileRepeatFilter;

/**
 * Fills the whole surface with a colour or with a tiled image. Tiles start at the top-left
 * corner; tailCount of them span the width, each keeping the image's aspect, as
 * RenderDataApplayer draws them.
 */
public class BackgroundRender extends GPUImageRenderer {
    public static final int TYPE_COLOR = 0;
    public static final int TYPE_IMAGE = 1;
    private GPUImageTileRepeatFilter filter = new GPUImageTileRepeatFilter();
    /**
     * Until setExternalRect is called this is the unit square, so image tiles would be sized from
     * a width of 1.
     */
    private RectF externalRect = new RectF(0, 0, 1, 1);
    private BackgroundItem backgroundItem;
    private int tailCount = 1;
    private int color = Color.WHITE;
    private int type = TYPE_COLOR;
    /**
     * Handler of a worker thread that is created on the first image request and reused for later
     * ones.
     */
    private Handler holder;

    public BackgroundRender(Context context) {
        setFilter(filter);
    }

    @Override
    public void dispatchTouch(MotionEvent event) {

    }

    public BackgroundRenderData getBackgroundRenderData() {
        return new BackgroundRenderData(type, color, backgroundItem, tailCount);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    public void setExternalRect(RectF externalRect) {
        this.externalRect = externalRect;
    }

    /**
     * At least one tile: the share render divides by this count.
     */
    public void setTailCount(int tailCount) {
        this.tailCount = Math.max(1, tailCount);
    }

    public void setTypeColor(int color) {
        this.type = TYPE_COLOR;
        this.color = color;
        // Clearing the item also makes any image still being decoded discard itself.
        this.backgroundItem = null;
        // Scale 1 makes a single tile cover the whole surface.
        filter.setScale(1, 1);
        setImageBitmap(Utils.createBitmapColor(color), true);
    }

    /**
     * The image is decoded on the "background" thread at the width of one tile. A colour or image
     * chosen meanwhile wins over it.
     */
    public void setTypeImage(final BackgroundItem item, Context context) {
        this.type = TYPE_IMAGE;
        this.backgroundItem = item;
        setTailCount(item.getGroupRepeatcount());
        // Copied into a final local, so the task uses this request's count even if a later call
        // changes tailCount.
        final int count = tailCount;
        if (holder == null) {
            HandlerThread handlerThread = new HandlerThread("background");
            handlerThread.start();
            holder = new Handler(handlerThread.getLooper());
        }
        holder.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Decoded at one tile's width. Example: a 1080 px surface with 3 tiles gives
                    // 360 px.
                    Bitmap bitmap = BackgroundGenerator.getBitmap(item, (int) externalRect.width() / count, 0);
                    // Compared by reference, so choosing the same item object again still lets
                    // this result through.
                    if (backgroundItem != item) {
                        bitmap.recycle();
                        return;
                    }
                    float scale = 1f / count;
                    // The horizontal scale is 1/count, and the vertical scale keeps the tile's
                    // aspect on the surface. Example: count 3, a 360x240 bitmap and a 1080x1920
                    // surface give x = 0.333 and y = 0.333 * 240/360 * 1080/1920 = 0.125.
                    filter.setScale(scale, scale * bitmap.getHeight() / bitmap.getWidth() * externalRect.width() / externalRect.height());
                    setImageBitmap(bitmap, true);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
