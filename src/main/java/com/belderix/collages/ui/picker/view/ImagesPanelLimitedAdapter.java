/*
 * Adapter for the strip of slots: one ImageWrapper per area, with a spacer item before and after,
 * so slot i sits at list position i + 1. One wrapper at a time is marked selected. addItem fills
 * the selected slot and moves the selection on, a tap selects a slot, and the remove button
 * empties a slot and tells the activity. Empty or still-animating slots draw the area layout as a
 * scene with their own area highlighted, and filled slots load the thumbnail. Every bind stores
 * the slot's Image in the view's tag and posts an ImageAnimation.updateRects call, so a flight can
 * find its target.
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
import com.belderix.collages.managers.scene.Scene;
import com.belderix.collages.managers.scene.SceneObject;
import com.belderix.collages.managers.scene.SceneView;
import com.belderix.collages.model.Areas;
import com.belderix.collages.ui.base.BaseApplication;
import com.belderix.collages.ui.picker.ImagePickerActivity;
import com.belderix.collages.ui.picker.model.AreaHelper;
import com.belderix.collages.ui.picker.model.Image;
import com.belderix.collages.utils.Utils;
import com.belderix.collages.utils.view.ImageViewLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/** Limited pictures adapter */
public class ImagesPanelLimitedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_VIEW      = 2;
    private static final int TYPE_SPACER    = 1;
    /**
     * Thumbnails are cached in memory only, the view is cleared before loading, and a flat
     * placeholder colour shows while loading.
     */
    private static final DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(false)
            .resetViewBeforeLoading(true)
            .showImageOnLoading(new ColorDrawable(Color.parseColor("#F2F2F2")))
            .build();
    private Areas areas;
    private List<ImageWrapper> images = new ArrayList<ImageWrapper>();

    /**
     * Builds one empty slot per area in area order and selects the first; a null or empty areas
     * leaves the list empty.
     */
    public ImagesPanelLimitedAdapter(Areas areas) {
        this.areas = areas;
        if(areas != null && areas.getAreas() != null && areas.getAreas().size() > 0) {
            ImageWrapper imageWrapper;
            for (Areas.Area area : areas.getAreas()) {
                imageWrapper = new ImageWrapper();
                imageWrapper.area = area;
                images.add(imageWrapper);
            }
            images.get(0).isSelected = true;
        }
    }

    /**
     * Returns the selected slot. If none is marked, the first slot is selected and returned, which
     * needs at least one slot.
     */
    private ImageWrapper getSelectedWrapper() {
        for (ImageWrapper wrapper : images) {
            if(wrapper.isSelected) {
                return wrapper;
            }
        }
        ImageWrapper wrapper = images.get(0);
        wrapper.isSelected = true;
        return wrapper;
    }

    /**
     * Shorter display side divided by the per-row count resource; for example, 1080 / 4 = 270 px.
     */
    public static final int getViewSize(Activity context) {
        Rect rect = Utils.getDisplaySize(context);
        return Math.min(rect.width(), rect.height()) /
                BaseApplication.getInstance().getResources().getInteger(R.integer.album_images_on_portret_row);
    }

    /**
     * Advances the selection by one and wraps around: with three slots, index 2 goes back to 0.
     */
    private void selectNextWrapper() {
        ImageWrapper selectedWrapper = getSelectedWrapper();
        int nextIndex = images.indexOf(selectedWrapper) + 1;
        if(nextIndex >= images.size()) {
            nextIndex = 0;
        }
        setSelectedWrapper(images.get(nextIndex));
    }

    private void setSelectedWrapper(ImageWrapper wrapper) {
        for (ImageWrapper w : images) {
            w.isSelected = w == wrapper;
        }
    }

    /**
     * Stores image in the selected slot, replacing whatever it held, then selects the next slot.
     * index is the list index of the slot just filled, and notifyItemChanged adds 1 for the
     * leading spacer.
     */
    public void addItem(Image image) {
        ImageWrapper selectedWrapper = getSelectedWrapper();
        int index = images.indexOf(selectedWrapper);
        selectedWrapper.image = image;
        selectNextWrapper();
        notifyDataSetChanged();
        notifyItemChanged(index+1);
    }

    /**
     * One entry per slot in area order, null for empty slots.
     */
    public List<Image> getImages() {
        List<Image> imageList = new ArrayList<Image>();

        for (ImageWrapper wrapper : images) {
            imageList.add(wrapper.image);
        }
        return imageList;
    }

    @Override
    public int getItemCount() {
        // Two extra items for the leading and trailing spacers.
        return images.size()+2;
    }

    /**
     * Compares by identity and returns the list position (slot index + 1), or -1 when no slot
     * holds this image.
     */
    public int getItemPosition(Image image) {
        for (ImageWrapper wrapper : images) {
            if(wrapper.image == image) {
                return images.indexOf(wrapper)+1;
            }
        }
        return -1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 || position == getItemCount()-1 ? TYPE_SPACER : TYPE_VIEW;
    }

    /**
     * True only when every slot has an image; an adapter with no slots reports true.
     */
    public boolean isAllSelected() {
        for (ImageWrapper wrapper : images) {
            if(wrapper.image == null) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof ViewHolder) {
            final ViewHolder _holder = (ViewHolder) holder;
            final ImageWrapper imageWrapper = images.get(position-1);

            // A slot whose image is still flying keeps showing its area until the animation ends.
            if(imageWrapper.image == null || imageWrapper.image.isAnimated()) {
                _holder.showStateArea(imageWrapper);
            } else {
                _holder.showStateImage(imageWrapper);
            }
            // Removing empties the slot and selects it, so the next pick lands there, then passes
            // the removed image to the activity. The context must resolve to an
            // ImagePickerActivity.
            _holder.removeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = v.getContext();
                    if(context instanceof TintContextWrapper) {
                        context = ((TintContextWrapper) context).getBaseContext();
                    }
                    ImagePickerActivity activity = (ImagePickerActivity) context;
                    Image image = imageWrapper.image;
                    imageWrapper.image = null;
                    setSelectedWrapper(imageWrapper);
                    ImagesPanelLimitedAdapter.this.notifyDataSetChanged();
                    activity.onImageRemoved(image);
                }
            });
            // Tapping a slot makes it the target for the next added image.
            _holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImagesPanelLimitedAdapter.this.setSelectedWrapper(imageWrapper);
                    ImagesPanelLimitedAdapter.this.notifyDataSetChanged();
                }
            });
            // updateRects reads this tag to match the view with an animating Image; the null tag
            // of an empty slot makes it do nothing.
            _holder.view.setTag(imageWrapper.image);
            // Posting runs the lookup after the current bind returns, giving layout a chance to
            // place the child first.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    ImageAnimation.updateRects(_holder.view);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        Context context = parent.getContext();
        RecyclerView.ViewHolder holder;
        // Spacer positions get a separate layout and a holder with no content.
        if(viewType == TYPE_VIEW) {
            view = LayoutInflater.from(context).inflate(R.layout.image_picker_pictures_selected_item, parent, false);
            holder = new ViewHolder(view);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.image_picker_pictures_selected_item_spacer, parent, false);
            holder = new ViewHolderSpacer(view);
        }
        return holder;
    }

    /**
     * Empties the slot holding image and refreshes that position; a null or unknown image changes
     * nothing. Unlike the remove button, this leaves the selection alone.
     */
    public void removeItem(Image image) {
        if(image != null) {
            int index = getItemPosition(image) - 1;
            if(index >= 0) {
                images.get(index).image = null;
                notifyItemChanged(index+1);
            }
        }
    }

    public class ViewHolderSpacer extends RecyclerView.ViewHolder {
        public ViewHolderSpacer(View itemView) {
            super(itemView);
        }
    }

    /**
     * Each item holds an ImageViewLoader for filled slots and a SceneView drawing every area
     * outline for empty ones.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageViewLoader imageView;
        private View            view;
        private ImageView       removeView;
        private SceneView       sceneView;

        public ViewHolder(View itemView) {
            super(itemView);
            this.view       = itemView;
            imageView       = (ImageViewLoader) itemView.findViewById(R.id.image);
            removeView      = (ImageView)       itemView.findViewById(R.id.close);
            sceneView       = (SceneView)       itemView.findViewById(R.id.scene);

            // The scene is rebuilt with one PathPreview per area. A missing path is created at 62
            // dp square and stored on the Area itself, so later holders reuse it. Areas whose path
            // cannot be built are left out.
            Scene scene = sceneView.getScene();
            scene.setColor(PathPreview.COLOR_BORDER);
            scene.removeAllSceneObjects();
            Context context = itemView.getContext();
            int size = (int) Utils.dpToPx(62, context);
            for (Areas.Area area : areas.getAreas()) {
                if(area.getPath() == null) {
                    area.setPath(AreaHelper.createPath(area, size, size, context));
                }
                if(area.getPath() != null) {
                    PathPreview pathPreview = new PathPreview(area.getPath());
                    pathPreview.setArea(area);
                    scene.addSceneObject(pathPreview);
                }
            }
        }

        /**
         * Shows the outline scene: this slot's area is coloured as selected or free, and every
         * other area is white.
         */
        public void showStateArea(ImageWrapper wrapper) {
            imageView.setVisibility(View.GONE);
            removeView.setVisibility(View.GONE);
            sceneView.setVisibility(View.VISIBLE);
            for (SceneObject sceneObject : sceneView.getScene().getSceneObjects()) {
                PathPreview pathObject = (PathPreview) sceneObject;
                pathObject.setColor(pathObject.getArea() != wrapper.area ? Color.WHITE : (wrapper.isSelected ? PathPreview.COLOR_SELECTED : PathPreview.COLOR_FREE));
            }
        }

        public void showStateImage(ImageWrapper wrapper) {
            imageView.setVisibility(View.VISIBLE);
            removeView.setVisibility(View.VISIBLE);
            sceneView.setVisibility(View.GONE);

            // The selected slot is drawn at full opacity and the others at half (128 of 255).
            imageView.setAlpha(wrapper.isSelected ? 255:128);
            String url = wrapper.image.getThumb();
            if(url.startsWith("/")) {
                url = "file://"+url;
            }
            ImageLoader.getInstance().displayImage(url, imageView, options);
        }
    }

    /**
     * One slot: its area, the image placed there or null, and whether it receives the next pick.
     */
    private class ImageWrapper {
        private Areas.Area area;
        private Image image;
        private boolean isSelected = false;
    }
}
