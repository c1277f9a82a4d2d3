/*
 * Describes the scene background: a type constant from BackgroundRender, a color, an optional
 * BackgroundItem and a tail count. It is held by RenderData for rendering.
 */
package com.belderix.collages.managers.applayer;

import com.belderix.collages.ui.edit.backgrounds.BackgroundItem;
import com.belderix.collages.ui.edit.opengl.scene.types.BackgroundRender;

public class BackgroundRenderData {
    private int type = BackgroundRender.TYPE_COLOR;
    private BackgroundItem backgroundItem;
    /**
     * Opaque white as an ARGB int. The constructor replaces this and the type default with the
     * passed values.
     */
    private int color = 0xFF_FF_FF_FF;
    private int tailCount;

    public BackgroundRenderData(int type, int color, BackgroundItem backgroundItem, int tailCount) {
        super();
        this.type = type;
        this.color = color;
        this.backgroundItem = backgroundItem;
        this.tailCount = tailCount;
    }

    public BackgroundItem getBackgroundItem() {
        return backgroundItem;
    }

    public int getColor() {
        return color;
    }

    public int getTailCount() {
        return tailCount;
    }

    public int getType() {
        return type;
    }

    public void setBackgroundItem(BackgroundItem backgroundItem) {
        this.backgroundItem = backgroundItem;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setTailCount(int tailCount) {
        this.tailCount = tailCount;
    }

    public void setType(int type) {
        this.type = type;
    }

}
