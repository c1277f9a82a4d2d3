/*
 * Builds the album list from the external MediaStore image table. It queries each image's id,
 * bucket name, thumb, date taken and file path in ascending date order. Each row whose file exists
 * on disk is grouped into an album by bucket name, and the albums are then ordered largest first.
 * There is no state, and every call runs a fresh query.
 */
package com.belderix.collages.ui.picker;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.belderix.collages.ui.picker.model.Album;
import com.belderix.collages.ui.picker.model.Image;
import com.belderix.collages.utils.ELog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AlbumsManager {
    // Adds the image to the album with the same title (case-insensitive), creating the album if needed
    private static final void addToAlbums(String bucketName, String path, String thumb, long date, long id, List<Album> list) {
        // Rows whose file no longer exists on disk are dropped.
        if (new File(path).exists()) {
            Image image = new Image();
            image.setImage(path);
            image.setDate(date);
            image.setId(id);
            Album album = null;
            // A linear scan over the albums for every image, so the work grows with images times
            // albums.
            for (Album candidate : list) {
                // The match ignores case, so Camera and camera share one album, titled by
                // whichever row came first.
                if (candidate.getTitle().equalsIgnoreCase(bucketName)) {
                    album = candidate;
                    break;
                }
            }
            if (album == null) {
                album = new Album(bucketName);
                album.add(image);
                list.add(album);
                return;
            }
            // Images are appended in cursor order, which the query already sorts by date taken.
            album.add(image);
        }
    }

    private static void sortAlbums(List<Album> list) {
        Collections.sort(list, new AlbumComparator());
    }

    private static void sortImages(List<Album> list) {
        for (Album album : list) {
            Collections.sort(album.getImages(), new ImageComparator());
        }
    }

    public static final List<Album> updateAlbums(Context context) {
        List<Album> albums = new ArrayList<>();
        String[] projection = new String[]{BaseColumns._ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.MINI_THUMB_MAGIC, MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.DATA};
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = null;
        try {
            // Sorting ascending by DATE_TAKEN means each album receives its images oldest first.
            cursor = context.getContentResolver().query(uri, projection, null, null, MediaStore.Images.Media.DATE_TAKEN + " asc");
            // A null or empty cursor leaves the list empty, and an empty list is returned.
            if (cursor != null && cursor.moveToFirst()) {
                int bucketColumn = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                int thumbColumn = cursor.getColumnIndex(MediaStore.Images.Media.MINI_THUMB_MAGIC);
                int dateColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
                int pathColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                int idColumn = cursor.getColumnIndex(BaseColumns._ID);
                do {
                    String bucketName = cursor.getString(bucketColumn);
                    long date = cursor.getLong(dateColumn);
                    String path = cursor.getString(pathColumn);
                    String thumb = cursor.getString(thumbColumn);
                    long id = cursor.getLong(idColumn);
                    if (bucketName == null) {
                        // Rows without a bucket all share one album with an empty title, so album
                        // titles are never null.
                        bucketName = "";
                    }
                    if (!TextUtils.isEmpty(path)) {
                        addToAlbums(bucketName, path, thumb, date, id, albums);
                    }
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            // The exception is logged, and the albums gathered so far are still sorted and
            // returned.
            ELog.e(e);
            if (cursor != null) {
                cursor.close();
            }
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            // Any other throwable closes the cursor and is rethrown, so no list is returned.
            throw th;
        }
        sortAlbums(albums);
        return albums;
    }

    // Oldest images first
    private static class ImageComparator implements Comparator<Image> {
        public int compare(Image image, Image other) {
            long date = image.getDate();
            long otherDate = other.getDate();
            // Compares the values explicitly rather than subtracting, which avoids the overflow of
            // narrowing a long difference to an int.
            return date < otherDate ? -1 : date > otherDate ? 1 : 0;
        }
    }

    // Largest albums first
    private static class AlbumComparator implements Comparator<Album> {
        public int compare(Album album, Album other) {
            int size = album.getSize();
            int otherSize = other.getSize();
            // Reverses the natural order, so sizes 3, 10, 5 sort to 10, 5, 3. Collections.sort is
            // stable, so albums of equal size keep the order in which they were first seen.
            return size < otherSize ? 1 : size > otherSize ? -1 : 0;
        }
    }
}
