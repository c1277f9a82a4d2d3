/*
 * Binds each image of one album into a grid cell of a RecyclerView and loads its thumbnail through
 * the shared Universal Image Loader, which caches in memory only and shows a flat placeholder
 * color while loading. The row count comes from the album's size, and each position indexes the
 * album's image list. Tapping a cell hands the image and its view to the hosting
 * ImagePickerActivity, which must be the activity behind the cell's context.
 */
package com.belderix.collages.ui.picker;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.TintContextWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belderix.collages.R;
import com.belderix.collages.ui.base.BaseApplication;
import com.belderix.collages.ui.picker.model.Album;
import com.belderix.collages.ui.picker.model.Image;
import com.belderix.collages.utils.Utils;
import com.belderix.collages.utils.view.ImageViewLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.ViewHolder> {
    /**
     * Every instance of this adapter shares these options. The view is reset before each load, so
     * a recycled cell never shows the previous thumbnail while the new one arrives.
     */
    private static final DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(false).resetViewBeforeLoading(true).showImageOnLoading(new ColorDrawable(Color.parseColor("#cccccc"))).build();
    private Album album = null;
    ImageLoadingListener animationListener = new ImageLoadingListener() {
        public void onLoadingCancelled(String str, View view) {
        }

        public void onLoadingComplete(String str, View view, Bitmap bitmap) {
        }

        public void onLoadingFailed(String str, View view, FailReason failReason) {
        }

        public void onLoadingStarted(String str, View view) {
        }
    };
    private int widthView;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageViewLoader imageView;
        public View view;

        public ViewHolder(View view) {
            super(view);
            this.view = view;
            this.imageView = (ImageViewLoader) view.findViewById(R.id.image);
        }
    }

    public AlbumAdapter(Album album, Activity activity) {
        this.album = album;
        Rect displaySize = Utils.getDisplaySize(activity);
        // Divides the shorter display side by the configured portrait images-per-row count, so the
        // result is the same in either orientation. For example, a 1080 by 1920 display with 4 per
        // row gives 270.
        this.widthView = Math.min(displaySize.width(), displaySize.height()) / BaseApplication.getInstance().getResources().getInteger(R.integer.album_images_on_portret_row);
    }

    public int getItemCount() {
        // The count comes from the album's reported size, while binding indexes getImages(), so
        // the two must agree.
        return this.album.getSize();
    }

    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Image image = this.album.getImages().get(position);
        String thumb = image.getThumb();
        if (thumb.startsWith("/")) {
            thumb = "file://" + thumb;
        }
        ImageLoader.getInstance().displayImage(thumb, holder.imageView, options, this.animationListener);
        // The listener is replaced on every bind because holders are recycled. The final image and
        // holder captured here belong to this position only.
        holder.view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Context context = view.getContext();
                // AppCompat may wrap the view's context in a TintContextWrapper, so it is
                // unwrapped to reach the activity before the cast.
                if (context instanceof TintContextWrapper) {
                    context = ((TintContextWrapper) context).getBaseContext();
                }
                ((ImagePickerActivity) context).onImageSelected(image, holder.imageView);
            }
        });
    }

    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The view is inflated with attachToRoot false because RecyclerView attaches item views
        // itself.
        return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.image_picker_picture_item, viewGroup, false));
    }
}
