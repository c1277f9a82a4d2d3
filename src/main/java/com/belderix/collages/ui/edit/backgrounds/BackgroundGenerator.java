/*
 * Turns background images into small masked preview PNGs and reports each finished item. getBitmap
 * decodes a source file, rasterizing an SVG at a requested size or decoding other formats
 * directly. generatePreview draws each source center-cropped inside a mask on one reused square
 * bitmap, writes it to the item's generated path and records the item as loaded, so later runs
 * skip it. The asynch variants run on a new thread, so the listener is called off the main thread.
 */
package com.belderix.collages.ui.edit.backgrounds;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;
import com.belderix.collages.R;
import com.belderix.collages.api.errors.HandledException;
import com.belderix.collages.utils.ELog;
import com.belderix.collages.utils.Utils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BackgroundGenerator  {

    /**
     * Preview side length in dp, converted to pixels for the current screen in generatePreview.
     */
    private static final float SIZE_IN_DP = 31;

    private Context context;
    private Listener listener;
    /**
     * Synchronized because previews are generated on worker threads, which may overlap.
     */
    private List<BackgroundItem> lodedItems = Collections.synchronizedList(new ArrayList<BackgroundItem>());

    public BackgroundGenerator(Context context) {
        this.context = context;
    }

    /**
     * A non-positive width or height means that side is derived from the other. When both are
     * non-positive, the SVG keeps its own size.
     */
    public static Bitmap getBitmap(BackgroundItem item, int width, int height) throws IOException, SVGParseException {
        Bitmap bitmap;
        final String imagePath = item.getFilePath();

        if (imagePath.endsWith(".svg")) {
            SVG svg;
            svg = SVG.getFromInputStream(new FileInputStream(imagePath));
            float docHeight = svg.getDocumentHeight();
            float docWidth = svg.getDocumentWidth();
            // When the SVG declares no width or height, the viewBox size is used instead, if there
            // is one.
            if (docWidth == 0 || docHeight == 0) {
                RectF docRect = svg.getDocumentViewBox();
                if (docRect != null) {
                    docHeight = docRect.height();
                    docWidth = docRect.width();
                }
            }
            RectF docRect = new RectF(0, 0, docWidth, docHeight);
            RectF renderRect = new RectF(docRect);
            if (width > 0 && height > 0) {
                renderRect = Utils.getOuterRect(new RectF(0, 0, width, height), docRect);
                renderRect.set(0, 0, renderRect.width(), renderRect.height());
            }
            // Only height given: both sides scale by height / document height. For example, a
            // 200x100 document at height 50 renders 100x50.
            if (width <= 0 && height > 0) {
                float outerWidth;
                float scale = height / docRect.height();
                outerWidth = renderRect.right * scale;
                final float outerHeight = renderRect.bottom * scale;
                renderRect.right = outerWidth;
                renderRect.bottom = outerHeight;
            }
            // Only width given: a 300x200 document at width 101 scales by about 0.337 to 101x67.3.
            // That floors to 101x67, and the odd width then drops to 100.
            if (width > 0 && height <= 0) {
                float outerWidth;
                float scale = width / docRect.width();
                outerWidth = renderRect.right * scale;
                float outerHeight = renderRect.bottom * scale;
                int intWidth = (int) Math.floor(outerWidth);
                int intHeight = (int) Math.floor(outerHeight);
                // keep the width even
                intWidth = intWidth % 2 == 1 ? intWidth - 1 : intWidth;
                outerWidth = intWidth;
                outerHeight = intHeight;
                renderRect.right = outerWidth;
                renderRect.bottom = outerHeight;
            }
            bitmap = Bitmap.createBitmap((int) Math.floor(renderRect.width()), (int) Math.floor(renderRect.height()), Bitmap.Config.ARGB_8888);
            Canvas tempCanvas = new Canvas(bitmap);
            Matrix matrix = new Matrix();
            // FILL stretches the document onto the render rect, even where rounding changed its
            // aspect ratio slightly.
            matrix.setRectToRect(docRect, renderRect, Matrix.ScaleToFit.FILL);
            tempCanvas.concat(matrix);
            svg.renderToCanvas(tempCanvas);
            // DST_OVER paints white only behind what was drawn, so transparent SVG areas end up
            // white.
            tempCanvas.drawColor(Color.WHITE, PorterDuff.Mode.DST_OVER);
        } else {
            InputStream in = new FileInputStream(imagePath);
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        }
        return bitmap;
    }

    private void onLoaded(BackgroundItem item) {
        lodedItems.add(item);
        if (listener != null) {
            listener.onLoaded(item);
        }
    }

    public void generatePreview(List<BackgroundItem> items) {
        Resources res = context.getResources();
        int imageSizeInPx = (int) Utils.dpToPx(SIZE_IN_DP, context);
        Bitmap outBitmap = Bitmap.createBitmap(imageSizeInPx, imageSizeInPx, Bitmap.Config.ARGB_8888);
        Bitmap sourseBitmapMask = BitmapFactory.decodeResource(res, R.drawable.edit_menu_background_mask);
        Canvas canvas = new Canvas(outBitmap);
        Paint paint = new Paint();
        Rect targetFrame = new Rect(0, 0, imageSizeInPx, imageSizeInPx);
        Rect sourceMaskFrame = new Rect(0, 0, sourseBitmapMask.getWidth(), sourseBitmapMask.getHeight());
        canvas.drawBitmap(sourseBitmapMask, sourceMaskFrame, targetFrame, paint);
        // SRC_IN keeps the image only where the mask already has alpha, which cuts the preview to
        // the mask's shape.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        for (BackgroundItem item : items) {
            // Items that are already loaded are reported again but not redrawn.
            if (isLoaded(item)) {
                onLoaded(item);
                continue;
            }
            try {
                Bitmap sourceBitmap = getBitmap(item, imageSizeInPx, imageSizeInPx);
                Rect sourceFrame = new Rect(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
                Rect destinationFrame = new Rect(targetFrame);
                // center-crop the image into the preview frame
                double xScale = 1.0 * destinationFrame.width() / sourceFrame.width();
                double yScale = 1.0 * destinationFrame.height() / sourceFrame.height();
                // The larger scale covers the whole frame. For example, a 200x100 source into a
                // 62x62 frame gives scales 0.31 and 0.62. It takes 0.62, giving 124x62 placed at
                // left -31, top 0.
                double scaleFactor = Math.max(xScale, yScale);
                int scaledWidth = (int) (sourceFrame.width() * scaleFactor);
                int scaledHeight = (int) (sourceFrame.height() * scaleFactor);
                int left = -scaledWidth / 2 + targetFrame.width() / 2;
                int top = -scaledHeight / 2 + targetFrame.height() / 2;
                int right = left + scaledWidth;
                int botton = top + scaledHeight;
                destinationFrame.set(left, top, right, botton);
                // With a transparent source, MULTIPLY sets every pixel fully transparent, clearing
                // the previous item.
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.MULTIPLY);
                // The mask is redrawn with a plain paint so the SRC_IN draw after it has alpha to
                // clip against.
                canvas.drawBitmap(sourseBitmapMask, sourceMaskFrame, targetFrame, new Paint());
                canvas.drawBitmap(sourceBitmap, sourceFrame, destinationFrame, paint);
                sourceBitmap.recycle();
                OutputStream out = new FileOutputStream(item.getFilePathGenerated());
                outBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();
                onLoaded(item);
            } catch (Throwable e) {
                ELog.e(e);
                HandledException.logHandled("Edit - background not saved to sd.", null, e);
            }
        }
        outBitmap.recycle();
    }

    public void generatePreviewAsynch() {
        new Thread() {
            @Override
            public void run() {
                List<BackgroundItem> items =
                        BackgroundFactory.getBackgroundItems(context);
                generatePreview(items);
            }
        }.start();
    }

    public void generatePreviewAsynch(final List<BackgroundItem> items) {
        new Thread() {
            @Override
            public void run() {
                generatePreview(items);
            }
        }.start();
    }

    public boolean isLoaded(BackgroundItem item) {
        // A null item counts as loaded, so generatePreview skips it but still reports null to the
        // listener. contains compares items with equals.
        return item == null || lodedItems.contains(item);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onLoaded(BackgroundItem item);
    }

}
