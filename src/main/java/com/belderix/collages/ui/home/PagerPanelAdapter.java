/*
 * Binds a panel's collages to grid cells. Each cell shows one collage's areas in a SceneViewScale
 * and is tagged with that Areas object, which PagerFragment's scroll listener compares with the
 * panel's final collage. Clicking a cell passes a new Areas built from the cell's Areas, along
 * with the panel and position, to the hosting HomeActivityImpl. The panel can be replaced with
 * setCollagesPanel.
 */
package com.belderix.collages.ui.home;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.TintContextWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belderix.collages.R;
import com.belderix.collages.model.Areas;
import com.belderix.collages.model.CollagesPanel;

public class PagerPanelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private CollagesPanel collagesPanel;


    public PagerPanelAdapter(CollagesPanel collagesPanel) {
        this.collagesPanel = collagesPanel;
    }

    /*
        Spacer
     */
    public class ViewHolderSpacer extends RecyclerView.ViewHolder {

        public ViewHolderSpacer(View itemView) {
            super(itemView);
        }

    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private SceneViewScale sceneView;
        private View view;

        public ViewHolder(View v) {
            super(v);
            view = v;
            sceneView = (SceneViewScale) view.findViewById(R.id.scene);
        }

        /**
         * The tag is the Areas instance itself, so identity checks against the panel's list
         * succeed.
         */
        public void showStateArea(Areas areas) {
            sceneView.setAreas(areas);
            view.setTag(areas);

        }

    }

    @Override
    public int getItemCount() {
        // A null panel or a null collage list counts as zero items.
        return collagesPanel != null && collagesPanel.getCollages() != null ? collagesPanel.getCollages().size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // A holder that is not a ViewHolder, or a missing panel or list, leaves the cell unbound.
        if (collagesPanel != null && collagesPanel.getCollages() != null && holder instanceof ViewHolder) {
            final ViewHolder h = (ViewHolder) holder;
            final Areas areas = collagesPanel.getCollages().get(position);
            h.showStateArea(areas);

            h.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = v.getContext();
                    // The activity is reached through the view's context, unwrapping a
                    // TintContextWrapper when present; any other context must be a
                    // HomeActivityImpl for the cast to succeed.
                    HomeActivityImpl activity = (HomeActivityImpl) (context instanceof TintContextWrapper ? ((TintContextWrapper) context).getBaseContext() : context);
                    // A new Areas built from this one is passed on, rather than the instance that
                    // stays shown and tagged in the grid.
                    Areas clone = new Areas(areas);
                    // The position is the index captured when the cell was bound.
                    activity.onCollageSelected(clone, collagesPanel, position);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_home_panel_adapter, viewGroup, false);
        return new ViewHolder(view);
    }

    /**
     * Does not notify the adapter; PagerFragment calls notifyDataSetChanged right after this.
     */
    public void setCollagesPanel(CollagesPanel collagesPanel) {
        this.collagesPanel = collagesPanel;
    }
}
