/*
 * Tests one area's filter chain on its own, without the editor. A 100x100 surface and a 20x10
 * photo feed a group of two probe passes that record the texture each draw receives. After one
 * draw, the photo, each probe's input and the result framebuffer must all be different. The blend
 * pass, second from the end, must read the photo texture. The passes run again only after a
 * change, and when they do they reuse the same textures and framebuffer.
 */
package com.belderix.collages.ui.edit.opengl.scene.types;

import android.graphics.Bitmap;

import com.belderix.collages.utils.filters.GPUImageAlphaBlendFrameBufferFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The filter chain of one area: every pass reads what the pass before it wrote, the area draws
 * the last pass, and the blend pass mixes with the unfiltered photo.
 */
@RunWith(RobolectricTestRunner.class)
public class FrameBufferRenderTest {

    /** Records the texture each pass of it is given. */
    private static class Probe extends GPUImageFilter {
        /**
         * One entry per draw, so the list's size is the number of times the pass ran.
         */
        List<Integer> inputs = new ArrayList<>();

        @Override
        public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
            inputs.add(textureId);
            // The normal draw still runs, so the chain's output stays as it would be without the
            // probe.
            super.onDraw(textureId, cubeBuffer, textureBuffer);
        }
    }

    @Test
    public void passesChainThroughFrameBuffers() {
        FrameBufferRender render = new FrameBufferRender();
        // Created, then sized, before a bitmap or filter is set, in the order the GL thread calls
        // them.
        render.onSurfaceCreated(null, null);
        render.onSurfaceChanged(null, 100, 100);
        render.setImageBitmap(Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888));
        Probe first = new Probe();
        Probe second = new Probe();
        render.setFilterStatic(new GPUImageFilterGroup(new ArrayList<GPUImageFilter>(Arrays.asList(first, second))));
        // Marked dirty so the first draw runs the passes.
        render.setDirty(true);
        render.onDrawFrame(null);

        int photo = render.mGLTextureId;
        int first_in = first.inputs.get(0);
        int second_in = second.inputs.get(0);
        int result = render.getFrameBuffer();
        // Four different ids: no pass reads the photo texture directly or writes into its own
        // input, and the result is a separate framebuffer.
        assertEquals(4, new HashSet<>(Arrays.asList(photo, first_in, second_in, result)).size());
        // -1 would mean no result framebuffer was made.
        assertFalse(result == -1);
        List<GPUImageFilter> filters = render.getFilterGroup().getFilters();
        // The blend is second from the end because one more pass follows it.
        GPUImageAlphaBlendFrameBufferFilter blend = (GPUImageAlphaBlendFrameBufferFilter) filters.get(filters.size() - 2);
        assertEquals(photo, blend.mFilterSourceTexture2);

        // Passes run again only after a change.
        render.onDrawFrame(null);
        // The second draw with no change does not run the passes again.
        assertEquals(1, second.inputs.size());
        render.setBrightness(0.1f);
        render.onDrawFrame(null);
        // After the brightness change the second probe runs again and reads the same texture as
        // before, and the result stays in the same framebuffer.
        assertEquals(Arrays.asList(second_in, second_in), second.inputs);
        assertEquals(result, render.getFrameBuffer());
    }
}
