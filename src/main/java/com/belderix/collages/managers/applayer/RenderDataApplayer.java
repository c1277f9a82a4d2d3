/*
 * Renders a collage off-screen into one ARGB bitmap. applay draws in a fixed order onto the shared
 * canvasResult: the background, then a blurred shadow for every area, then each area's filtered
 * image cut to its shape, then the stickers, and the frame last. That order puts every shadow
 * under every image and the frame above everything. After each step applay reports progress and
 * checks the volatile cancel flag, which cancel may set from another thread. When the flag is set,
 * the result bitmap is recycled and null is returned. The result bitmap is allocated once in the
 * constructor, so every applay call draws onto that same bitmap.
 */
package com.belderix.collages.managers.applayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLES10;
import android.text.TextUtils;
import android.util.Log;

import com.caverock.androidsvg.SVGParseException;
import com.belderix.collages.ui.edit.BitmapLoader;
import com.belderix.collages.ui.edit.backgrounds.AreaGlData;
import com.belderix.collages.ui.edit.backgrounds.BackgroundGenerator;
import com.belderix.collages.ui.edit.filters.applay.FilterApplayer;
import com.belderix.collages.ui.edit.frames.FrameGenerator;
import com.belderix.collages.ui.edit.frames.FrameItem;
import com.belderix.collages.ui.edit.opengl.scene.types.BackgroundRender;
import com.belderix.collages.ui.edit.stickers.scale.PngItem;
import com.belderix.collages.ui.edit.stickers.scale.StickerData;
import com.belderix.collages.ui.edit.stickers.scale.SvgItem;
import com.belderix.collages.ui.edit.stickers.scale.TextControllerItem;
import com.belderix.collages.utils.Utils;
import com.belderix.collages.utils.filters.GPUImageAlphaBlendFrameBufferFilter;
import com.belderix.collages.utils.view.MarginHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter;

public class RenderDataApplayer {
    private static final String TAG = "RenderDataApplayer ";
    private Canvas canvasResult;
    private Bitmap bitmapResult;
    private int widthResult = 100;
    private int heightResult = 100;
    private Paint paint;
    /**
     * Full size of the GL surface. It is paired with externalRect to rescale GL translations into
     * output pixels.
     */
    private RectF surfaceSize;
    /**
     * The output rectangle (0,0,width,height). Stickers are mapped onto it, and margins and shadow
     * radii scale with its width.
     */
    private RectF externalRect;
    private Context context;

    /**
     * Volatile because cancel and setListener may run on another thread while applay is drawing.
     */
    private volatile ProgressListener listener;
    private volatile boolean isCanceled = false;

    /**
     * Allocates the whole ARGB_8888 result up front at 4 bytes per pixel, so a 2000x2000 output
     * costs 16,000,000 bytes. The shared paint is used for background tiles, unshadowed areas and
     * the frame.
     */
    public RenderDataApplayer(Context context, int width, int height) {
        Utils.logMemInfo("RenderDataApplayer 1", context);
        this.context = context;
        this.widthResult = width;
        this.heightResult = height;
        externalRect = new RectF(0, 0, width, height);
        surfaceSize = new RectF(Utils.getSurfaceSize(context));

        bitmapResult = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvasResult = new Canvas(bitmapResult);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        Utils.logMemInfo("RenderDataApplayer 2", context);
    }

