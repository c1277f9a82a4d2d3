/*
 * Changes every plain colour paint to one fixed colour, in place.
 */
package com.caverock.androidsvg;

/**
 * Sets every colour paint to a single colour.
 */
public class ColorUpdaterInstanceFill extends ColorUpdater {
  private int toColor;

  public ColorUpdaterInstanceFill(int toColor) {
    this.toColor = toColor;
  }


  @Override
  public SVG.SvgPaint update(SVG.SvgPaint svgPaint) {
    // Other kinds of paint pass through unchanged, and the same object is always returned.
    if (svgPaint instanceof SVG.Colour) {
      ((SVG.Colour) svgPaint).colour = toColor;
    }
    return svgPaint;
  }
}
