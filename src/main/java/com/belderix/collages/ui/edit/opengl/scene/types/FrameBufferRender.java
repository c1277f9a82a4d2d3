/*
 * Wraps a GPUImage renderer whose only filter is a fixed group. Brightness, contrast, exposure and
 * sharpen always hold the first four slots, and setFilterStatic rebuilds everything after them on
 * the draw thread. Each adjustment setter pushes its value into the matching filter and records it
 * in an AreaModel, and getFrameBufferRenderData copies those values out. Touch handling does
 * nothing.
 */
package com.belderix.collages.ui.edit.opengl.scene.types;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.view.MotionEvent;

import com.belderix.collages.managers.applayer.FrameBufferRenderData;
import com.belderix.collages.ui.edit.filters.applay.model.Filter;
import com.belderix.collages.ui.edit.opengl.scene.model.AreaModel;
import com.belderix.collages.utils.filters.GPUImageAlphaBlendFrameBufferFilter;
import com.belderix.collages.utils.filters.GPUImageFilterGroup2;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter;

public class FrameBufferRender extends GPUImageRenderer {
    private AreaModel model = new AreaModel();

    private GPUImageFilterGroup2 filterGroup;
    private GPUImageFilter filterStatic;
    /**
     * The starting values 0, 1, 0 and 0 are the neutral settings for these filters, so a fresh
     * renderer leaves the image unchanged.
     */
    private GPUImageBrightnessFilter brightnessFilter = new GPUImageBrightnessFilter(0.0f);
    private GPUImageContrastFilter contrastFilter = new GPUImageContrastFilter(1.0f);
    private GPUImageExposureFilter exposureFilter = new GPUImageExposureFilter(0.0f);
    private GPUImageSharpenFilter sharpenFilter = new GPUImageSharpenFilter(0.f);
    /**
     * This shared blend stage joins the group only through setFilterStatic, whose cleanup loop
     * skips it, so the same instance survives every rebuild.
     */
    private GPUImageAlphaBlendFrameBufferFilter alphaBlend = new GPUImageAlphaBlendFrameBufferFilter();
    private Filter filterItem;