    /**
     * Areas with an empty image path draw nothing. The area's shape path is built in output
     * pixels, and its bounds size every temporary bitmap. The image is loaded and filtered, then
     * placed by the area's matrix. It is then kept only where the shape mask is opaque. The shadow
     * pass draws only a blurred black silhouette of that mask. The normal pass draws the masked
     * image at the bounds' top-left corner.
     */
    private void createArea(final AreaGlData areaGlData, boolean isShadow) throws IOException {
        if (!TextUtils.isEmpty(areaGlData.getImagePath())) {

            MarginHelper marginHelper = new MarginHelper(areaGlData.getArea(),context);
            marginHelper.setMargins(areaGlData.getMarginData().getMargin());
            marginHelper.setScale(areaGlData.getMarginData().getScale());

            Path path = marginHelper.getPath(widthResult, heightResult);
            RectF rect = new RectF();
            path.computeBounds(rect, true);

            Bitmap innerBitmap = createArea_createInnerImage(areaGlData, rect, isShadow);
            Bitmap innerBitmapAligne = createArea_createInnerBitmapAligne(innerBitmap, path, rect, areaGlData);
            // Recycled as soon as the aligned copy exists, which frees memory before the mask
            // bitmap is allocated.
            innerBitmap.recycle();
            Bitmap maskBitmap = createArea_createMaskBitmap(path, rect, areaGlData);

            Paint p = new Paint();
            p.setAntiAlias(true);
            p.setFilterBitmap(true);
            p.setDither(true);
            // SRC_IN keeps image pixels only where the mask already has alpha, so the image takes
            // the rounded, margin-trimmed shape.
            p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

            Canvas maskCanvas = new Canvas(maskBitmap);
            maskCanvas.drawBitmap(innerBitmapAligne, 0, 0, p);
            innerBitmapAligne.recycle();

            if (isShadow) {
                // The radius scales with output width. For example, shadow 0.3 on a 1500 px wide
                // output gives 0.3*1500/30 = 15 px of blur.
                float shadowRadius = areaGlData.getShadow() * widthResult / 30f;
                if (shadowRadius > 0) {
                    // extractAlpha keeps only coverage, so the shadow's colour comes from the
                    // paint (black) and not from the image.
                    Bitmap alpha = maskBitmap.extractAlpha();
                    BlurMaskFilter blur = new BlurMaskFilter(shadowRadius, BlurMaskFilter.Blur.NORMAL);
                    Paint paint = new Paint();
                    paint.setMaskFilter(blur);
                    paint.setColor(Color.BLACK);
                    canvasResult.drawBitmap(alpha, rect.left, rect.top, paint);
                    alpha.recycle();
                }

            } else {
                canvasResult.drawBitmap(maskBitmap, rect.left, rect.top, paint);
            }
            maskBitmap.recycle();
            Utils.logMemInfo("RenderDataApplayer area ", context);
        }

    }

