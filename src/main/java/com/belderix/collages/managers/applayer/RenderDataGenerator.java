/*
 * Snapshots the edit screen's state into a RenderData, the form that RenderDataApplayer.applay
 * draws from. Scene objects supply the background and the areas, and the frame view's tag supplies
 * the frame, which is copied into a fresh FrameItem. Every PNG, SVG and text sticker controller
 * becomes a StickerData. The index of the active area is recorded as well.
 */
package com.belderix.collages.managers.applayer;

import com.belderix.collages.ui.edit.EditActivity;
import com.belderix.collages.ui.edit.frames.FrameGroup;
import com.belderix.collages.ui.edit.frames.FrameItem;
import com.belderix.collages.ui.edit.opengl.scene.SceneObjectGL;
import com.belderix.collages.ui.edit.opengl.scene.types.AreaGl;
import com.belderix.collages.ui.edit.opengl.scene.types.BackgroundRender;
import com.belderix.collages.ui.edit.stickers.scale.Controller;
import com.belderix.collages.ui.edit.stickers.scale.ImageViewRotate;
import com.belderix.collages.ui.edit.stickers.scale.PngItem;
import com.belderix.collages.ui.edit.stickers.scale.StickerData;
import com.belderix.collages.ui.edit.stickers.scale.SvgItem;
import com.belderix.collages.ui.edit.stickers.scale.TextControllerItem;

import java.util.List;

public class RenderDataGenerator {

    public RenderDataGenerator() {

    }

    /**
     * Areas are added in scene order, and the renderer draws them in that order, so later areas
     * end up on top. If the scene held several backgrounds, the last one would win.
     */
    public RenderData generate(EditActivity activity){
        RenderData renderData=new RenderData();

        List<SceneObjectGL> sceneItems=activity.getEditGLSurfaceView().getSceneGL().getSceneObjects();
        for (int i = 0; i <sceneItems.size() ; i++) {
            SceneObjectGL object= sceneItems.get(i);
            if(object instanceof BackgroundRender){
                BackgroundRender render= (BackgroundRender) object;
                renderData.setBackgroundRenderData(render.getBackgroundRenderData());
            } else if(object instanceof AreaGl){
                AreaGl render= (AreaGl) object;
                renderData.addAreaGlData(render.getAreaGlData());
            }
        }

        // Only the group id, source path and both generated paths are copied into the new frame
        // item.
        FrameItem frameItem= (FrameItem) activity.getFrameRender().getTag();
        if(frameItem!=null){
            FrameGroup group=new FrameGroup();
            group.setId(frameItem.getGroup().getId());
            FrameItem item=new FrameItem(group,frameItem.getFilePath());
            item.setFilePathBigGenerated(frameItem.getFilePathBigGenerated());
            item.setFilePathGenerated(frameItem.getFilePathGenerated());
            renderData.setFrameItem(item);
        }

        ImageViewRotate stickerScale=activity.getStickersView();
        List<Controller> controllers =stickerScale.getControllers();
        for (Controller controller : controllers) {
            if(controller.getItem() instanceof PngItem){
                PngItem item= (PngItem) controller.getItem();
                StickerData stickerData=new StickerData();
                stickerData.setColor(item.getColor());
                stickerData.setMatrix(item.getMatrix());
                // Every sticker stores the same view image matrix and view width. The renderer
                // needs both to map the sticker from the view onto the output.
                stickerData.setImageMatrix(stickerScale.getImageMatrix());
                stickerData.setTotalViewSize(stickerScale.getWidth());
                stickerData.setPath(item.getName());
                stickerData.setType(StickerData.Type.png);
                renderData.addStickerData(stickerData);
            }
            else if(controller.getItem() instanceof SvgItem){
                SvgItem item= (SvgItem) controller.getItem();
                StickerData stickerData=new StickerData();
                stickerData.setColor(item.getColor());
                stickerData.setMatrix(item.getMatrix());
                stickerData.setImageMatrix(stickerScale.getImageMatrix());
                stickerData.setTotalViewSize(stickerScale.getWidth());
                stickerData.setPath(item.getName());
                stickerData.setType(StickerData.Type.svg);
                renderData.addStickerData(stickerData);
            }
            else if(controller.getItem() instanceof TextControllerItem){
                TextControllerItem item= (TextControllerItem) controller.getItem();
                StickerData stickerData=new StickerData();
                stickerData.setColor(item.getColor());
                stickerData.setMatrix(item.getMatrix());
                stickerData.setImageMatrix(stickerScale.getImageMatrix());
                stickerData.setTotalViewSize(stickerScale.getWidth());
                stickerData.setTextModel(item.getTextModel());
                stickerData.setType(StickerData.Type.text);
                renderData.addStickerData(stickerData);
            }
        }

        // Stays -1 when there is no active area or area list, or when the active area is not in
        // the list.
        AreaGl areaGl=activity.getEditGLSurfaceView().getSceneGL().getActiveArea();
        List<AreaGl> list=activity.getEditGLSurfaceView().getSceneGL().getAreaGlObjects();
        int index=-1;
        if(areaGl!=null && list!=null){
            index=list.indexOf(areaGl);
        }
        renderData.setActiveAreaIndex(index);

        return renderData;
    }
}
