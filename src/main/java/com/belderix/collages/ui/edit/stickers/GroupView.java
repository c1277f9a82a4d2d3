/*
 * Shows a tile with one sticker group's cover image and a star badge for groups that have not been
 * bought. Covers whose path ends in "png" are loaded through Universal Image Loader from a file
 * URI. Other paths are treated as SVG files: they are drawn from the shared SvgHash cache, or
 * streamed from disk with a listener that stores the decoded drawable in the cache. The group is
 * attached separately through setSvgGroup and must be set before updateStar. Without a group, both
 * badges are hidden after updateStar runs.
 */
package com.belderix.collages.ui.edit.stickers;

import android.content.Context;
import android.graphics.drawable.PictureDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.caverock.androidsvg.SVGImageView;
import com.belderix.collages.R;
import com.belderix.collages.managers.purchases.PurchaseManager;
import com.belderix.collages.managers.purchases.model.PurchaseItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.FileInputStream;
import java.util.List;

public class GroupView extends FrameLayout {
    private ImageView shareView;
    private ImageView starView;
    private SvgGroup svgGroup;
    private SVGImageView svgImageView;

    public GroupView(Context context) {
        super(context);
        init();
    }

    public GroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GroupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Called by all three constructors; it inflates the layout into this frame so the child ids
     * resolve here. The star starts visible until updateStar decides.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_shop_stickers_group, this);
        this.svgImageView = (SVGImageView) findViewById(R.id.imageView);
        this.starView = (ImageView) findViewById(R.id.star);
        this.shareView = (ImageView) findViewById(R.id.user);
        starView.setVisibility(View.VISIBLE);
    }

    public SvgGroup getSvgGroup() {
        return svgGroup;
    }

    public void setSvg(String svg) {
        if (svg.endsWith("png")) {
            ImageLoader.getInstance().displayImage("file://" + svg, svgImageView);
        } else {
            try {
                // The cache is keyed by the file path, so a hit skips reading the file.
                PictureDrawable drawable = SvgHash.getInstance().getMap().get(svg);
                if (drawable != null) {
                    svgImageView.setSoftwareLayerType();
                    svgImageView.setImageDrawable(drawable);
                } else {
                    // The listener stores whatever drawable and url it is handed into the shared
                    // cache. The path is passed as the last argument of setImageStream, and later
                    // calls look up the cache by that same path.
                    svgImageView.setSvgLoadListener(new SVGImageView.SvgLoadListener() {
                        @Override
                        public void onSvgLoaded(PictureDrawable pictureDrawable, String url) {
                            SvgHash.getInstance().getMap().put(url, pictureDrawable);
                        }
                    });
                    svgImageView.setImageStream(new FileInputStream(svg), -1, svg);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same as setSvg(String) except that the color goes to the stream load. A cache hit ignores
     * color, so once a path is cached, every later call shows that cached drawable whatever color
     * is passed.
     */
    public void setSvg(String svg, int color) {
        if (svg.endsWith("png")) {
            ImageLoader.getInstance().displayImage("file://" + svg, svgImageView);
        } else {
            try {
                PictureDrawable drawable = SvgHash.getInstance().getMap().get(svg);
                if (drawable != null) {
                    svgImageView.setSoftwareLayerType();
                    svgImageView.setImageDrawable(drawable);
                } else {
                    svgImageView.setSvgLoadListener(new SVGImageView.SvgLoadListener() {
                        @Override
                        public void onSvgLoaded(PictureDrawable pictureDrawable, String url) {
                            SvgHash.getInstance().getMap().put(url, pictureDrawable);
                        }
                    });
                    svgImageView.setImageStream(new FileInputStream(svg), color, svg);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public void setSvgGroup(SvgGroup obj) {
        svgGroup = obj;
    }

    /**
     * Hides both badges, then shows the star only when a group is set and PurchaseManager does not
     * find its system name among the given purchases.
     */
    public void updateStar(List<PurchaseItem> purchases) {
        starView.setVisibility(View.GONE);
        shareView.setVisibility(View.GONE);
        if (svgGroup != null) {
            PurchaseManager purchaseManager = new PurchaseManager(getContext());
            if (!purchaseManager.isPurchased(svgGroup.getSystemName(), purchases)) {
                starView.setVisibility(View.VISIBLE);
            }
        }
    }
}