    /**
     * Builds a bounds-sized transparent bitmap. The loaded image is drawn into it through the
     * area's own matrix, inside the rectangle that Utils.getOuterRect derives from the bounds size
     * and the image size.
     */
    private Bitmap createArea_createInnerBitmapAligne(Bitmap innerBitmap, Path path, RectF rect, AreaGlData areaGlData) {
        Bitmap innerBitmapAligne = Bitmap.createBitmap((int) rect.width(), (int) rect.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(innerBitmapAligne);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        Paint pImage = new Paint();
        pImage.setColor(Color.RED);
        pImage.setStyle(Paint.Style.FILL);
        pImage.setAntiAlias(true);
        pImage.setFilterBitmap(true);
        pImage.setDither(true);

        RectF r1 = new RectF(0, 0, innerBitmap.getWidth(), innerBitmap.getHeight());
        RectF r2 = new RectF(0, 0, rect.width(), rect.height());
        r2 = Utils.getOuterRect(r2, r1);


        Matrix m = new Matrix(areaGlData.getMatrix());
        Matrix matrixGl = new Matrix();
        matrixGl.setRectToRect(externalRect, surfaceSize, Matrix.ScaleToFit.FILL);

        // The smaller ratio of output to area size. For example, a 1000x1000 output with a 500x250
        // area gives min(2, 4) = 2.
        float scale = Math.min(1f * externalRect.width() / rect.width(), 1f * externalRect.height() / rect.height());
        // Convert the GL translation into the output bitmap's coordinate space
        float values[] = new float[9];
        m.getValues(values);
        // With scale 2, output width 1000 and surface width 1080, the divisor is 2/1000*1080 =
        // 2.16, so a GL x-translation of 216 becomes 100.
        values[Matrix.MTRANS_X] = values[Matrix.MTRANS_X] / (scale / externalRect.width() * surfaceSize.width());
        values[Matrix.MTRANS_Y] = values[Matrix.MTRANS_Y] / (scale / externalRect.height() * surfaceSize.height());
        m.setValues(values);


        canvas.concat(m);
        canvas.drawBitmap(innerBitmap, null, r2, pImage);
        return innerBitmapAligne;
    }

    /**
     * Loads the area image near its bounds size, applies the colour adjustments and the effect on
     * the GPU, and returns the filtered bitmap. It throws IllegalArgumentException when loading
     * fails. The shadow pass skips filtering because it uses only alpha.
     */
    private Bitmap createArea_createInnerImage(AreaGlData areaGlData, RectF rect, boolean isShadow) throws IOException {
        int fittedWidth = (int) rect.width();
        int fittedHeight = (int) rect.height();
        Bitmap innserBitmap =
                new BitmapLoader() {
                    @Override
                    public int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight) {
                        // The sample size is raised until both sides fit within 2000 px. For
                        // example, a 6000x4000 source with a base sample of 2 gives 3000 px, which
                        // is too wide, so it becomes 3, giving 2000x1333.
                        int inSampleSize = super.calculateInSampleSize(width, height, reqWidth, reqHeight);
                        int maxTextureSize = 2000;
                        while (width / inSampleSize > maxTextureSize || height / inSampleSize > maxTextureSize) {
                            inSampleSize++;
                        }
                        return inSampleSize;
                    }
                }.load(areaGlData.getImagePath(), fittedWidth, fittedHeight, context);
        if (innserBitmap == null || innserBitmap.isRecycled())
            throw new IllegalArgumentException("RenderDataApply - Image not loaded. TargetImageSize=" + fittedWidth + "x" + fittedHeight + " path=" + areaGlData.getImagePath());
        Log.e(TAG, "Bitmap Size = " + innserBitmap.getWidth() + "x" + innserBitmap.getHeight());

        //filter BEGIN-------------------------
        if (!isShadow) {
            FrameBufferRenderData frameBufferRenderData = areaGlData.getFrameBufferRenderData();
            List<GPUImageFilter> filtersList = new ArrayList<>();

            GPUImageFilter filterBrightness = null;
            float v = frameBufferRenderData.getBrightness();
            // Each adjustment is built only when its value is not neutral: 0 for brightness,
            // exposure and sharpness, 1 for contrast. An untouched image with no effect skips the
            // GPU pass entirely.
            if (v != 0)
                filterBrightness = new GPUImageBrightnessFilter(v);
            GPUImageFilter filterContrast = null;
            v = frameBufferRenderData.getContrast();
            if (v != 1f)
                filterContrast = new GPUImageContrastFilter(v);
            GPUImageFilter filterExposure = null;
            v = frameBufferRenderData.getExposure();
            if (v != 0)
                filterExposure = new GPUImageExposureFilter(v);
            GPUImageFilter filterSharpen = null;
            v = frameBufferRenderData.getSharp();
            if (v != 0)
                filterSharpen = new GPUImageSharpenFilter(v);
            GPUImageAlphaBlendFrameBufferFilter filterAlphaBlend = null;
            v = frameBufferRenderData.getAlphaBlend();
            if (v != 0) {
                filterAlphaBlend = new GPUImageAlphaBlendFrameBufferFilter(v);
                // The alpha-blend filter takes the unfiltered image as its second input.
                filterAlphaBlend.setBitmap(innserBitmap);
            }

            GPUImageFilter filterEffect = null;
            if (frameBufferRenderData.getFilter() != null && frameBufferRenderData.getFilter().getEffects() != null && frameBufferRenderData.getFilter().getEffects().size() > 0) {
                filterEffect = new FilterApplayer().applayFilter(frameBufferRenderData.getFilter(), new Rect(0, 0, innserBitmap.getWidth(), innserBitmap.getHeight()), context);
            }

            if (filterBrightness != null) filtersList.add(filterBrightness);
            if (filterContrast != null) filtersList.add(filterContrast);
            if (filterExposure != null) filtersList.add(filterExposure);
            if (filterSharpen != null) filtersList.add(filterSharpen);

            if (filterEffect instanceof GPUImageFilterGroup) {
                List<GPUImageFilter> listFilter = ((GPUImageFilterGroup) filterEffect).getFilters();
                for (GPUImageFilter item : listFilter) filtersList.add(item);
                // Pads the effect's filters with a pass-through filter so the effect always adds
                // an even number of entries.
                if (listFilter.size() % 2 != 0)
                    filtersList.add(new GPUImageFilter());
            }

            if (filterAlphaBlend != null) {
                // With this padding the alpha-blend filter always lands at an odd index. For
                // example, 4 filters become 5 with the pad, and alpha blend goes at index 5. With
                // 3 filters it goes at index 3.
                if (filtersList.size() % 2 == 0)
                    filtersList.add(new GPUImageFilter());
                filtersList.add(filterAlphaBlend);
            }

            if (filtersList.size() != 0) {
                GPUImageFilterGroup filterGroup = new GPUImageFilterGroup(filtersList);
                GPUImage image = new GPUImage(context);
                image.setFilter(filterGroup);
                Bitmap filteredBitmap = image.getBitmapWithFilterApplied(innserBitmap);

                // Any GL error left by the filter pass is rethrown as OutOfMemoryError, which
                // aborts the render.
                int glError = GLES10.glGetError();
                Log.e("GL_ERROR", glError + "");
                if (glError != GLES10.GL_NO_ERROR)
                    throw new OutOfMemoryError("RenderDataApply - Image not filtered. GL_ERROR=" + glError);

                // The original is recycled only when a different bitmap came back. This avoids
                // recycling the bitmap that is about to be returned.
                if (filteredBitmap != null && filteredBitmap != innserBitmap) {
                    innserBitmap.recycle();
                    innserBitmap = filteredBitmap;
                }
            }
        }
        //filter END-------------------------

        return innserBitmap;
    }

