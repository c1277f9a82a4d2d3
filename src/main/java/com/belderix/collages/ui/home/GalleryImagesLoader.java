/*
 * Queries MediaStore for all external images, newest first by date taken, and copies each row into
 * an Image holder with its id, file path, thumbnail value, bucket name and date. Image also
 * carries a selection flag that starts false and changes only through setSelection, which lets a
 * list adapter track picked pictures. getImages never returns null: an empty or failed query
 * yields an empty or partial list.
 */
package com.belderix.collages.ui.home;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GalleryImagesLoader {
    private static final String TAG = "GalleryImagesLoader";

    public List<Image> getImages(Context context) {
        List<Image> listOfAllImages = new ArrayList<Image>();
        try {
            // Only these five columns are read. The indices below are looked up by name, so their
            // order here does not matter.
            String[] projection = { MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.DATA, MediaStore.Images.Media.MINI_THUMB_MAGIC };
            Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

            // DATE_TAKEN descending puts the most recent photo at index 0 of the result.
            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, MediaStore.Images.Media.DATE_TAKEN + " desc ");
            if (cursor != null) {
                Log.i(TAG, " query count=" + cursor.getCount());

                // moveToFirst is false for an empty result, so no row is read and the list stays
                // empty.
                if (cursor.moveToFirst()) {
                    int colIdId = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                    int colIdName = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                    int colIdDateTaken = cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
                    int colIdData = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    int colIdThumbnail = cursor.getColumnIndex(MediaStore.Images.Media.MINI_THUMB_MAGIC);

                    String bucketName;
                    String data;
                    String thumbnail;
                    long id;
                    long date;

                    do {
                        id = cursor.getLong(colIdId);
                        bucketName = cursor.getString(colIdName);
                        date = cursor.getLong(colIdDateTaken);
                        data = cursor.getString(colIdData);
                        thumbnail = cursor.getString(colIdThumbnail);

                        listOfAllImages.add(new Image(id, data, thumbnail, bucketName, date));
                    } while (cursor.moveToNext());
                }

                cursor.close();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return listOfAllImages;
    }

    /**
     * Holder for one gallery row. data is the path from the DATA column, and thumb is the raw
     * MINI_THUMB_MAGIC string.
     */
    public static final class Image {
        private long id;
        private String data;
        private String thumb;
        private String bucket;
        private long dateTaken;
        private boolean isSelected;

        /**
         * Arguments come in the order id, path, thumb, bucket, date, which differs from the field
         * order. isSelected starts false.
         */
        public Image(long id, String path, String thumb, String bucketName, long date) {
            this.dateTaken = date;
            this.data = path;
            this.id = id;
            this.thumb = thumb;
            this.bucket = bucketName;
        }

        public String getBucket() {
            return bucket;
        }

        public String getData() {
            return data;
        }

        public long getDateTaken() {
            return dateTaken;
        }

        public long getId() {
            return id;
        }

        public boolean getSelection() {
            return isSelected;
        }

        public String getThumb() {
            return thumb;
        }

        /**
         * The loader never calls this. Only callers that track the user's picks change the flag.
         */
        public void setSelection(boolean isSelected) {
            this.isSelected = isSelected;
        }

    }
}
