/*
 * Shows a horizontal strip with one slot per entry of areas, backed by ImagesPanelLimitedAdapter,
 * plus a holder view that showHolderIfNeed toggles against the list. Selection, removal and
 * state-change events from the panel contract are forwarded to the adapter. Each list scroll
 * pushes new slot positions to ImageAnimation, so flying thumbnails keep aiming at their slot. The
 * adapter is built in onCreateView, so the other overrides need that to have run with at least one
 * area; with no areas the hosting activity is finished instead.
 */
package com.belderix.collages.ui.picker.view;

import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.belderix.collages.R;
import com.belderix.collages.model.Areas;
import com.belderix.collages.ui.base.BaseApplication;
import com.belderix.collages.ui.picker.model.Image;
import com.belderix.collages.utils.Utils;

import java.util.List;

/** Fixed images panel */
public class ImagesPanelLimited extends ImagesPanelUnlimited {
    private ImagesPanelLimitedAdapter adapter;
    private Areas areas;
    private View holderView;
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;


    /**
     * Starts with a fresh Areas, whose list decides in onCreateView whether the panel can show
     * anything.
     */
    public ImagesPanelLimited() {
        areas = new Areas();
    }

    public ImagesPanelLimited(Areas areas) {
        this.areas = areas;
    }

    /**
     * Height is the shorter display side divided by the per-row count resource, plus 20 dp. For
     * example, a 1080 x 1920 display with a count of 4 gives 270 px plus 20 dp. The holder gets
     * the same minimum height.
     */
    private void setSubpanelSize(View view) {
        Rect displayRect = Utils.getDisplaySize(getActivity());
        int viewSize = (int)(
                Math.min(displayRect.width(), displayRect.height())/
                BaseApplication.getInstance().getResources().getInteger(R.integer.album_images_on_portret_row)+
                Utils.dpToPx(20, getActivity()));

        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, viewSize));
        view.setMinimumHeight(viewSize);
        holderView.setMinimumHeight(viewSize);
    }

    /**
     * Chooses between the holder and the list from the adapter's item count; a null adapter counts
     * as empty.
     */
    private void showHolderIfNeed() {
        if(adapter == null || adapter.getItemCount() <= 0) {
            holderView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            holderView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public List<Image> getImages() {
        return adapter.getImages();
    }

    @Override
    public boolean isAllSelected() {
        return adapter.isAllSelected();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without areas there is nothing to pick into, so the activity is closed, a blank view is
        // returned and adapter stays null.
        if(areas == null || areas.getAreas() == null || areas.getAreas().size() <= 0) {
            if(getActivity() != null) {
                getActivity().finish();
            }
            return new View(inflater.getContext());
        }
        View root = inflater.inflate(R.layout.image_picker_pictures_selected_panel, container, false);


        recyclerView = (RecyclerView) root.findViewById(R.id.pictures_selected);
        holderView = root.findViewById(R.id.pictures_selected_holder);

        adapter = new ImagesPanelLimitedAdapter(areas);

        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // After each scroll, the visible children report their new positions, so pending and
        // running flights retarget to the moved slots.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                for(int i = 0; i < recyclerView.getChildCount(); ++i) ImageAnimation.updateRects(recyclerView.getChildAt(i));
            }
        });

        // Item change animations are enabled from Honeycomb on; below it, the adapter is refreshed
        // in full after each change instead.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            recyclerView.setItemAnimator(new DefaultItemAnimator());
        }
        showHolderIfNeed();
        return root;
    }

    @Override
    public void onImageRemoved(Image image) {
        adapter.removeItem(image);
        showHolderIfNeed();
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onImageSelected(Image image) {
        adapter.addItem(image);
        showHolderIfNeed();
        int position = adapter.getItemPosition(image);
        if(position >= 0) {
            recyclerView.smoothScrollToPosition(position);
        }
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            adapter.notifyDataSetChanged();
        }
        return true;
    }

    @Override
    public void onImageStateChanged() {
        adapter.notifyDataSetChanged();
    }
}
