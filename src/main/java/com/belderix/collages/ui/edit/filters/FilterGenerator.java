/*
 * Renders a small square preview for each filter and writes it as a PNG to the filter's generated
 * path. Each preview is the filter's cover image, run through the filter's GPU effect chain and
 * clipped to a mask shape. generatePreview does the work on the calling thread, and the two async
 * variants run it on a new thread; one of them builds the list from FiltersFactory first. Filters
 * already rendered by this instance are kept in a synchronized list: later runs skip rendering
 * them but still report them to the listener. The listener is called on whichever thread runs
 * generatePreview.
 */
package com.belderix.collages.ui.edit.filters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import com.belderix.collages.R;
import com.belderix.collages.api.errors.HandledException;
import com.belderix.collages.ui.edit.filters.applay.FilterApplayer;
import com.belderix.collages.ui.edit.filters.applay.model.Filter;
import com.belderix.collages.utils.ELog;
import com.belderix.collages.utils.Utils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class FilterGenerator {
    /**
     * Side of the square preview in dp; it is converted to pixels once per generatePreview call.
     */
    private static final float SIZE_IN_DP = 54;
    private Context context;
    /**
     * Synchronized because background generation threads add to it while isLoaded may be called
     * from another thread. Nothing is ever removed, so it lasts for the life of this instance.
     */
    private List<Filter> lodedItems = Collections.synchronizedList(new ArrayList<Filter>());
    private Listener listener;

    public FilterGenerator(Context context) {
        this.context = context;
    }

    /**
     * Records the filter first, then notifies the listener on the current thread, which is the
     * background thread for the async variants.
     */
    private void onLoaded(Filter item) {
        lodedItems.add(item);
        if (listener != null) {
            listener.onLoaded(item);
        }
    }

    /**
     * Draws the mask into one reusable bitmap, then draws each filtered cover into that bitmap
     * with SRC_IN so that only the masked area is painted. With opaque covers the mask's alpha
     * survives every draw, so the same bitmap can be reused for each filter without clearing. A
     * filter that fails is logged and not recorded, so a later call will try it again.
     */
    public void generatePreview(List<Filter> allItems) {
        Resources resources = context.getResources();
        int width = (int) Utils.dpToPx(SIZE_IN_DP, context);
        int height = width;
        Bitmap bitmapResult = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Bitmap maskBitmap = BitmapFactory.decodeResource(resources, R.drawable.edit_menu_filter_mask);

        Canvas resultCanvas = new Canvas(bitmapResult);
        Paint paint = new Paint();

        Rect maskRect = new Rect(0, 0, width, height);
        Rect maskRectForBitmap = new Rect(0, 0, maskBitmap.getWidth(), maskBitmap.getHeight());

        resultCanvas.drawBitmap(maskBitmap, maskRectForBitmap, maskRect, paint);
        maskBitmap.recycle();

        // The mode is set only after the mask is drawn, so the mask itself is drawn normally and
        // becomes the destination alpha for every cover.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        // One GPUImage instance is reused and only its filter is swapped for each item.
        GPUImage gpuImage = new GPUImage(context);
        for (Filter filter : allItems) {
            if (isLoaded(filter)) {
                onLoaded(filter);
                continue;
            }
            try {
                Bitmap cover;
                // The cover value is opened as a local file path. If decodeStream cannot decode
                // it, the result is null and the next line throws, which the catch below handles.
                try (FileInputStream in = new FileInputStream(filter.getCoverUrl())) {
                    cover = BitmapFactory.decodeStream(in);
                }
                Rect rectForBitmap = new Rect(0, 0, cover.getWidth(), cover.getHeight());

                // Passing the full cover bounds sizes vignette and blend layers to the cover. The
                // effect-less original filter gets a pass-through filter, so its preview is the
                // plain cover.
                GPUImageFilter gpuImageFilter = new FilterApplayer().applayFilter(filter, new Rect(0, 0, cover.getWidth(), cover.getHeight()), context);
                gpuImage.setFilter(gpuImageFilter);
                Bitmap filteredCover = gpuImage.getBitmapWithFilterApplied(cover);

                // The whole cover is scaled into the square, so a non-square cover is stretched.
                resultCanvas.drawBitmap(filteredCover, rectForBitmap, maskRect, paint);
                filteredCover.recycle();
                cover.recycle();

                // PNG keeps the mask's transparency; the quality argument has no effect for this
                // lossless format.
                try (FileOutputStream outputStream = new FileOutputStream(filter.getFilePathGenerated())) {
                    bitmapResult.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                }
                onLoaded(filter);
            } catch (Throwable e) {
                ELog.e(e);
                HandledException.logHandled("Edit - filter preview not saved to sd.", null, e);
            }
        }
        bitmapResult.recycle();
    }

    /**
     * Builds the full catalogue on the background thread. If the catalogue cannot be built, the
     * error is logged and no previews are made.
     */
    public void generatePreviewAsynch() {
        new Thread() {
            @Override
            public void run() {
                try {
                    List<Filter> filterItems = FiltersFactory.getFilterItems(context);
                    generatePreview(filterItems);
                } catch (Throwable e) {
                    HandledException.logHandled("Edit - filter preview not saved to sd.", null, e);
                    ELog.e(e);
                }
            }
        }.start();
    }

    /**
     * The given list is iterated on the new thread, not copied first.
     */
    public void generatePreviewAsynch(final List<Filter> allItems) {
        new Thread() {
            @Override
            public void run() {
                generatePreview(allItems);
            }
        }.start();
    }

    /**
     * A null filter counts as loaded, so generatePreview passes it to onLoaded and the listener
     * instead of rendering it. Otherwise membership depends on Filter's equals.
     */
    public boolean isLoaded(Filter filterItem) {
        if (filterItem == null) {
            return true;
        }
        return lodedItems.contains(filterItem);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onLoaded(Filter item);
    }

}
