/*
 * Renders frame source images, SVG or raster, into square PNG files, one per item, drawing each
 * onto a single reused ARGB bitmap. A Visitor supplies the output size, the rectangle to draw into
 * and the destination path per item, and tracks which items are done; VisitorSmall writes
 * thumbnails to getFilePathGenerated, VisitorBig writes full renders to getFilePathBigGenerated,
 * and VisitorSingle writes one item to a given path. Items that fail to load or write are logged
 * and skipped without onLoaded, so listeners hear only about files that were written. The asynch
 * variants run the same loop on a new thread.
 */
package com.belderix.collages.ui.edit.frames;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;

import com.caverock.androidsvg.SVG;
import com.belderix.collages.utils.ELog;
import com.belderix.collages.utils.Utils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FrameGenerator {
    /**
     * Thumbnail side in dp, converted to pixels by VisitorSmall.
     */
    private static final float SIZE_IN_DP = 73;
    private Context context;

    public FrameGenerator(Context context) {
        this.context = context;

    }

    /**
     * Renders one item into a size-by-size PNG at filePathResult, drawing across the whole bitmap.
     */
    public void generatePreview(FrameItem item, int size, String filePathResult) {
        List<FrameItem> list = new ArrayList<>();
        list.add(item);
        generatePreview(list, new VisitorSingle(size, filePathResult));
    }

    /**
     * Runs synchronously on the calling thread. The result bitmap and canvas are shared by all
     * items, so each item clears them first or pixels of the previous frame would end up in the
     * next PNG. The bitmap is recycled at the end and cannot be used after return.
     */
    public void generatePreview(List<FrameItem> items, Visitor visitor) {
        int size = visitor.getSize(context);
        Rect dstRect = visitor.getDstRect(context);
        Bitmap bitmapResult = null; // цель всего класса
        Canvas canvas = null; //холст для отрисовки
        bitmapResult = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmapResult);


        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);

        for (FrameItem frameItem : items) {
            // Items already done, and null items for VisitorInstance, skip drawing, but onLoaded
            // still fires; for VisitorInstance that adds the item to its list again and notifies
            // the listener again.
            if (visitor.isLoaded(frameItem)) {
                visitor.onLoaded(frameItem);
                continue;
            }
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR); // очищаем слой от предыдущей отрисовки отдельная фотка
            try {
                String filePath = frameItem.getFilePath();
                if (frameItem.getFilePath().endsWith(".svg")) { //если svg

                    try {
                        InputStream inputStream = new FileInputStream(filePath);
                        SVG svg = SVG.getFromInputStream(inputStream);
                        Matrix matrix = new Matrix();
                        // The SVG is mapped from a fixed 300 by 300 box onto dstRect; FILL scales
                        // each axis on its own, and content beyond that box lands outside dstRect.
                        matrix.setRectToRect(new RectF(0, 0, 300, 300), new RectF(dstRect), Matrix.ScaleToFit.FILL); // положение для отрисовки SVG
                        canvas.save();
                        canvas.concat(matrix);
                        svg.renderToCanvas(canvas);
                        canvas.restore();
                    } catch (Throwable ignore) {
                        ELog.e(ignore);
                        // A broken SVG skips both the write and onLoaded for this item, and the
                        // loop moves on.
                        continue;
                    }


                } else { //иначе PNG или JPG
                    try {
                        InputStream inputStream = new FileInputStream(filePath);

                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // Header-only pass: decodeStream returns null and fills outWidth and
                        // outHeight, which is why the stream is reopened for the real decode.
                        options.inJustDecodeBounds = true; //читаем в качестве размера нулл. Но параметры размеры получим в options
                        Bitmap	b = BitmapFactory.decodeStream(inputStream, null, options); // получаем размеры картинки

                        int originalWidth = options.outWidth;
                        int originalHeight = options.outHeight;

                        float dX = 1f * dstRect.width() / originalWidth; // коэффициент уменьшения
                        float dY = 1f * dstRect.height() / originalHeight; // коэффициент уменьшения
                        // The larger ratio is kept so the subsampled image does not fall below
                        // dstRect on either axis. Example: a 2400 by 1200 source and a 600 by 600
                        // rect give dX 0.25 and dY 0.5, so scale is 0.5.
                        float scale = Math.max(dX, dY); //будем заполнять целиком и на полную страинцу ячейку

                        if (b != null) b.recycle();
                        inputStream.close();

                        //теперь прочитаем файл нормально мы получили увеличение scale
                        inputStream = new FileInputStream(filePath);
                        options.inJustDecodeBounds = false;
                        // In the example, 1 / 0.5 floors to 2, so the decoder returns about 1200
                        // by 600. A source smaller than dstRect gives a scale above 1 and a floor
                        // of 0, which BitmapFactory treats as no subsampling.
                        options.inSampleSize = (int) Math.floor(1 / scale); //берем обратное от увеличения, получаем уменьшение

                        //скомпенсировали. Теперь при отрисовки дополнительно будет множитель. Как раз он и даст заданный размер
                        b = BitmapFactory.decodeStream(inputStream, null, options);
                        inputStream.close();

                        // The whole decoded bitmap is stretched into dstRect, so a non-square
                        // source loses its aspect ratio; in the example, 1200 by 600 becomes 600
                        // by 600.
                        canvas.drawBitmap(b, new Rect(0,0,b.getWidth(),b.getHeight()), dstRect, paint);
                        b.recycle();
                    } catch (Throwable ignore) {ELog.e(ignore); continue;}
                }
                // Reached only after a successful draw. The PNG is the whole size-by-size bitmap,
                // so any part of dstRect past its edge is cut off; a write failure goes to the
                // outer catch and onLoaded is not called.
                OutputStream outputStream = new FileOutputStream(visitor.getFilePath(frameItem));
                bitmapResult.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                outputStream.flush();
                outputStream.close();
                visitor.onLoaded(frameItem);
            }catch (Throwable t){ELog.e(t);}
        }
        bitmapResult.recycle();
    }

    public void generatePreviewAsynch(final Visitor visitor) {
        new Thread(){
            @Override
            public void run() {
                // Renders every entry of the factory list, built on the worker thread without
                // purchase flags.
                List<FrameItem> frameItems = FramesFactory.getFrameItems(context);
                generatePreview(frameItems, visitor);
            }
        }.start();

    }

    public void generatePreviewAsynch(final List<FrameItem> items, final Visitor visitor) {
        new Thread(){
            @Override
            public void run() {
                generatePreview(items, visitor);
            }
        }.start();

    }


    /**
     * Decides output size, draw rectangle and path, and records completion; getSize is the bitmap
     * side in pixels, and getDstRect may reach past it.
     */
    public interface Visitor {
        void onLoaded(FrameItem item);

        String getFilePath(FrameItem item);

        int getSize(Context context); //размер изображения в пикселях

        Rect getDstRect(Context context);

        boolean isLoaded(FrameItem frameItem);
    }

    private static class VisitorSingle implements Visitor {


        private int size;

        private String path;

        public VisitorSingle(int size, String path) {
            this.size = size;
            this.path = path;
        }


        @Override
        public void onLoaded(FrameItem item) {

        }

        @Override
        public String getFilePath(FrameItem item) {
            return path;
        }

        @Override
        public int getSize(Context context) {
            return size;
        }

        @Override
        public Rect getDstRect(Context context) {
            int size = getSize(context);
            return new Rect(0, 0, size, size);
        }

        @Override
        public boolean isLoaded(FrameItem frameItem) {
            return false;
        }
    }


    /**
     * Full renders: the side equals the surface width from Utils.getSurfaceSize, capped at 1500
     * px, and the draw rectangle is the whole bitmap.
     */
    public static class VisitorBig extends VisitorInstance {

        private static final int MAX_SIZE = 1500;

        @Override
        public String getFilePath(FrameItem item) {
            return item.getFilePathBigGenerated();
        }

        @Override
        public int getSize(Context context) {
            Rect surfaceSize = Utils.getSurfaceSize(context);
            return Math.min(surfaceSize.width(), MAX_SIZE);
        }

    }

    public static class VisitorSmall extends VisitorInstance {

        @Override
        public String getFilePath(FrameItem item) {
            return item.getFilePathGenerated();
        }

        @Override
        public int getSize(Context context) {
            return (int) Utils.dpToPx(SIZE_IN_DP, context);
        }

        /**
         * The draw rectangle is twice the bitmap side, so only the top-left quarter of the scaled
         * frame ends up in the thumbnail.
         */
        @Override
        public Rect getDstRect(Context context) {
            int size = getSize(context);
            return new Rect(0, 0, size * 2, size * 2);
        }
    }


    /**
     * Completion tracking shared by the small and big visitors; the list is synchronized since
     * generatePreviewAsynch calls onLoaded from a worker thread.
     */
    private static abstract class VisitorInstance implements Visitor {

        private Listener listener;
        private List<FrameItem> lodedItems = Collections.synchronizedList(new ArrayList<FrameItem>());

        @Override
        public Rect getDstRect(Context context) {
            int size = getSize(context);
            return new Rect(0, 0, size, size);
        }

        @Override
        public boolean isLoaded(FrameItem item) {
            // FrameItem does not override equals, so contains matches only the same instance; a
            // newly built item with the same paths counts as not loaded.
            return item == null || lodedItems.contains(item);
        }

        @Override
        public void onLoaded(FrameItem item) {
            // Duplicates are not filtered.
            lodedItems.add(item);
            if (listener != null) {
                listener.onLoaded(item);
            }
        }

        public void setListener(Listener listener) {
            this.listener = listener;
        }
    }

    /**
     * Fired on the thread running generatePreview, once per call to VisitorInstance.onLoaded.
     */
    public interface Listener {
        void onLoaded(FrameItem imageFile);
    }

}
