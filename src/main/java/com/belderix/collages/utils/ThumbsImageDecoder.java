package com.belderix.collages.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.belderix.collages.ui.edit.BitmapLoader;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.decode.ImageDecodingInfo;

import java.io.IOException;

public class ThumbsImageDecoder extends BaseImageDecoder {
    private Context context;

    public ThumbsImageDecoder(Context context, boolean loggingEnabled) {
        super(loggingEnabled);
        this.context = context;
    }

    /**
     * Checks the original URI given to the loader; a null info or a null URI is treated as not a
     * thumbnail.
     */
    private boolean isUriThumb(final ImageDecodingInfo decodingInfo) {
        if (decodingInfo != null && decodingInfo.getOriginalImageUri() != null) {
            if (decodingInfo.getOriginalImageUri()
                    .startsWith("thumb://")) {
                return true;
            }
            if (decodingInfo.getOriginalImageUri()
                    .startsWith("thumb_mini://")) {
                return true;
            }
            return decodingInfo.getOriginalImageUri().startsWith("thumb_micro://");
        }
        return false;
    }

    private Bitmap loadThumb(ImageDecodingInfo decodingInfo) {
        String uri = decodingInfo.getOriginalImageUri();

        final String idStr = uri.replaceAll(".*://", "");

        long id = Long.parseLong(idStr);
        ContentResolver cr = context.getContentResolver();
        final int kind = uri.startsWith("thumb_micro://") ? MediaStore.Images.Thumbnails.MICRO_KIND
                : MediaStore.Images.Thumbnails.MICRO_KIND;
        Bitmap result = BitmapLoader.getThumbnail(cr, id,
                uri.startsWith("thumb_mini://") ? MediaStore.Images.Thumbnails.MINI_KIND
                        : kind);
        return result;
    }

    @Override
    public Bitmap decode(ImageDecodingInfo decodingInfo) throws IOException {
        if (isUriThumb(decodingInfo)) {
            return loadThumb(decodingInfo);
        }
        return super.decode(decodingInfo);
    }
}
