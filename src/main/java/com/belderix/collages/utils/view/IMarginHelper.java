/*
 * Contract for an object that builds a Path for a given width and height, takes margin and scale
 * settings, and reports a scale result as a double.
 */
package com.belderix.collages.utils.view;

import android.graphics.Path;

/**
 * Interface for Margin Helper
 */
public interface IMarginHelper {
    Path getPath(float width, float height);
    void setMargins(double margins);
    void setScale(double scale);
    void setScale(double scaleX, double scaleY);
    double getScaleResult();

}
