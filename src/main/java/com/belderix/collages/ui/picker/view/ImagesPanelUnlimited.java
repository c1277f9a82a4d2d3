/*
 * Shows the images picked so far in a horizontal RecyclerView strip and enforces an optional cap
 * on how many can be picked. The picker calls onImageSelected and onImageRemoved; each forwards to
 * ImagesPanelUnlimitedAdapter, then showHolderIfNeed swaps between the strip and a placeholder
 * view. The adapter pads its list with a spacer at each end, so every count check here subtracts
 * two. onCreateView must run before the other methods, because it creates the adapter, the
 * RecyclerView and the placeholder they use.
 */
package com.belderix.collages.ui.picker.view;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.belderix.collages.R;
import com.belderix.collages.ui.base.BaseApplication;
import com.belderix.collages.ui.picker.model.Image;
import com.belderix.collages.utils.Utils;

import java.util.List;

public class ImagesPanelUnlimited extends Fragment implements ImagesPanel {
    private ImagesPanelUnlimitedAdapter adapter;
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    /**
     * Upper limit on picked images; any negative value, including this default, means no limit.
     */
    private int maxItemsCount = -1;
    /**
     * Height is the shortest display side divided by the per-row image count resource, plus 20 dp
     * converted by Utils.dpToPx; e.g. 1080 px over 4 per row plus 40 px gives 310 px. It touches
     * holderView, so it is only valid after onCreateView.
     */
    private void setSubpanelSize(View view) {
        Rect r = Utils.getDisplaySize(getActivity());
        int size = (int) (Math.min(r.width(), r.height()) / BaseApplication.getInstance().getResources().getInteger(R.integer.album_images_on_portret_row) + Utils.dpToPx(20, getActivity()));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, size);
        view.setLayoutParams(layoutParams);
        view.setMinimumHeight(size);
        holderView.setMinimumHeight(size);
    }
    private View holderView;
    /**
     * An adapter count above two means at least one real image besides the two spacers; otherwise
     * the placeholder takes the strip's place.
     */
    private void showHolderIfNeed(){
        if(adapter != null && adapter.getItemCount() > 2){
            holderView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }else{
            holderView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public List<Image> getImages() {
        return adapter.getImages();
    }

    public int getMaxItemsCount() {
        return maxItemsCount;
    }

    @Override
    public boolean isAllSelected() {
        return adapter.isAllSelected();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.image_picker_pictures_selected_panel, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.pictures_selected);
        holderView = view.findViewById(R.id.pictures_selected_holder);
        adapter = new ImagesPanelUnlimitedAdapter();
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // Scrolling moves where items sit on screen, so every visible child is passed to
        // ImageAnimation.updateRects on each scroll step.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                for (int i = 0; i < recyclerView.getChildCount(); i++) {
                    View item = recyclerView.getChildAt(i);
                    ImageAnimation.updateRects(item);
                }
            }
        });
        // The default item animator is set only from Honeycomb on; below it, adds and removes are
        // followed by a full notifyDataSetChanged instead.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            recyclerView.setItemAnimator(new DefaultItemAnimator());
        }

        showHolderIfNeed();

        return view;
    }

    @Override
    public void onImageRemoved(Image image) {
        adapter.removeItem(image);

        showHolderIfNeed();

        // Same API split as in onCreateView: where no item animator was set, the whole list is
        // rebound after the targeted removal.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onImageSelected(Image image) {
        boolean result = true;
        // item count includes the two spacer items
        if((maxItemsCount >= 0) && (adapter.getItemCount() + 1 - 2 > maxItemsCount)){
            String template0 = getActivity().getString(R.string.image_picker_max_images_selected_ending_0);
            String template1 = getActivity().getString(R.string.image_picker_max_images_selected_ending_1);
            String template2 = getActivity().getString(R.string.image_picker_max_images_selected_ending_2);
            // Utils.numberEnding chooses one of the three string templates from the cap value, and
            // the cap is then formatted into the chosen one.
            String template = Utils.numberEnding(maxItemsCount, template0, template1, template2);
            Toast.makeText(getActivity(), String.format(template, maxItemsCount), Toast.LENGTH_SHORT).show();
            result = false;
        }else{
            adapter.addItem(image);

            showHolderIfNeed();
            recyclerView.smoothScrollToPosition(adapter.getItemCount());

            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
                adapter.notifyDataSetChanged();
            }
        }
        return result;
    }

    @Override
    public void onImageStateChanged() {
        // Rebinds every item, so a changed image state, such as the isAnimated flag read during
        // binding, shows up in the strip.
        adapter.notifyDataSetChanged();
    }

    /**
     * Takes effect on the next onImageSelected; images already in the strip are not trimmed.
     */
    public void setMaxItemsCount(int maxItemsCount) {
        this.maxItemsCount = maxItemsCount;
    }
}
