/*
 * Caches decoded SVG drawables by file path for all GroupView tiles through a lazily created
 * singleton. Because WeakHashMap holds its keys weakly, an entry can be dropped once its path
 * string is no longer strongly referenced elsewhere.
 */
package com.belderix.collages.ui.edit.stickers;

import android.graphics.drawable.PictureDrawable;

import java.util.Map;
import java.util.WeakHashMap;

public class SvgHash {
    private static SvgHash instance;
    private Map<String, PictureDrawable> map = new WeakHashMap();

    public static SvgHash getInstance() {
        if (instance == null) {
            instance = new SvgHash();
        }
        return instance;
    }

    public Map<String, PictureDrawable> getMap() {
        return this.map;
    }
}
