package com.belderix.collages.ui.edit.stickers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.PictureDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.caverock.androidsvg.SVGImageView;
import com.belderix.collages.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

public class SvgItemAdapter extends BaseAdapter {

    private Context context;
    /**
     * Set to false by the first accepted click and never set back here, so each adapter sends at
     * most one selection broadcast.
     */
    private boolean isClickable = true;

    private static final int TYPE_SVG = 0;
    private static final int TYPE_PNG = 1;

    /**
     * Caches loaded bitmaps in memory and on disk, honours EXIF orientation, and shows a
     * transparent placeholder while a load is pending.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .showImageOnLoading(new ColorDrawable(Color.TRANSPARENT))
            .build();

    private SvgGroup svgGroup;
    /**
     * File paths in display order; a position indexes this list directly, and getItemId returns
     * that same position.
     */
    private List<String> items = new ArrayList<String>();

    public SvgItemAdapter(Context context) {
        this.context = context;


    }

    public void clear() {
        items.clear();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two values getItemViewType can return so the grid recycles convertViews
        // separately per type.
        return 2;
    }

    public SvgGroup getSvgGroup() {
        return svgGroup;
    }

    @Override
    public int getItemViewType(int position) {
        String fileName = items.get(position);
        // The suffix test has no dot: "a.png" gives TYPE_PNG, while "a.svg" and any other ending
        // give TYPE_SVG.
        if (fileName.endsWith("png")) return TYPE_PNG;
        return TYPE_SVG;
    }

    private View getViewPng(final int position, View convertView) {
        final SVGImageView imageView;

        // Only a view that is an ImageView is reused; the cast below assumes every recycled view
        // was built by this adapter.
        if (convertView instanceof ImageView == false) {
            imageView = new SVGImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
            int p = (int) Utils.dpToPx(4, context);
            imageView.setPadding(p, p, p, p);
            // Stores each parsed drawable in the shared SvgHash map under its file name.
            imageView.setSvgLoadListener(new SVGImageView.SvgLoadListener() {
                @Override
                public void onSvgLoaded(PictureDrawable pictureDrawable, String fileName) {
                    SvgHash.getInstance().getMap().put(fileName, pictureDrawable);
                }
            });
        } else {
            imageView = ((SVGImageView) convertView);
        }

        String fileName = items.get(position);
        // Blanks a recycled cell so it does not keep showing its previous sticker while the
        // asynchronous load runs.
        imageView.setImageDrawable(null);

        ImageLoader.getInstance().displayImage("file://" + fileName, imageView, options);

        // Cell side is display width divided by column count, e.g. 1080 / 4 = 270 px, used as both
        // maximum size and layout size so cells stay square.
        int maxWidth = Utils.getDisplaySize(context).width() / svgGroup.getColumnsCount(context);
        imageView.setMaxHeight(maxWidth);
        imageView.setMaxWidth(maxWidth);
        imageView.setLayoutParams(new AbsListView.LayoutParams(maxWidth, maxWidth));
        return imageView;
    }

    private View getViewSvg(final int position, View convertView) {
        final SVGImageView imageView;

        if (convertView instanceof ImageView == false) {
            imageView = new SVGImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
            int p = (int) Utils.dpToPx(4, context);
            imageView.setPadding(p, p, p, p);
            imageView.setSvgLoadListener(new SVGImageView.SvgLoadListener() {
                @Override
                public void onSvgLoaded(PictureDrawable pictureDrawable, String fileName) {
                    SvgHash.getInstance().getMap().put(fileName, pictureDrawable);
                }
            });
        } else {
            imageView = ((SVGImageView) convertView);
        }

        String fileName = items.get(position);
        imageView.setImageDrawable(null);

        // A hit in the shared map reuses the drawable and skips opening and parsing the file.
        PictureDrawable drawable = SvgHash.getInstance().getMap().get(fileName);
        imageView.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (drawable == null) {

            try {
                // -1 means the group has no tint color
                if (svgGroup.getColor() == -1) {
                    imageView.setImageStream(new FileInputStream(fileName), -1, fileName);
                } else {
                    // Free groups not marked for sharing get COLOR_FREE and all others get
                    // COLOR_PAID.
                    if (svgGroup.isFree() && !svgGroup.isForShare()) {
                        imageView.setImageStream(new FileInputStream(fileName), COLOR_FREE, fileName);
                    } else {
                        imageView.setImageStream(new FileInputStream(fileName), COLOR_PAID, fileName);
                    }
                }
            } catch (Throwable e) {
                // Any failure, such as a missing file, is only printed, and the cell keeps its
                // transparent drawable.
                e.printStackTrace();
            }
        } else {
            imageView.setImageDrawable(drawable);
        }

        int maxWidth = Utils.getDisplaySize(context).width() / svgGroup.getColumnsCount(context);
        imageView.setMaxHeight(maxWidth);
        imageView.setMaxWidth(maxWidth);
        imageView.setLayoutParams(new AbsListView.LayoutParams(maxWidth, maxWidth));
        return imageView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == TYPE_SVG) return getViewSvg(position, convertView);
        if (getItemViewType(position) == TYPE_PNG) return getViewPng(position, convertView);
        return null;
    }

    public void onItemClick(int position) {
        // Out-of-range positions are ignored rather than throwing.
        if (position < 0 || position >= items.size()) return;
        onItemClick(items.get(position));
    }

    public void onItemClick(final String fileName) {
        // Acts only when the context is an Activity and no earlier click was accepted.
        if (context instanceof Activity && isClickable) {
            isClickable = false;
            ((Activity) context).sendBroadcast(new Intent("svg_choiced").
                    putExtra("svg_name", fileName).putExtra("svg_color", svgGroup.getColor()));
            ((Activity) context).finish();
        }
    }

    public void setItems(SvgGroup svgGroup) {
        this.svgGroup = svgGroup;
        // Appends without clearing, so the caller must call clear first or earlier items remain.
        items.addAll(svgGroup.getItems());
    }

    /**
     * The mask drops the alpha byte: 0xFFFFFFFF & 0xFFFFFF = 0x00FFFFFF.
     */
    private static final int COLOR_PAID = Color.WHITE & 0xFFFFFF;
    private static final int COLOR_FREE = Color.WHITE & 0xFFFFFF;
}
