/*
 * Binds each collage layout to a grid cell that draws the image thumbnails clipped to the layout's
 * areas, pairing area i with bitmap i. Tapping a cell opens the editor with new Areas built from
 * that cell's layout and with the images, then finishes the hosting activity. The adapter holds
 * the bitmaps it is given and recycles them when asked.
 */
package com.belderix.collages.ui.home.autocollage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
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

public class AutoCollageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Null until setBitmaps is called; expected to hold one entry, possibly null, per image in
     * image order.
     */
    private List<Bitmap> bitmaps;
    private List<Areas> collages = new ArrayList<>();
    private List<Image> images = new ArrayList<>();

    public class ViewHolder extends RecyclerView.ViewHolder {
        private View view;
        private SceneView sceneView;

        public ViewHolder(View itemView) {
            super(itemView);
            this.view = itemView;
            this.sceneView = (SceneView) itemView.findViewById(R.id.scene);
        }

        /**
         * Clears the scene, then builds each area's clip path once for a 140 dp square and stores
         * it on the area for later binds. A preview is added only when the matching bitmap is
         * present and not recycled and the path exists. The index advances even for skipped areas,
         * so area i always uses bitmap i.
         */
        public void showStateArea(Areas areas) {
            Context context = this.sceneView.getContext();
            Scene scene = this.sceneView.getScene();
            scene.removeAllSceneObjects();
            int dim = (int) Utils.dpToPx(140.0f, context);
            int index = 0;
            for (Areas.Area area : areas.getAreas()) {
                if (area.getPath() == null) {
                    area.setPath(AreaHelper.createPath(area, dim, dim, context));
                }
                // Needs bitmaps set and at least as many entries as areas; layouts are filtered to
                // the image count, so the counts match.
                Bitmap bitmap = AutoCollageAdapter.this.bitmaps.get(index);
                if (!(bitmap == null || bitmap.isRecycled())) {
                    if (area.getPath() != null) {
                        scene.addSceneObject(new PathPreviewImage(area.getPath(), bitmap));
                    }
                }
                index++;
            }
            // The tag carries the layout to the click listener, which reads it from the view
            // instead of using the position.
            this.view.setTag(areas);
            this.sceneView.invalidate();
            ((View) this.sceneView.getParent()).invalidate();
            this.view.invalidate();
        }
    }

    public int getItemCount() {
        return this.collages == null ? 0 : this.collages.size();
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (this.collages != null && (holder instanceof ViewHolder)) {
            ViewHolder innerHolder = (ViewHolder) holder;
            innerHolder.showStateArea(this.collages.get(position));
            innerHolder.view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Context context = v.getContext();
                    // A TintContextWrapper is unwrapped to reach the activity, because the cast to
                    // Activity below needs it.
                    if (context instanceof TintContextWrapper) {
                        context = ((TintContextWrapper) context).getBaseContext();
                    }
                    EditActivityImpl.show(context, new Areas((Areas) v.getTag()), AutoCollageAdapter.this.images);
                    ((Activity) context).finish();
                }
            });
        }
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_autocollage_adapter, parent, false));
    }

    /**
     * Recycles the held bitmaps but keeps the list, so a later bind finds recycled entries, which
     * showStateArea skips.
     */
    public void recycleBitmaps() {
        if (this.bitmaps != null) {
            if (this.bitmaps.size() > 0) {
                for (Bitmap bitmap : this.bitmaps) {
                    Utils.recycle(bitmap);
                }
            }
        }
    }

    public void setBitmaps(List<Bitmap> bitmaps) {
        this.bitmaps = bitmaps;
    }

    public void setCollages(List<Areas> list) {
        this.collages = list;
    }

    public void setImages(List<Image> list) {
        this.images = list;
    }
}
