/*
 * createBitmap records the GL view's size, registers a draw-frame callback on its renderer and
 * asks for a render. On the GL thread, the callback reads the frame's pixels into a bitmap and
 * posts that bitmap to the main looper. onSceneRead then composes the final image, writes it as
 * JPEG and calls the listener. The listener is read only in onSceneRead, so it must be set before
 * that frame's result arrives.
 */
package com.belderix.collages.ui.edit.opengl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.belderix.collages.ui.edit.EditActivity;
import com.belderix.collages.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.opengles.GL10;

/**
 * Takes what the editor shows as one bitmap: the GL scene is read back after the next frame, then
 * the frame overlay and the stickers are drawn over it on the main thread. The bitmap is saved to
 * temp/screenshot.jpg and both are handed to the listener on the main thread.
 */
public class ScreenShortGeter {

    public interface CreateBitmapListener {
        void onBitmapCreated(Bitmap bitmap, String path);
    }

    private EditActivity activity;
    private CreateBitmapListener createBitmapListener;

    public ScreenShortGeter(EditActivity activity) {
        this.activity = activity;
    }

    private void drawView(Canvas canvas, View view) {
        canvas.save();
        // Stretches the view from its own size onto the bitmap. Example: a 540x960 view drawn on a
        // 1080x1920 bitmap is scaled by 2 on both axes.
        canvas.scale(1f * canvas.getWidth() / view.getWidth(), 1f * canvas.getHeight() / view.getHeight());
        view.draw(canvas);
        canvas.restore();
    }

    /**
     * GL rows run bottom-up, so the scene is drawn flipped. Views with no size yet are left out.
     */
    private void onSceneRead(Bitmap scene) {
        Bitmap bitmap = Bitmap.createBitmap(scene.getWidth(), scene.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.save();
        // Mirrors about the horizontal centre line, mapping y to height minus y. With a height of
        // 1920, the buffer's row 0 lands at the bottom.
        canvas.scale(1, -1, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
        canvas.drawBitmap(scene, 0, 0, null);
        canvas.restore();
        // The scene is not used after it is copied here, so its memory is freed at once.
        scene.recycle();
        // Stickers are drawn first and the frame overlay second, so the frame covers the stickers
        // where they overlap.
        for (View view : new View[]{activity.getStickersView(), activity.getFrameRender()}) {
            if (view.getWidth() > 0 && view.getHeight() > 0) {
                drawView(canvas, view);
            }
        }

        // path stays null when the folder or the write fails. The listener still receives the
        // bitmap in that case.
        String path = null;
        FileOutputStream out = null;
        try {
            File file = new File(Utils.getFolder("temp", activity), "screenshot.jpg");
            out = new FileOutputStream(file);
            // Quality 95. JPEG stores no alpha channel, so any transparency is lost in the file.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            path = file.getAbsolutePath();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Closed outside the try, so the stream is also released when compress throws.
        Utils.closeStream(out);

        if (createBitmapListener != null) {
            createBitmapListener.onBitmapCreated(bitmap, path);
        }
    }

    public void createBitmap() {
        EditGLSurfaceView view = activity.getEditGLSurfaceView();
        // The size is taken on the calling thread, so the callback reads exactly this many pixels
        // even if the view is resized before the frame is drawn.
        final int width = view.getWidth();
        final int height = view.getHeight();
        view.getRenderer().addOnDrawFrameListener(new EditGLRenderer.OnDrawFrameListener() {
            @Override
            public void onDrawFrame(GL10 gl) {
                // Four bytes per RGBA pixel. Example: 1080x1920 needs 8,294,400 bytes.
                ByteBuffer buffer = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
                // Runs on the GL thread inside the frame, where the context is current. Reading
                // starts at the bottom-left, which is why onSceneRead flips the image.
                GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
                final Bitmap scene = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                scene.copyPixelsFromBuffer(buffer);
                // Composing the image touches views and the listener, so the work moves to the
                // main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        onSceneRead(scene);
                    }
                });
            }
        });
        // Asks for a frame so the callback runs without waiting for some other change to the
        // scene.
        view.requestRender();
    }

    public void setCreateBitmapListener(CreateBitmapListener createBitmapListener) {
        this.createBitmapListener = createBitmapListener;
    }
}
