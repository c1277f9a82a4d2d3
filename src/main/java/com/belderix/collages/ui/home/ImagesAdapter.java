/*
 * Shows gallery images as a grid of thumbnails with a selection mark, and lets the user toggle
 * selection up to the host activity's area limit. Selection state is stored on each
 * GalleryImagesLoader.Image, so getSelectedItems and clearSelection scan the whole list instead of
 * tracking selection separately. Each toggle redraws only that cell and reports the image to the
 * host HomeActivity. The click handler reaches the host by unwrapping a TintContextWrapper when
 * one is present.
 */
package com.belderix.collages.ui.home;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.TintContextWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.belderix.collages.R;
import com.belderix.collages.ui.base.BaseApplication;
import com.belderix.collages.utils.Utils;
import com.belderix.collages.utils.view.ImageViewLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ImagesAdapter extends RecyclerView.Adapter<ImagesAdapter.ViewHolder> {
    /**
     * Keeps the row view, its image view and the selection mark, so binding does not search the
     * view hierarchy again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View view;
        public ImageViewLoader imageView;
        public View checkView;

        public ViewHolder(View v) {
            super(v);
            view = v;
            imageView = (ImageViewLoader) view.findViewById(R.id.image);
            checkView = view.findViewById(R.id.check);

        }
    }

    /**
     * The display's shorter side divided by the per-row image count resource; for example, 1080 px
     * over 3 gives 360.
     */
    private int widthView;

    private List<GalleryImagesLoader.Image> images;

    /**
     * Shared by every adapter instance. Thumbnails are cached in memory but not on disk, and the
     * view is cleared and shows a light grey placeholder while loading, so a recycled cell never
     * shows its previous image.
     */
    private static final DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(false)
            .resetViewBeforeLoading(true)
            .showImageOnLoading(new ColorDrawable(Color.parseColor("#F2F2F2")))
            .build();

    public ImagesAdapter(List<GalleryImagesLoader.Image> images, Activity activity) {
        this.images = images;
        Rect size = Utils.getDisplaySize(activity);
        // Using the shorter side gives the same width in portrait and landscape.
        int w = Math.min(size.width(), size.height());
        widthView = w / BaseApplication.getInstance().getResources().getInteger(R.integer.album_images_on_portret_row);
    }


    public void clearSelection() {
        for (GalleryImagesLoader.Image image : images) {
            image.setSelection(false);
        }
        notifyDataSetChanged();
    }


    @Override
    public ImagesAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.image_picker_picture_item_autocollage, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final GalleryImagesLoader.Image image = images.get(position);

        // Requested by media id under the thumb scheme, the same way as in ImagePreviewLoader.
        String uri = "thumb://" + image.getId();
        ImageLoader.getInstance().displayImage(uri, holder.imageView, options);
        holder.checkView.setVisibility(image.getSelection() ? View.VISIBLE : View.GONE);
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                // The view's context may be a TintContextWrapper, in which case the activity is
                // its base context. Any other context is cast directly and must be a HomeActivity.
                HomeActivity activity = (HomeActivity) (context instanceof TintContextWrapper ? ((TintContextWrapper) context).getBaseContext() : context);

                // The limit only blocks new selections; deselecting always goes through. For
                // example, with a limit of 4 and 4 already selected, tapping a fifth image shows
                // the toast and returns without changing anything.
                if (!image.getSelection()) {
                    int maxAreasInCollages = activity.getMaxAreasInCollages();
                    List<GalleryImagesLoader.Image> selectedItems = getSelectedItems();
                    if (selectedItems.size() >= maxAreasInCollages) {
                        // Utils.numberEnding chooses one of three string resources based on the
                        // count, and the chosen pattern is then formatted with that count.
                        String text = String.format(Utils.numberEnding(maxAreasInCollages, activity.getString(R.string.home_too_many_images_ending_0), activity.getString(R.string.home_too_many_images_ending_1), activity.getString(R.string.home_too_many_images_ending_2)), maxAreasInCollages);
                        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }


                // The toggle is made on the shared Image object, so getSelectedItems and the host
                // both see the change.
                image.setSelection(!image.getSelection());

                // Only this cell is refreshed, so its mark appears or disappears.
                notifyItemChanged(position);
                activity.onImageSelected(image, holder.imageView);
            }
        });
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    /**
     * Builds a new list on every call, in the same order as the images list.
     */
    public List<GalleryImagesLoader.Image> getSelectedItems() {
        List<GalleryImagesLoader.Image> result = new ArrayList<GalleryImagesLoader.Image>();

        for (GalleryImagesLoader.Image image : images) {
            if (image.getSelection()) {
                result.add(image);
            }
        }
        return result;
    }


    /**
     * Does not notify the adapter; the caller calls notifyDataSetChanged.
     */
    public void setImages(List<GalleryImagesLoader.Image> images) {
        this.images = images;
    }
}