    /**
     * Builds a bounds-sized mask in which only alpha matters. The red fill just supplies opaque
     * coverage for SRC_IN and extractAlpha.
     */
    private Bitmap createArea_createMaskBitmap(Path path, RectF rect, AreaGlData areaGlData) {
        Bitmap maskBitmap = Bitmap.createBitmap((int) rect.width(), (int) rect.height(), Bitmap.Config.ARGB_8888);
        Canvas maskCanvas = new Canvas(maskBitmap);
        maskCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        Paint pBg = new Paint();
        pBg.setColor(Color.RED);
        pBg.setStyle(Paint.Style.FILL);
        pBg.setAntiAlias(true);
        pBg.setDither(true);
        pBg.setFilterBitmap(true);

        // The corner radius is a fraction of half the shorter side. For example, a 400x300 area
        // with rounded 0.5 gives 150*0.5 = 75 px.
        float rSize = Math.min(rect.width(), rect.height()) / 2f;
        float round = areaGlData.getRounded();
        float r = rSize * round;

        pBg.setPathEffect(new CornerPathEffect(r));
        // The path is in output coordinates, so shifting by minus the bounds' top-left corner puts
        // it at the mask's origin.
        maskCanvas.translate(-rect.left, -rect.top);
        maskCanvas.drawPath(path, pBg);

        // A DST_OUT stroke erases a band along the shape's edge. The width is margin times output
        // width, for example 0.02*1000 = 20 px. The stroke is centred on the path, so 10 px of it
        // falls inside the shape.
        if (areaGlData.getMarginData().getMargin() > 0) {
            pBg.setStyle(Paint.Style.STROKE);
            pBg.setStrokeWidth((float) areaGlData.getMarginData().getMargin() * externalRect.width());
            pBg.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            maskCanvas.drawPath(path, pBg);
            Utils.drawPathFix(maskCanvas, path, pBg);
        }
        maskCanvas.translate(rect.left, rect.top);
        return maskBitmap;
    }

