/*
 * Holds one texture, one filter and its vertex and texture-coordinate buffers, and draws them when
 * the scene calls onDrawFrame. Every GL change (a filter swap, a texture upload or a deletion) is
 * wrapped in a Runnable, because only the GL thread has a current context. onDrawFrame runs those
 * Runnables under the queue's lock and then draws. The image size fields are set at once on the
 * caller's thread, so they can describe a bitmap whose texture is not uploaded yet. Subclasses add
 * touch handling and texture placement.
 */
package com.belderix.collages.ui.edit.opengl.scene.types;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.belderix.collages.ui.edit.opengl.scene.SceneObjectGL;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.LinkedList;
import java.util.Queue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.OpenGlUtils;
import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil;

/**
 * Draws one textured quad through a GPUImage filter. Several renderers draw in turn into the same
 * frame, so onDrawFrame never clears the screen. GL work asked for from other threads is queued
 * with runOnDraw and runs at the start of the next frame.
 */
public abstract class GPUImageRenderer implements SceneObjectGL {
    /**
     * The whole surface in clip space; vertex order bottom-left, bottom-right, top-left, top-right.
     */
    public static final float CUBE[] = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };

    /**
     * Holds NO_TEXTURE until the first upload. The filter is still asked to draw with it.
     */
    protected int mGLTextureId = OpenGlUtils.NO_TEXTURE;
    /**
     * The last size given by onSurfaceChanged, 0 before that call. setFilter uses it to size a new
     * filter.
     */
    protected int mOutputWidth;
    protected int mOutputHeight;
    /**
     * Locked on itself, because runOnDraw is called from other threads while the GL thread drains
     * the queue.
     */
    protected final Queue<Runnable> mRunOnDraw = new LinkedList<>();

    private GPUImageFilter mFilter;
    /**
     * Starts as the shared CUBE array. setCube replaces this reference and does not copy the
     * array.
     */
    private float[] cube = CUBE;
    private final FloatBuffer mGLCubeBuffer;
    private final FloatBuffer mGLTextureBuffer;
    private int mImageWidth;
    private int mImageHeight;

    public GPUImageRenderer() {
        // Direct buffers in native order, 4 bytes per float. CUBE has 8 floats, so the vertex
        // buffer is 32 bytes.
        mGLCubeBuffer = ByteBuffer.allocateDirect(CUBE.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        mGLTextureBuffer = ByteBuffer.allocateDirect(TextureRotationUtil.TEXTURE_NO_ROTATION.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Fills both buffers now, so a draw before any setCube uses the full-surface quad.
        adjustImageScaling();
    }

    /**
     * Copies the quad set by setCube into the vertex buffer. The texture covers the quad once, its
     * first row at the top.
     */
    protected void adjustImageScaling() {
        mGLCubeBuffer.clear();
        // position(0) rewinds after put, so GL reads from the first vertex.
        mGLCubeBuffer.put(cube).position(0);
        mGLTextureBuffer.clear();
        mGLTextureBuffer.put(TextureRotationUtil.TEXTURE_NO_ROTATION).position(0);
    }

    public void deleteImage() {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glDeleteTextures(1, new int[]{mGLTextureId}, 0);
                mGLTextureId = OpenGlUtils.NO_TEXTURE;
            }
        });
    }

    public int getImageHeight() {
        return mImageHeight;
    }

    public int getImageWidth() {
        return mImageWidth;
    }

    public GPUImageFilter getmFilter() {
        return mFilter;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Runs tasks in the order they were queued. A task that queues another one sees it run in
        // the same frame, because the loop repeats until the queue is empty.
        synchronized (mRunOnDraw) {
            while (!mRunOnDraw.isEmpty()) {
                mRunOnDraw.poll().run();
            }
        }
        if (mFilter != null) {
            // Draws with the current texture id, so an image uploaded by a task in this frame
            // shows at once.
            mFilter.onDraw(mGLTextureId, mGLCubeBuffer, mGLTextureBuffer);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        mOutputWidth = width;
        mOutputHeight = height;
        if (mFilter != null) {
            // The program is made current before onOutputSizeChanged, which may set values on it.
            GLES20.glUseProgram(mFilter.getProgram());
            mFilter.onOutputSizeChanged(width, height);
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        if (mFilter != null) {
            // Builds the filter's program for the new surface's context.
            mFilter.init();
        }
    }

    public void runOnDraw(Runnable runnable) {
        synchronized (mRunOnDraw) {
            mRunOnDraw.add(runnable);
        }
    }

    /**
     * Quad corners in clip space, in the order of CUBE. They reach the vertex buffer through
     * adjustImageScaling on the GL thread.
     */
    public void setCube(float[] cube) {
        this.cube = cube;
    }

    /**
     * The filter is swapped on the GL thread: the old one is destroyed and the new one initialised
     * for the current output size.
     */
    public void setFilter(final GPUImageFilter filter) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // The new filter is stored before the old one is destroyed, so mFilter never
                // refers to a destroyed filter. The filter passed in must not be null, because
                // init is called on it.
                GPUImageFilter oldFilter = mFilter;
                mFilter = filter;
                if (oldFilter != null) {
                    oldFilter.destroy();
                }
                mFilter.init();
                GLES20.glUseProgram(mFilter.getProgram());
                mFilter.onOutputSizeChanged(mOutputWidth, mOutputHeight);
            }
        });
    }

    public void setImageBitmap(Bitmap bitmap) {
        setImageBitmap(bitmap, false);
    }

    /**
     * The size is known at once; the texture is replaced with the next frame, and the bitmap is
     * recycled after the upload when asked. A bitmap recycled before its frame has already been
     * replaced by its owner (AreaGl recycles the previous photo), so it is skipped.
     */
    public void setImageBitmap(final Bitmap bitmap, final boolean recycle) {
        // Read on the caller's thread, before the upload can recycle the bitmap.
        mImageWidth = bitmap.getWidth();
        mImageHeight = bitmap.getHeight();
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                if (bitmap.isRecycled()) {
                    return;
                }
                // The old texture is freed before the upload, so the renderer holds at most one
                // texture.
                if (mGLTextureId != OpenGlUtils.NO_TEXTURE) {
                    GLES20.glDeleteTextures(1, new int[]{mGLTextureId}, 0);
                }
                // With NO_TEXTURE, GPUImage's loadTexture creates a new texture id. recycle tells
                // it to free the bitmap afterwards.
                mGLTextureId = OpenGlUtils.loadTexture(bitmap, OpenGlUtils.NO_TEXTURE, recycle);
            }
        });
    }
}
