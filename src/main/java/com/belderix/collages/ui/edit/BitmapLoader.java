/*
 * Decodes images from several URI schemes into bitmaps that are scaled toward a requested size and
 * turned upright by their EXIF orientation. load dispatches on the prefix. The thumb, thumb_mini
 * and thumb_micro ids go to loadThumbnail, which asks MediaStore for a stored thumbnail. The
 * content, file, http(s) and assets schemes go to loadStream, which opens the source three times
 * through getInputStream: once for orientation, once for bounds, and once to decode with the
 * sample size from calculateInSampleSize before rotateBitmap applies the orientation. An empty
 * path gives null, and any other scheme raises IllegalArgumentException.
 */
package com.belderix.collages.ui.edit;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.drew.imaging.ImageMetadataReader;
import com.drew.metadata.Metadata;
import com.drew.metadata.exif.ExifIFD0Directory;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class BitmapLoader {

    /**
     * Static shortcut that creates a throwaway loader for each call; the loader holds no state
     * between calls.
     */
    public static Bitmap decodeSampledBitmap(String filePath, int desiredWidth, int desiredHeight, Context context) throws IOException {
        return new BitmapLoader().load(filePath, desiredWidth, desiredHeight, context);
    }

    /**
     * Returns the IFD0 orientation tag, or -1 when there is no such directory or reading fails.
     * The error is printed, not thrown. Reading consumes the stream, which is why callers reopen
     * it afterwards.
     */
    private int getExifOrientation(InputStream inputStream) {
        int orientation = -1;
        try {
            Metadata metadata = ImageMetadataReader.readMetadata(inputStream);
            ExifIFD0Directory exifDir = metadata.getFirstDirectoryOfType(ExifIFD0Directory.class);
            if (exifDir != null) {
                orientation = exifDir.getInt(ExifIFD0Directory.TAG_ORIENTATION);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return orientation;
    }

    /**
     * Maps each scheme to a stream: a local file path, a ContentResolver URI, an asset path with
     * its prefix stripped, or a fresh URL connection. Every call over http(s) therefore fetches
     * the image again. The caller must close the returned stream.
     */
    private InputStream getInputStream(String filePath, Context context) throws IOException {
        InputStream inputStream;
        if (filePath.startsWith("file://")) {
            String localMediaPath = filePath.replace("file://", "");
            inputStream = new FileInputStream(localMediaPath);
        } else if (filePath.startsWith("content://")) {
            Uri contenUri = Uri.parse(filePath);
            ContentResolver resover = context.getContentResolver();
            inputStream = resover.openInputStream(contenUri);
        } else if (filePath.startsWith("assets://")) {
            String localMediaPath = filePath.replace("assets://", "");
            inputStream = context.getAssets().open(localMediaPath);
        } else if (filePath.startsWith("http://") || filePath.startsWith("https://")) {
            URL imageUrl = new URL(filePath);
            URLConnection conn = imageUrl.openConnection();
            conn.connect();
            inputStream = conn.getInputStream();
        } else {
            throw new IllegalArgumentException("Unknown uri scheme: " + filePath);
        }
        return inputStream;
    }

    /**
     * Looks up the file path for a MediaStore image id, reads its EXIF orientation and rotates the
     * stored thumbnail of the given kind by 90, 180 or 270 degrees. Mirrored orientations are left
     * as stored. If the id has no row, the thumbnail is returned without rotation.
     */
    public static Bitmap getThumbnail(ContentResolver cr, long id, int kind) {
        String[] projection = new String[]{MediaStore.Images.ImageColumns.DATA};
        Cursor c = cr.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection,
                MediaStore.Images.ImageColumns._ID + "=?",
                new String[]{String.valueOf(id)},
                null);

        Bitmap bitmap = null;

        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            // Column 0 is DATA, the only column in the projection.
            String filePath = c.getString(0);
            c.close();

            int orientation = ExifInterface.ORIENTATION_UNDEFINED;

            try {
                // An unreadable file leaves the orientation undefined, so the thumbnail is
                // returned unrotated.
                ExifInterface ei = new ExifInterface(filePath);
                orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            } catch (IOException e) {
            }

            int rotationAngle = 0;

            if (orientation != ExifInterface.ORIENTATION_UNDEFINED) {
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotationAngle = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotationAngle = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotationAngle = 270;
                        break;
                    default:
                }
            }

            bitmap = MediaStore.Images.Thumbnails.getThumbnail(cr, id, kind, null);

            // createBitmap may hand back the source itself. The source is recycled only when a new
            // bitmap was produced, so the returned bitmap is never the recycled one.
            if (rotationAngle != 0 && bitmap != null) {
                Matrix matrix = new Matrix();
                matrix.setRotate(rotationAngle);
                Bitmap tempBm = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                if (bitmap != tempBm) {
                    if (tempBm != null && bitmap != null) {
                        bitmap.recycle();
                    }
                }
                bitmap = tempBm;
            }
        } else {
            if (c != null) {
                c.close();
            }
            bitmap = MediaStore.Images.Thumbnails.getThumbnail(cr, id, kind, null);
        }
        return bitmap;
    }

    private Bitmap loadStream(String filePath, int desiredWidth, int desiredHeight, Context context) throws IOException {
        InputStream inputStream = getInputStream(filePath, context);
        int orientation = getExifOrientation(inputStream);
        inputStream.close();

        // The first stream was consumed by the metadata read, so a fresh one is opened for the
        // bounds pass, and again for the decode.
        inputStream = getInputStream(filePath, context);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(inputStream, null, options);
        inputStream.close();

        // orientations 5..8 turn the image by 90 degrees, so width and height trade places
        if (orientation >= 5) {
            int temp = options.outWidth;
            options.outWidth = options.outHeight;
            options.outHeight = temp;
        }

        // The sample size is chosen against the dimensions as they will look after rotation.
        int scaleFactor = calculateInSampleSize(options.outWidth, options.outHeight, desiredWidth, desiredHeight);
        inputStream = getInputStream(filePath, context);
        // New options are used so the bounds-only flag and the swapped sizes do not carry over
        // into the real decode.
        options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inSampleSize = scaleFactor;
        Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
        inputStream.close();

        // Orientation -1 (unread) and 0 skip rotation. If rotateBitmap returns a new bitmap, the
        // decoded one is recycled; if it returns the same object, nothing is recycled.
        if(orientation > 0) {
            Bitmap tmp = rotateBitmap(orientation, bitmap);
            if (tmp != null && !tmp.isRecycled() && tmp != bitmap) {
                if(bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            bitmap = tmp;
        }
        return bitmap;
    }

    private Bitmap loadThumbnail(String filePath, int desiredWidth, int desiredHeight, Context context) {
        long imageId = Long.parseLong(filePath.replaceAll(".*://", ""));
        ContentResolver resolver = context.getContentResolver();
        int kind = MediaStore.Images.Thumbnails.MICRO_KIND;
        if(filePath.startsWith("thumb_micro://")) {
            kind = MediaStore.Images.Thumbnails.MICRO_KIND;
        }
        if(filePath.startsWith("thumb_mini://")) {
            kind = MediaStore.Images.Thumbnails.MINI_KIND;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.outWidth = 512;
            options.outHeight = 384;
            int scaleFactor = calculateInSampleSize(options.outWidth, options.outHeight, desiredWidth, desiredHeight);
            options.inSampleSize = scaleFactor;
        }
        return getThumbnail(resolver, imageId, kind);
    }

    /**
     * Applies EXIF orientations 2 through 8 by mirroring, rotating or both; orientation 1 and any
     * other value return the input bitmap itself. Orientations 5 and 7 combine a 270 or 90 degree
     * turn with a horizontal mirror.
     */
    private Bitmap rotateBitmap(int orientation, Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (orientation != ExifInterface.ORIENTATION_NORMAL) {
            Matrix matrix;
            if (orientation == ExifInterface.ORIENTATION_FLIP_HORIZONTAL) {
                matrix = new Matrix();
                matrix.preScale(-1.0f, 1.0f);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, false);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix = new Matrix();
                matrix.setRotate(180.0f);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, false);
            } else if (orientation == ExifInterface.ORIENTATION_FLIP_VERTICAL) {
                matrix = new Matrix();
                matrix.preScale(1.0f, -1.0f);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, false);
            } else if (orientation == ExifInterface.ORIENTATION_TRANSPOSE) {
                matrix = new Matrix();
                matrix.setRotate(270.0f);
                matrix.preScale(-1.0f, 1.0f);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, false);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix = new Matrix();
                matrix.setRotate(90.0f);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, false);
            } else if (orientation == ExifInterface.ORIENTATION_TRANSVERSE) {
                matrix = new Matrix();
                matrix.setRotate(90.0f);
                matrix.preScale(-1.0f, 1.0f);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, false);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix = new Matrix();
                matrix.setRotate(270.0f);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, false);
            }
        }
        return bitmap;
    }

    /**
     * Doubles the sample size while both halved dimensions, divided by it, still exceed the
     * request. Example: 4000x3000 toward 1000x750 gives halves of 2000 and 1500. At 1 both exceed,
     * so it becomes 2. Then 1000 is not above 1000, so 2 is returned and the decode comes out at
     * 2000x1500. An image already within the request keeps 1.
     */
    public int calculateInSampleSize(int actualWidth, int actualHeight, int desiredWidth, int desiredHeight) {
        int inSampleSize = 1;
        if (actualHeight > desiredHeight || actualWidth > desiredWidth) {
            int halfHeight = actualHeight / 2;
            int halfWidth = actualWidth / 2;

            while ((halfHeight / inSampleSize) > desiredHeight && (halfWidth / inSampleSize) > desiredWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * An empty or null path returns null rather than throwing. The prefix checks run in order, and
     * each matching scheme goes to one of the two loaders.
     */
    public Bitmap load(String filePath, int desiredWidth, int desiredHeight, Context context) throws IOException {
        Bitmap bitmap = null;
        if (TextUtils.isEmpty(filePath)) {
            bitmap = null;
        } else if (filePath.startsWith("thumb://")) {
            bitmap = loadThumbnail(filePath, desiredWidth, desiredHeight, context);
        } else if (filePath.startsWith("thumb_mini://")) {
            bitmap = loadThumbnail(filePath, desiredWidth, desiredHeight, context);
        } else if (filePath.startsWith("thumb_micro://")) {
            bitmap = loadThumbnail(filePath, desiredWidth, desiredHeight, context);
        } else if (filePath.startsWith("content://")) {
            bitmap = loadStream(filePath, desiredWidth, desiredHeight, context);
        } else if (filePath.startsWith("file://")) {
            bitmap = loadStream(filePath, desiredWidth, desiredHeight, context);
        } else if (filePath.startsWith("http://")) {
            bitmap = loadStream(filePath, desiredWidth, desiredHeight, context);
        } else if (filePath.startsWith("https://")) {
            bitmap = loadStream(filePath, desiredWidth, desiredHeight, context);
        } else if (filePath.startsWith("assets://")) {
            bitmap = loadStream(filePath, desiredWidth, desiredHeight, context);
        } else {
            throw new IllegalArgumentException("Unknown uri scheme: " + filePath);
        }
        return bitmap;
    }
}
