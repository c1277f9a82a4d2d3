/*
 * Parses the file through ResourcesStreamFactory with AndroidSVG and sizes rect from the document.
 * drawItem renders the whole document fitted into rect. setColor either fills every paint with one
 * colour or reads the file again to get back its own colours. If parsing fails svg stays null,
 * rect stays 1x1 and nothing is drawn.
 */
package com.belderix.collages.ui.edit.stickers.scale;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;

import com.belderix.collages.ui.edit.stickers.ResourcesStreamFactory;
import com.belderix.collages.utils.Utils;
import com.caverock.androidsvg.ColorUpdater;
import com.caverock.androidsvg.ColorUpdaterInstanceFill;
import com.caverock.androidsvg.SVG;

import java.io.InputStream;

/**
 * Vector sticker. Its size is the document size, else the view box, else 300x300. A colour other
 * than -1 fills every paint of the shape with it.
 */
public class SvgItem extends ControllerItem {
    private SVG svg;

    public SvgItem(String path, Context context, ImageViewRotate view) {
        super(path, context, view);
        svg = load();
        if (svg != null) {
            float w = svg.getDocumentWidth();
            float h = svg.getDocumentHeight();
            RectF box = svg.getDocumentViewBox();
            // Fallback order: a document with no usable width or height but a view box of 0 0 24
            // 24 gets a 24x24 rect.
            if ((w <= 0 || h <= 0) && box != null) {
                w = box.width();
                h = box.height();
            }
            if (w <= 0 || h <= 0) {
                w = 300;
                h = 300;
            }
            rect.set(0, 0, w, h);
        }
    }

    private SVG load() {
        InputStream stream = null;
        try {
            stream = ResourcesStreamFactory.getStream(getName(), context);
            // Any Throwable, parse errors included, ends as null, so a bad file gives an empty
            // sticker rather than a crash.
            return SVG.getFromInputStream(stream);
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            Utils.closeStream(stream);
        }
        return null;
    }

    @Override
    public void setColor(int color) {
        if (svg != null) {
            if (color == -1) {
                // the fill cannot be undone, so the own colours come from the file again
                svg = load();
            } else {
                // The fill is written into the parsed document itself, so it lasts until the file
                // is read again.
                ColorUpdater.apply(svg, new ColorUpdaterInstanceFill(color));
            }
        }
        super.setColor(color);
    }

    @Override
    protected void drawItem(Canvas canvas) {
        if (svg != null) {
            // Rendering into rect fits the document's view box to the rect, which the item matrix
            // then places.
            svg.renderToCanvas(canvas, rect);
        }
    }

    @Override
    public ControllerItem copy() {
        SvgItem item = new SvgItem(getName(), context, view);
        // The copy parses the file again and takes the same fill.
        item.setColor(getColor());
        return item;
    }
}
