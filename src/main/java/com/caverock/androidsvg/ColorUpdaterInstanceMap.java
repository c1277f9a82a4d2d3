/*
 * Swaps one exact colour for another in colour paints, changing each paint in place and returning
 * it.
 */
package com.caverock.androidsvg;

public class ColorUpdaterInstanceMap extends ColorUpdater {
  private int fromColor;
  private int toColor;

  public ColorUpdaterInstanceMap(int fromColor, int toColor) {
    this.fromColor = fromColor;
    this.toColor = toColor;
  }


  @Override
  public SVG.SvgPaint update(SVG.SvgPaint paint) {
    if (paint instanceof SVG.Colour) {
      // The match is exact integer equality, so a colour that differs even in one bit stays as it
      // is.
      if (((SVG.Colour) paint).colour == fromColor) {
        ((SVG.Colour) paint).colour = toColor;
      }
    }
    return paint;
  }
}
