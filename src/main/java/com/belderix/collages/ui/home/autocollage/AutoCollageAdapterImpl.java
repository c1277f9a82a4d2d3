/*
 * Binds a RecyclerView list of collage layouts, each shown as a SceneView preview with one bitmap
 * clipped into each area. The caller supplies four inputs: layouts, per-area bitmaps, picked
 * images and purchase wrappers. Layouts and wrappers are indexed by adapter position. Tapping an
 * item either asks the hosting AutoCollageActivityImpl to show a purchase banner, or opens the
 * editor with a copy of the layout and finishes the current screen.
 */
package com.belderix.collages.ui.home.autocollage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.TintContextWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belderix.collages.R;
import com.belderix.collages.managers.scene.Scene;
import com.belderix.collages.managers.scene.SceneView;
import com.belderix.collages.model.Areas;
import com.belderix.collages.ui.edit.EditActivityImpl;
import com.belderix.collages.ui.picker.model.AreaHelper;
import com.belderix.collages.ui.picker.model.Image;
import com.belderix.collages.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class AutoCollageAdapterImpl extends AutoCollageAdapter {


    /**
     * Shared by every item, since area i of any layout draws entry i, so it must hold at least as
     * many entries as the largest layout has areas.
     */
    private List<Bitmap> bitmaps;
    private List<Areas> collages = new ArrayList<>();
    private List<Image> images = new ArrayList<>();
    /**
     * Must be set before binding and line up with collages by position, because onBindViewHolder
     * reads it without a null check.
     */
    private List<AreasWrapper> areasWrapper;

    @Override
    public int getItemCount() {
        // A null collages list shows as an empty list instead of failing.
        return collages == null ? 0 : collages.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder ivHolder, int position) {
        if (collages != null && ivHolder instanceof AutoCollageAdapterImpl.ViewHolder) {

            final AutoCollageAdapterImpl.ViewHolder holder = (AutoCollageAdapterImpl.ViewHolder) ivHolder;
            Areas areas = collages.get(position);

            // The wrapper at the same position supplies this layout's purchase state and SKU.
            final AreasWrapper wrapper = areasWrapper.get(position);
            // Also stores the layout as the item view's tag, which the purchased branch of the
            // click handler reads back.
            holder.showStateArea(areas);
            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!wrapper.isPurchased()) {

                        Context context = holder.view.getContext();
                        // A tinted support view can carry a TintContextWrapper instead of the
                        // activity itself, so it is unwrapped before the cast.
                        if (context instanceof TintContextWrapper) {
                            context = ((TintContextWrapper) context).getBaseContext();
                        }
                        ((AutoCollageActivityImpl) context).showBuyBanner(wrapper.getSku());

                    } else {
                        Context context = view.getContext();
                        if (context instanceof TintContextWrapper) {
                            context = ((TintContextWrapper) context).getBaseContext();
                        }
                        // A new Areas is built from the tagged layout, so the editor starts from a
                        // separate object from the one this list keeps.
                        EditActivityImpl.show(((Context) context), new Areas((Areas) view.getTag()), AutoCollageAdapterImpl.this.images);
                        ((Activity) context).finish();
                    }
                }
            });
            // Set on every bind because recycled holders keep the previous item's visibility.
            holder.lockView.setVisibility(wrapper.isPurchased() ? View.GONE : View.VISIBLE);

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_autocollage_adapter, parent, false);

        return new AutoCollageAdapterImpl.ViewHolder(v);
    }

    @Override
    public void setBitmaps(List<Bitmap> bitmaps) {
        this.bitmaps = bitmaps;
    }

    @Override
    public void setCollages(List<Areas> collages) {
        this.collages = collages;
    }

    @Override
    public void setImages(List<Image> images) {
        this.images = images;
    }

    public void setWrapper(List<AreasWrapper> wrapper) {
        this.areasWrapper = wrapper;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private View view;
        private SceneView sceneView;
        private View lockView;


        public ViewHolder(View itemView) {
            super(itemView);
            this.view = itemView;
            sceneView = (SceneView) itemView.findViewById(R.id.scene);
            lockView = itemView.findViewById(R.id.lock);
        }

        /**
         * Clears the scene first so a recycled holder never keeps objects from the layout it
         * showed before.
         */
        public void showStateArea(Areas areas) {

            Context context = sceneView.getContext();
            Scene scene = sceneView.getScene();
            scene.removeAllSceneObjects();

            // Paths are built for a 140dp square, which is 280 px per side at density 2.
            int size = (int) Utils.dpToPx(140, context);

            int count = 0;
            for (Areas.Area area : areas.getAreas()) {
                // A path is created once and stored on the area, so later binds of the same layout
                // reuse it.
                if (area.getPath() == null) {
                    Path path = AreaHelper.createPath(area, size, size, context);
                    area.setPath(path);
                }
                Bitmap bitmap = bitmaps.get(count);
                // Areas with a null or recycled bitmap, or no path, are left out, while count
                // still advances so later areas keep their matching bitmap.
                if (bitmap != null && !bitmap.isRecycled() && area.getPath() != null) {
                    PathPreviewImage object = new PathPreviewImage(area.getPath(), bitmap);
                    scene.addSceneObject(object);
                }
                count++;
            }

            view.setTag(areas);

            sceneView.invalidate();
            ((View) sceneView.getParent()).invalidate();
            view.invalidate();
        }

    }
}
