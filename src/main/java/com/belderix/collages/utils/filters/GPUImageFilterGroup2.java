/*
 * Chains the filters on the GL thread. onOutputSizeChanged allocates one texture-backed frame
 * buffer per filter, and onDraw feeds each pass the previous pass's texture until the final result
 * is left in previousTexture. The isDirty flag lets the chain be skipped on frames where nothing
 * changed. init and destroy are passed on to every child.
 */
package com.belderix.collages.utils.filters;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.OpenGlUtils;
import jp.co.cyberagent.android.gpuimage.Rotation;
import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil;

/**
 * Runs every filter of its list in turn, each into its own frame buffer, and draws nothing to the
 * screen: the last pass's texture is read with getPreviousTexture. The list is live, so it may be
 * edited on the GL thread before init and onOutputSizeChanged. Passes run only while dirty.
 * <p>
 * The first pass reads the input with the caller's texture coordinates; later passes read frame
 * buffers with y flipped, so every frame buffer holds the picture the same way up, first row at
 * the bottom. A GPUImageAlphaBlendFrameBufferFilter gets the group's input as its second texture.
 */
public class GPUImageFilterGroup2 extends GPUImageFilter {
    private List<GPUImageFilter> mFilters;
    private int[] mFrameBuffers;
    private int[] mFrameBufferTextures;
    private final FloatBuffer mGLTextureFlipBuffer;
    /**
     * Volatile, so a setDirty call from another thread is seen by the next onDraw.
     */
    private volatile boolean isDirty = true;
    private int previousTexture = OpenGlUtils.NO_TEXTURE;

    public GPUImageFilterGroup2(List<GPUImageFilter> filters) {
        mFilters = filters;
        float[] flip = TextureRotationUtil.getRotation(Rotation.NORMAL, false, true);
        // Allocated once, in a direct buffer with native byte order and 4 bytes per float, as GL
        // requires.
        mGLTextureFlipBuffer = ByteBuffer.allocateDirect(flip.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        mGLTextureFlipBuffer.put(flip).position(0);
    }

    private void destroyFramebuffers() {
        if (mFrameBufferTextures != null) {
            GLES20.glDeleteTextures(mFrameBufferTextures.length, mFrameBufferTextures, 0);
            mFrameBufferTextures = null;
        }
        if (mFrameBuffers != null) {
            GLES20.glDeleteFramebuffers(mFrameBuffers.length, mFrameBuffers, 0);
            mFrameBuffers = null;
        }
        // Reset so that getPreviousTexture never hands out a deleted texture id.
        previousTexture = OpenGlUtils.NO_TEXTURE;
    }

    public List<GPUImageFilter> getFilters() {
        return mFilters;
    }

    public int getPreviousTexture() {
        return previousTexture;
    }

    @Override
    public void onDestroy() {
        destroyFramebuffers();
        for (GPUImageFilter filter : mFilters) {
            filter.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // Queued onDraw tasks run even on frames that skip the passes.
        runPendingOnDrawTasks();
        // No pass runs before the first onOutputSizeChanged; on clean frames the last
        // previousTexture stays valid.
        if (!isDirty || mFrameBuffers == null) {
            return;
        }
        // The flag is cleared before the passes, so a setDirty(true) that arrives during them
        // causes another run on the next frame.
        isDirty = false;
        int texture = textureId;
        for (int i = 0; i < mFilters.size(); i++) {
            GPUImageFilter filter = mFilters.get(i);
            if (filter instanceof GPUImageAlphaBlendFrameBufferFilter) {
                ((GPUImageAlphaBlendFrameBufferFilter) filter).mFilterSourceTexture2 = textureId;
            }
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffers[i]);
            filter.onDraw(texture, cubeBuffer, i == 0 ? textureBuffer : mGLTextureFlipBuffer);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            // For example, with three filters the chain is input → fb0 → fb1 → fb2, and
            // previousTexture ends as the texture of fb2.
            texture = mFrameBufferTextures[i];
        }
        // With an empty list this is the input textureId itself.
        previousTexture = texture;
    }

    @Override
    public void onInit() {
        // The group's own program is set up before its children's.
        super.onInit();
        for (GPUImageFilter filter : mFilters) {
            filter.init();
        }
    }

    /**
     * One frame buffer of the output size per filter; the passes run again on the next draw.
     */
    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // The old buffers are freed first, so repeated size changes do not leak GL objects.
        destroyFramebuffers();
        int size = mFilters.size();
        mFrameBuffers = new int[size];
        mFrameBufferTextures = new int[size];
        for (int i = 0; i < size; i++) {
            mFilters.get(i).onOutputSizeChanged(width, height);
            GLES20.glGenFramebuffers(1, mFrameBuffers, i);
            GLES20.glGenTextures(1, mFrameBufferTextures, i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mFrameBufferTextures[i]);
            // This allocates storage only, with no pixel data: RGBA, one byte per channel, at the
            // full output size.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            // Linear filtering with edge clamping; clamping also lets textures whose sizes are not
            // powers of two work in GLES 2.0.
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffers[i]);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D, mFrameBufferTextures[i], 0);
            // Unbinding leaves texture 0 and frame buffer 0 bound for whatever draws next.
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
        isDirty = true;
    }

    public void setDirty(boolean isDirty) {
        // True makes the next onDraw rerun every pass; false keeps the last output as it is.
        this.isDirty = isDirty;
    }
}
