/*
 * Fills an auto-collage preview view with thumbnails of the newest photos on external storage.
 * initImagePreviews stores the target view and starts a background thread. That thread queries the
 * media store sorted by date taken, newest first, and passes each row to tryLoadImage. Each
 * thumbnail is loaded synchronously on that thread at a fixed 67 by 71 dp size and posted to the
 * main looper to be added. Loading stops once the count of loaded thumbnails reaches the view's
 * size().
 */
package com.belderix.collages.ui.home;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.belderix.collages.api.errors.HandledException;
import com.belderix.collages.utils.Utils;
import com.belderix.collages.utils.view.ImageViewAutoCollage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

public class ImagePreviewLoader {

    private Activity activity;

    private ImageSize targetImageSize;

    private ImageViewAutoCollage imagePreviewLayout;

    /**
     * Count of thumbnails loaded so far, compared with the preview view's size() to end the scan.
     * It is never reset, so a later initImagePreviews call on the same instance loads only as many
     * more as the count leaves room for.
     */
    private int imageViewIndex = 0;

    public ImagePreviewLoader(Activity activity) {
        this.activity = activity;
        // Converted from dp to pixels with Utils.dpToPx and truncated to int.
        targetImageSize = new ImageSize((int) Utils.dpToPx(67, activity), (int) Utils.dpToPx(71, activity));
    }

    private void startVisitor() {
        // Which image properties are we querying
        String[] projection = new String[]{
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.DATE_TAKEN,
                MediaStore.Images.Media.DATA
        };

        // content:// style URI for the "primary" external storage volume
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        // Make the query.
        Cursor cur = activity.managedQuery(images,
                projection, // Which columns to return
                null,       // Which rows to return (all rows)
                null,       // Selection arguments (none)
                MediaStore.Images.Media.DATE_TAKEN + " desc "     // Ordering
        );

        Log.i("ListingImages", " query count=" + cur.getCount());

        // If the query returns no rows, moveToFirst returns false and nothing is loaded.
        if (cur.moveToFirst()) {
            String bucket;
            String date;
            String _data;
            long id;
            // Column indexes are looked up once, before the loop, and reused for every row.
            int bucketColumn = cur.getColumnIndex(
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME);

            int dateColumn = cur.getColumnIndex(
                    MediaStore.Images.Media.DATE_TAKEN);

            int dataColumn = cur.getColumnIndex(
                    MediaStore.Images.Media.DATA);

            int idColumn = cur.getColumnIndex(
                    MediaStore.Images.Media._ID);
            do {
                // Get the field values
                bucket = cur.getString(bucketColumn);
                date = cur.getString(dateColumn);
                _data = cur.getString(dataColumn);
                id = cur.getLong(idColumn);

                // True means every preview slot is already counted, which ends the scan. Rows
                // without a path, or whose thumbnail fails to load, return false and the scan
                // moves on to the next row.
                if (tryLoadImage(_data, date, bucket, id)) {
                    break;
                }
                Log.i("ListingImages", " bucket=" + bucket + "  date_taken=" + date + "  _data=" + _data);

            } while (cur.moveToNext());

        }
    }

    public void initImagePreviews(ImageViewAutoCollage imagePreviewLayout) {
        this.imagePreviewLayout = imagePreviewLayout;

        // The query and the synchronous loads run off the main thread; only the addBitmap calls go
        // back to the main thread.
        new Thread() {

            @Override
            public void run() {
                startVisitor();
            }
        }.start();


    }

    public boolean tryLoadImage(String path, String date, String bucket, long id) {

        if (TextUtils.isEmpty(path)) {
            return false;
        }

        // Checked before any loading, so once the count reaches the slot count nothing more is
        // decoded. For example, with 3 slots filled, the next non-empty row returns true at once.
        if (imageViewIndex >= imagePreviewLayout.size()) {
            return true;
        }

        try {
            // The path only decides whether the row is used; the image itself is requested by
            // media id under the thumb scheme.
            String uri = "thumb://" + id;

            // Memory and disk caching are both off, so each preview is decoded fresh.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(false)
                    .cacheOnDisk(false)
                    .build();


            final Bitmap bitmap = ImageLoader.getInstance().loadImageSync(uri, targetImageSize, options);
            if (bitmap != null && !bitmap.isRecycled()) {
                // Counted as soon as the bitmap arrives, before the posted add runs, so the slot
                // check for the next row already includes it.
                imageViewIndex++;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        imagePreviewLayout.addBitmap(bitmap);
                    }
                });
            }
        } catch (Throwable e) {
            // Any load failure is printed and logged as handled, and the row counts as not loaded.
            e.printStackTrace();
            HandledException.logHandled("HomeActivity - image not loaded.", null, e);
        }

        return false;
    }
}