    /**
     * A colour background fills the whole canvas. An image background is loaded once and tiled in
     * n columns of width/n, with tile height kept in the image's aspect ratio. For example, width
     * 1000, n 4 and a 500x300 tile give 250x150 cells. Height 1000 then needs 1000/150+1 = 7 rows,
     * covering 1050 px.
     */
    private void createBackground(BackgroundRenderData data) throws IOException, SVGParseException {
        Utils.logMemInfo("RenderDataApplayer bg 1", context);
        if (data.getType() == BackgroundRender.TYPE_COLOR) {
            canvasResult.drawColor(data.getColor());
        }
        if (data.getType() == BackgroundRender.TYPE_IMAGE) {
            int n = data.getTailCount();
            Bitmap bitmap = BackgroundGenerator.getBitmap(data.getBackgroundItem(), widthResult / n, 0);

            Rect r0 = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            Rect r = new Rect();

            int w = widthResult / n;
            int h = (int) ((1.0 * widthResult / n) * r0.height() / r0.width());
            int n2 = (int) Math.floor(heightResult / h) + 1;
            for (int x = 0; x < n; x++) {
                for (int y = 0; y < n2; y++) {
                    r.set(x * w, y * h, (x + 1) * w, (y + 1) * h);
                    canvasResult.drawBitmap(bitmap, r0, r, paint);
                }
            }

        }
        Utils.logMemInfo("RenderDataApplayer bg 2", context);
    }

    /**
     * Does nothing without a frame item or its big generated path. Otherwise the frame is rendered
     * as a PNG whose side is the larger output dimension, then stretched over the full result.
     */
    private void createFrame(FrameItem frameItem) {
        if (frameItem == null || frameItem.getFilePathBigGenerated() == null)
            return;

        String path = Utils.getFolder("temp", context).getAbsolutePath() + "/frame.png";
        // Deletes the previous temp frame first so the decode reads only what this call generates.
        new File(path).delete();
        int size = Math.max(widthResult, heightResult);
        FrameGenerator frameGenerator = new FrameGenerator(context);
        frameGenerator.generatePreview(frameItem, size, path);

        Bitmap bitmap = BitmapFactory.decodeFile(path);
        canvasResult.drawBitmap(bitmap, null, new RectF(0, 0, bitmapResult.getWidth(), bitmapResult.getHeight()), paint);
        bitmap.recycle();
    }

    /**
     * Each sticker type matches exactly one branch. Types other than these three draw nothing.
     */
    private void createSticker(StickerData stickerData) {
        if (stickerData.getType() == StickerData.Type.text)
            createStickerText(stickerData);
        if (stickerData.getType() == StickerData.Type.png)
            createStickerPng(stickerData);
        if (stickerData.getType() == StickerData.Type.svg)
            createStickerSvg(stickerData);
    }

    /**
     * Inverting the view's image matrix maps the square view (side = view width) into image
     * coordinates. setRectToRect then stretches that rectangle over the output, and
     * post-concatenating it onto the sticker's own matrix carries the sticker from view
     * coordinates to output pixels. The PNG item is recycled after drawing.
     */
    private void createStickerPng(StickerData stickerData) {
        PngItem item = new PngItem(stickerData.getPath(), context, null);
        item.setColor(stickerData.getColor());

        float size = stickerData.getTotalViewSize();
        Matrix m = stickerData.getImageMatrix();
        Matrix inverseMatrix = new Matrix(m);
        m.invert(inverseMatrix);

        RectF rF = new RectF(0, 0, size, size);
        inverseMatrix.mapRect(rF);
        Matrix matrixInvert = new Matrix();
        matrixInvert.setRectToRect(rF, externalRect, Matrix.ScaleToFit.FILL);
        Matrix matrixFinal = stickerData.getMatrix();
        matrixFinal.postConcat(matrixInvert);

        item.getMatrix().set(matrixFinal);
        item.draw(canvasResult);
        item.recycle();
    }

