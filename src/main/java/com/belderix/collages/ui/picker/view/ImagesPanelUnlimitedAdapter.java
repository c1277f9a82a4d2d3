/*
 * Adapter for the selected-images strip: it holds the picked Image list and presents it with one
 * spacer item before and one after. Adapter position p maps to list index p - 1, so insert, remove
 * and bind all shift by one. Each bound item loads its thumbnail through Universal Image Loader,
 * hides itself while its image is animated, and sends taps on its close button to the hosting
 * ImagePickerActivity rather than removing the image itself.
 */
package com.belderix.collages.ui.picker.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.TintContextWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belderix.collages.R;
import com.belderix.collages.ui.base.BaseApplication;
import com.belderix.collages.ui.picker.ImagePickerActivity;
import com.belderix.collages.ui.picker.model.Image;
import com.belderix.collages.utils.Utils;
import com.belderix.collages.utils.view.ImageViewLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ImagesPanelUnlimitedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type used for position 0 and for the last position.
     */
    private static final int TYPE_SPACER = 0x01;
    private static final int TYPE_VIEW = 0x02;
    private List<Image> images = new ArrayList<>();
    /**
     * Thumbnails are cached in memory only, the target view is cleared before each load, and a
     * flat colour drawable shows while loading.
     */
    private static final DisplayImageOptions options = new DisplayImageOptions
            .Builder()
            .cacheInMemory(true)
            .cacheOnDisk(false)
            .resetViewBeforeLoading(true)
            .showImageOnLoading(new ColorDrawable(Color.parseColor("#F2F2F2")))
            .build();
    /**
     * Shortest display side divided by the per-row resource; e.g. 1080 px with 4 per row gives 270
     * px.
     */
    public final static int getViewSize(Activity activity) {
        Rect r = Utils.getDisplaySize(activity);
        return Math.min(r.width(), r.height()) / BaseApplication.getInstance().getResources().getInteger(R.integer.album_images_on_portret_row);
    }

    public void addItem(Image item) {
        images.add(item);
        // The new image sits at list index size - 1, which is adapter position size once the
        // leading spacer is counted; e.g. the first image goes to position 1.
        this.notifyItemInserted(images.size());
    }

    /**
     * Returns the live list, not a copy; edits made through it skip the adapter's change
     * notifications.
     */
    public List<Image> getImages() {
        return images;
    }

    // images plus a leading and a trailing spacer
    @Override
    public int getItemCount() {
        return images.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 and position count - 1 are the spacers; with no images those are positions 0
        // and 1.
        return (position == 0 || position == getItemCount() - 1) ? TYPE_SPACER : TYPE_VIEW ;
    }

    /**
     * True once at least one image is in the list, since the count then exceeds the two spacers.
     */
    public boolean isAllSelected() {
        return getItemCount() > 2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, int position) {
        if(holder1 instanceof ViewHolder){
            final ViewHolder holder = (ViewHolder)holder1;
            // Subtract one for the leading spacer.
            final Image image = images.get(position - 1);
            String url = image.getThumb();
            if (url.startsWith("/")) {
                url = "file://" + url;
            }

            ImageLoader.getInstance().displayImage(url, holder.imageView, options);
            // INVISIBLE rather than GONE, so an animated image still holds its slot and the strip
            // does not shift.
            if (image.isAnimated()) {
                holder.imageView.setVisibility(View.INVISIBLE);
                holder.removeView.setVisibility(View.INVISIBLE);
            } else {
                holder.imageView.setVisibility(View.VISIBLE);
                holder.removeView.setVisibility(View.VISIBLE);
            }
            holder.removeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The view's context may be wrapped in a TintContextWrapper; it is unwrapped
                    // once before the cast to ImagePickerActivity, which would fail on the
                    // wrapper.
                    Context context = v.getContext();
                    if (context instanceof TintContextWrapper) {
                        context = ((TintContextWrapper) context).getBaseContext();
                    }
                    ImagePickerActivity activity = (ImagePickerActivity) context;
                    activity.onImageRemoved(image);
                }
            });

            holder.view.setTag(image);
            // Deferred to a later main-thread message so updateRects runs after this bind call has
            // returned.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    ImageAnimation.updateRects(holder.view);
                }
            });
        }
        if(holder1 instanceof ViewHolderSpacer){

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder result;
        Context context = parent.getContext();

        // Any type other than TYPE_VIEW gets the spacer layout.
        if(viewType == TYPE_VIEW){
            View view = LayoutInflater.from(context).inflate(R.layout.image_picker_pictures_selected_item, parent, false);
            result = new ViewHolder(view);
        }else{
            View view = LayoutInflater.from(context).inflate(R.layout.image_picker_pictures_selected_item_spacer, parent, false);
            result = new ViewHolderSpacer(view);
        }

        return result;
    }

    public void removeItem(Image item) {
        if (item != null) {
            int index = images.indexOf(item);
            if (index >= 0) {
                images.remove(index);
                // Plus one turns the list index into the adapter position behind the leading
                // spacer. Null or an image not in the list is ignored; with duplicates only the
                // first equal entry is removed.
                this.notifyItemRemoved(index + 1);
            }
        }
    }

    public class ViewHolderSpacer extends RecyclerView.ViewHolder {
        public ViewHolderSpacer(View view) {
            super(view);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private View view;
        private ImageViewLoader imageView;
        private ImageView removeView;

        public ViewHolder(View view) {
            super(view);
            this.view = view;
            imageView = (ImageViewLoader) view.findViewById(R.id.image);
            removeView = (ImageView) view.findViewById(R.id.close);
        }
    }
}
