/*
 * Callback with one method, signalling that a bitmap load has finished.
 */
package com.belderix.collages.ui.edit.filters.applay;

public interface IBitmapLoadListener {
    void onBitmapLoadedComplete();
}