    /**
     * Uses the same view-to-output mapping as the PNG path.
     */
    private void createStickerSvg(StickerData stickerData) {
        SvgItem item = new SvgItem(stickerData.getPath(), context, null);
        item.setColor(stickerData.getColor());

        float size = stickerData.getTotalViewSize();
        Matrix m = stickerData.getImageMatrix();
        Matrix inverseMatrix = new Matrix(m);
        m.invert(inverseMatrix);

        RectF rF = new RectF(0, 0, size, size);
        inverseMatrix.mapRect(rF);
        Matrix matrixInvert = new Matrix();
        matrixInvert.setRectToRect(rF, externalRect, Matrix.ScaleToFit.FILL);
        Matrix matrixFinal = stickerData.getMatrix();
        matrixFinal.postConcat(matrixInvert);

        item.getMatrix().set(matrixFinal);
        item.draw(canvasResult);
    }

    /**
     * Uses the same view-to-output mapping, with the item built from the text model instead of a
     * file path.
     */
    private void createStickerText(StickerData stickerData) {
        TextControllerItem item = new TextControllerItem(stickerData.getTextModel(), context, null);
        item.setColor(stickerData.getColor());

        float size = stickerData.getTotalViewSize();
        Matrix m = stickerData.getImageMatrix();
        Matrix inverseMatrix = new Matrix(m);
        m.invert(inverseMatrix);

        RectF rF = new RectF(0, 0, size, size);
        inverseMatrix.mapRect(rF);
        Matrix matrixInvert = new Matrix();
        matrixInvert.setRectToRect(rF, externalRect, Matrix.ScaleToFit.FILL);
        Matrix matrixFinal = stickerData.getMatrix();
        matrixFinal.postConcat(matrixInvert);

        item.getMatrix().set(matrixFinal);
        item.draw(canvasResult);
    }

    private void notifyListener(int progress, int total) {
        // Read once: cancel() may clear the listener from another thread.
        ProgressListener listener = this.listener;
        if (listener != null)
            listener.onProgress(progress, total);
    }

    /**
     * The maximum counts one step per area for shadows, one per area for images, one for the
     * background, one per sticker and one for the frame. For example, 3 areas and 2 stickers give
     * 3*2+1+2+1 = 10.
     */
    public Bitmap applay(RenderData renderData) throws IOException, SVGParseException {
        int progress = 0;
        int progressMax = renderData.getAreaGlDataList().size() * 2 + 1 + renderData.getStickerDataList().size() + 1;
        notifyListener(progress, progressMax);

        if (isCanceled) {
            bitmapResult.recycle();
            return null;
        }
        createBackground(renderData.getBackgroundRenderData());
        progress++;
        notifyListener(progress, progressMax);

        if (isCanceled) {
            bitmapResult.recycle();
            return null;
        }
        for (AreaGlData areaGlData : renderData.getAreaGlDataList()) {
            // Areas without a shadow skip drawing but still advance progress, so the count reaches
            // progressMax.
            if (areaGlData.getShadow() > 0)
                createArea(areaGlData, true);
            progress++;
            notifyListener(progress, progressMax);
            if (isCanceled) {
                bitmapResult.recycle();
                return null;
            }
        }
        for (AreaGlData areaGlData : renderData.getAreaGlDataList()) {
            createArea(areaGlData, false);
            progress++;
            notifyListener(progress, progressMax);
            if (isCanceled) {
                bitmapResult.recycle();
                return null;
            }
        }
        for (StickerData stickerData : renderData.getStickerDataList()) {
            createSticker(stickerData);
            progress++;
            notifyListener(progress, progressMax);
            if (isCanceled) {
                bitmapResult.recycle();
                return null;
            }
        }
        createFrame(renderData.getFrameItem());
        progress++;
        notifyListener(progress, progressMax);
        if (isCanceled) {
            bitmapResult.recycle();
            return null;
        }
        return bitmapResult;
    }

    /**
     * Stopping waits for the next check in applay, so the step in progress finishes first.
     * Clearing the listener stops further progress callbacks right away.
     */
    public void cancel() {
        this.isCanceled = true;
        setListener(null);
    }

    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    // =============================================================================================
    // Inner classes
    // =============================================================================================

    public interface ProgressListener {
        public void onProgress(int curProgress, int progressMax);
    }
}
