/*
 * Sizes the LRU bitmap cache: a positive maxSize is used as given, and zero or a negative size
 * falls back to a share of the device's per-app heap.
 */
package com.belderix.collages.utils;

import android.app.ActivityManager;
import android.content.Context;

import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;

/**
 * The image loader's memory cache. A size of 0 takes an eighth of the app's memory class.
 */
public class MemoryCacheCustom extends LruMemoryCache {

    public MemoryCacheCustom(int maxSize, Context context) {
        super(maxSize > 0 ? maxSize : getDefaultSize(context));
    }

    private static int getDefaultSize(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The memory class is in megabytes, so 64 gives 64 * 1024 * 1024 / 8 = 8388608 bytes.
        return activityManager.getMemoryClass() * 1024 * 1024 / 8;
    }
}