    public FrameBufferRender() {
        alphaBlend.setMix(0);
        alphaBlend.setBitmap(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
        ArrayList<GPUImageFilter> filters = new ArrayList<>();

        filters.add(brightnessFilter);
        filters.add(contrastFilter);
        filters.add(exposureFilter);
        filters.add(sharpenFilter);
        // The order fixes the indices: setFilterStatic keeps indices 0 to 3 and treats this
        // passthrough, and anything after it, as replaceable.
        filters.add(new GPUImageFilter());

        filterGroup = new GPUImageFilterGroup2(filters);

        // Calls the superclass directly because the override below ignores setFilter.
        super.setFilter(filterGroup);
    }


    @Override
    public void dispatchTouch(MotionEvent event) {

    }

    public float getAlphaBlend() {
        return model.getAlphaBlend();
    }

    public float getBrightness() {
        return model.getBrightness();
    }

    public float getContrast() {
        return model.getContrast();
    }

    public float getExposure() {
        return model.getExposure();
    }

    public GPUImageFilterGroup2 getFilterGroup() {
        return filterGroup;
    }

    public Filter getFilterItem() {
        return filterItem;
    }

    public int getFrameBuffer() {
        return filterGroup.getPreviousTexture();
    }

    /**
     * Each call builds a new snapshot from the model, but the filter item is shared by reference.
     */
    public FrameBufferRenderData getFrameBufferRenderData() {
        FrameBufferRenderData frameBufferRenderData = new FrameBufferRenderData();
        frameBufferRenderData.setAlphaBlend(getAlphaBlend());
        frameBufferRenderData.setBrightness(getBrightness());
        frameBufferRenderData.setContrast(getContrast());
        frameBufferRenderData.setExposure(getExposure());
        frameBufferRenderData.setSharp(getSharp());
        frameBufferRenderData.setFilterItem(getFilterItem());
        return frameBufferRenderData;
    }

    public AreaModel getModel() {
        return model;
    }

    public float getSharp() {
        return model.getSharp();
    }

    public boolean isContains(float x, float y) {
        return false;
    }

    @Override
    @SuppressLint("WrongCall")
    public void onDrawFrame(GL10 gl10) {
        // Blending is off while the chain renders, so its output replaces the target instead of
        // mixing with it. Source-alpha blending is then switched back on for whatever draws next.
        GLES20.glDisable(GLES20.GL_BLEND);
        super.onDrawFrame(gl10);
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }


    /**
     * Sets the blend mix and records it in the model, but leaves the group's dirty flag as it is.
     */
    public void setAlphaBlend(float value) {
        alphaBlend.setMix(value);
        model.setAlphaBlend(value);
    }

    public void setBrightness(float value) {
        brightnessFilter.setBrightness(value);
        model.setBrightness(value);
        setDirty(true);
    }

    public void setContrast(float value) {
        contrastFilter.setContrast(value);
        model.setContrast(value);
        setDirty(true);
    }

    /**
     * Brightness, contrast, exposure and sharpness setters call this with true after changing a
     * filter value.
     */
    public void setDirty(boolean isDirty) {
        filterGroup.setDirty(isDirty);
    }

    public void setExternalRect(RectF externalRect) {

    }

    public void setExposure(float value) {
        exposureFilter.setExposure(value);
        model.setExposure(value);
        setDirty(true);
    }


    /**
     * Ignoring this call keeps the constructor's group as the renderer's filter, and the chain
     * changes only through setFilterStatic.
     */
    @Override
    public void setFilter(GPUImageFilter filter) {
    }

    public void setFilterItem(final Filter filterItem) {
        this.filterItem = filterItem;
    }

    public void setFilterStatic(final GPUImageFilter filterStaticIn) {
        // The rebuild works on GL objects, so it is queued with runOnDraw and runs when a frame is
        // drawn.
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GPUImageFilter filterStaticOut = filterStatic;
                filterStatic = filterStaticIn;
                if (filterStaticOut != null)
                    filterStaticOut.destroy();
                // drop everything after the four adjustment filters
                List<GPUImageFilter> list = filterGroup.getFilters();
                // i stays at 4 because each pass removes that element. With seven entries, entries
                // 4, 5 and 6 are destroyed in turn (except alphaBlend) and removed, which leaves
                // the four adjustment filters.
                for (int i = 4; i < list.size(); ) {
                    GPUImageFilter f = list.get(i);
                    if (f != null && alphaBlend != f)
                        f.destroy();
                    list.remove(i);

                }
                // Only a filter group adds stages, and its members are appended one by one. A
                // static filter that is not a group is stored but never joins the chain.
                if (filterStatic instanceof GPUImageFilterGroup) {
                    for (GPUImageFilter filter : ((GPUImageFilterGroup) filterStatic).getFilters()) {
                        filterGroup.getFilters().add(filter);
                    }
                    // Pads an odd member count with a passthrough, so three members become four
                    // stages.
                    if (((GPUImageFilterGroup) filterStatic).getFilters().size() % 2 != 0) {

                        filterGroup.getFilters().add(new GPUImageFilter());
                    }
                }

                // The chain always ends with the blend stage and then a passthrough. The group is
                // then initialised again, its program is bound and it gets the current output
                // size.
                filterGroup.getFilters().add(alphaBlend);
                filterGroup.getFilters().add(new GPUImageFilter());
                filterGroup.init();
                GLES20.glUseProgram(filterGroup.getProgram());
                filterGroup.onOutputSizeChanged(mOutputWidth, mOutputHeight);
            }
        });

    }

    public void setSharpeness(float value) {
        sharpenFilter.setSharpness(value);
        model.setSharp(value);
        setDirty(true);
    }
}
