/*
 * Collects everything needed to render a collage: the background, per-area data, stickers, a frame
 * and the active area index. Applayer.saveImage consumes it directly or after Gson parsing.
 */
package com.belderix.collages.managers.applayer;

import com.belderix.collages.ui.edit.backgrounds.AreaGlData;
import com.belderix.collages.ui.edit.frames.FrameItem;
import com.belderix.collages.ui.edit.stickers.scale.StickerData;

import java.util.ArrayList;
import java.util.List;

public class RenderData {
    private int activeAreaIndex;
    private BackgroundRenderData backgroundRenderData;
    /**
     * Both lists start empty and the add methods append to them, so their order follows the order
     * of the add calls.
     */
    private List<AreaGlData> areaGlDataList = new ArrayList<AreaGlData>();
    private List<StickerData> stickerDataList = new ArrayList<StickerData>();
    private FrameItem frameItem;

    public RenderData() {
        super();
    }

    public void addAreaGlData(AreaGlData areaGlData) {
        areaGlDataList.add(areaGlData);
    }

    public void addStickerData(StickerData stickerData) {
        stickerDataList.add(stickerData);
    }

    public int getActiveAreaIndex() {
        return activeAreaIndex;
    }

    /**
     * Returns the live list; changes to it alter this RenderData.
     */
    public List<AreaGlData> getAreaGlDataList() {
        return areaGlDataList;
    }

    public BackgroundRenderData getBackgroundRenderData() {
        return backgroundRenderData;
    }

    public FrameItem getFrameItem() {
        return frameItem;
    }

    public List<StickerData> getStickerDataList() {
        return stickerDataList;
    }

    /**
     * Defaults to 0 until set.
     */
    public void setActiveAreaIndex(int activeAreaIndex) {
        this.activeAreaIndex = activeAreaIndex;
    }

    public void setBackgroundRenderData(BackgroundRenderData backgroundRenderData) {
        this.backgroundRenderData = backgroundRenderData;
    }

    public void setFrameItem(FrameItem frameItem) {
        this.frameItem = frameItem;
    }
}
