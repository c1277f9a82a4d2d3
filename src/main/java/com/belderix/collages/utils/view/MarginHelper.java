/*
 * Picks a path-based or SVG-based margin helper from the area's type and forwards path, margin and
 * scale calls to it. It also keeps its own copy of the last margin and scale values for its
 * getters, while getScaleResult comes from the delegate.
 */
package com.belderix.collages.utils.view;

import android.content.Context;
import android.graphics.Path;

import com.belderix.collages.model.Areas;

public class MarginHelper implements IMarginHelper {
    private double margin;
    private double scale;
    private double scaleX;
    private double scaleY;
    private IMarginHelper marginHelper;

    public double getMargin() {
        return margin;
    }

    public MarginHelper(Areas.Area currentArea, Context context) {
        if("lines".equalsIgnoreCase(currentArea.getAreaType())){
            marginHelper = new PathMarginHelper(currentArea);
        }
        // The type checks ignore case. An area type other than "lines" or "svgMask" leaves no
        // delegate set.
        if("svgMask".equalsIgnoreCase(currentArea.getAreaType())) {
            marginHelper = new SvgMarginHelper(currentArea, context);
        }

    }

    @Override
    public Path getPath(float parentWidth, float parentHeight) {
        return marginHelper.getPath(parentWidth, parentHeight);
    }

    public double getScale() {
        return scale;
    }

    @Override
    public double getScaleResult() {
        return marginHelper.getScaleResult();
    }

    /**
     * scaleX and scaleY change only through the two-argument setScale, and scale only through the
     * one-argument form, so the getters can reflect different calls.
     */
    public double getScaleX() {
        return scaleX;
    }

    public double getScaleY() {
        return scaleY;
    }

    @Override
    public void setMargins(double margin) {
        this.margin = margin;
        marginHelper.setMargins(margin);
    }

    @Override
    public void setScale(double scale) {
        this.scale = scale;
        marginHelper.setScale(scale);
    }

    @Override
    public void setScale(double scaleX, double scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        marginHelper.setScale(scaleX, scaleY);
    }

}
