/*
 * apply walks the tree depth-first from the root, updating an element's own styles before those of
 * its children.
 */
package com.caverock.androidsvg;

/**
 * Changes the paints of a parsed SVG. apply runs an updater over the fill and stroke of every
 * element of the document.
 */
public abstract class ColorUpdater {

    public abstract SVG.SvgPaint update(SVG.SvgPaint paint);

    public static void apply(SVG svg, ColorUpdater updater) {
        apply(svg.getRootElement(), updater);
    }

    private static void apply(SVG.SvgObject object, ColorUpdater updater) {
        if (object instanceof SVG.SvgElementBase) {
            // Both style objects are passed, and either may be null.
            update(((SVG.SvgElementBase) object).baseStyle, updater);
            update(((SVG.SvgElementBase) object).style, updater);
        }
        if (object instanceof SVG.SvgContainer) {
            for (SVG.SvgObject child : ((SVG.SvgContainer) object).getChildren()) {
                apply(child, updater);
            }
        }
    }

    private static void update(SVG.Style style, ColorUpdater updater) {
        if (style != null) {
            // Whatever update returns replaces the paint, null included, and update may be handed
            // null when a paint is unset.
            style.fill = updater.update(style.fill);
            style.stroke = updater.update(style.stroke);
        }
    }
}
