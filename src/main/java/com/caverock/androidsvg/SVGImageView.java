/*
 * setImageStream parses the stream, optionally recolours it, renders it to a Picture, shows it and
 * then tells the listener; the view is switched to a software layer before the drawable is set.
 */
package com.caverock.androidsvg;

import android.content.Context;
import android.graphics.drawable.PictureDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * An ImageView that shows an SVG as a PictureDrawable, optionally recoloured.
 */
public class SVGImageView extends ImageView {

    private SvgLoadListener svgLoadListener;

    public SVGImageView(Context context) {
        super(context);
    }

    public SVGImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSvgLoadListener(SvgLoadListener svgLoadListener) {
        this.svgLoadListener = svgLoadListener;
    }

    /**
     * Parses the stream and shows it. A color of -1 keeps the SVG's own colours; any other
     * color fills every colour paint with it. The listener gets the drawable and the name.
     */
    public void setImageStream(InputStream stream, int color, String name) throws SVGParseException {
        SVG svg;
        // The stream is closed here even when parsing throws, and a failed close is only logged.
        try {
            // A parse failure propagates as SVGParseException after the close, leaving the current
            // image in place.
            svg = SVG.getFromInputStream(stream);
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // -1 is also 0xFFFFFFFF, opaque white, so that colour always means keeping the SVG's own
        // colours.
        if (color != -1) {
            ColorUpdater.apply(svg, new ColorUpdaterInstanceFill(color));
        }
        PictureDrawable drawable = new PictureDrawable(svg.renderToPicture());
        setSoftwareLayerType();
        setImageDrawable(drawable);
        if (svgLoadListener != null) {
            // Called synchronously, after the drawable is on the view.
            svgLoadListener.onSvgLoaded(drawable, name);
        }
    }

    // Pictures are not drawn by hardware acceleration.
    public void setSoftwareLayerType() {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    public interface SvgLoadListener {
        void onSvgLoaded(PictureDrawable drawable, String name);
    }
}
