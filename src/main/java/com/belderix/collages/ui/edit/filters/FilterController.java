/*
 * Drives the filter panel, showing a waiting view while the filter list loads on a separate thread
 * and then revealing the strip. Tapping a filter applies it to the active area's FrameBufferRender
 * and resets the mix bar. Moving the mix bar changes that render's alpha blend. When the active
 * area changes, through the scene listener or the areas-switched broadcast, the mix bar and the
 * highlighted filter are set from that area's render. show must run before these callbacks,
 * because it creates recyclerView and seekBarMix.
 */
package com.belderix.collages.ui.edit.filters;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.TintContextWrapper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.belderix.collages.R;
import com.belderix.collages.ui.base.BaseActivity;
import com.belderix.collages.ui.edit.EditActivity;
import com.belderix.collages.ui.edit.backgrounds.BackgroundController;
import com.belderix.collages.ui.edit.filters.applay.FilterApplayer;
import com.belderix.collages.ui.edit.filters.applay.model.Filter;
import com.belderix.collages.ui.edit.opengl.scene.SceneGL;
import com.belderix.collages.ui.edit.opengl.scene.types.AreaGl;
import com.belderix.collages.ui.edit.opengl.scene.types.FrameBufferRender;
import com.belderix.collages.utils.view.CustomDiscreteSeekBar;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class FilterController implements SceneGL.OnActivieAreaChangedListener {

    private RecyclerView recyclerView;
    private View waiter;
    private EditActivity activity;
    /**
     * activity.onFilterChanged always runs first; the rest happens only when the active area is
     * enabled. The filter result for the full image size is then stored as the static filter and
     * alpha blend is set to 0. setSeekBarProgress(0) moves the mix bar to its maximum to match.
     */
    FilterAdapter.OnClickListener onClickListener = new FilterAdapter.OnClickListener() {
        @Override
        public void onClick(View view, Filter filterItem) {
            activity.onFilterChanged(filterItem);
            AreaGl areaGl = activity.getEditGLSurfaceView().getSceneGL().getActiveArea();
            if(areaGl.isEnable()  ) {
                FrameBufferRender frameBufferRender = areaGl.getFrameBufferRender();
                FilterApplayer applayer = new FilterApplayer();
                // The Rect spans the whole image, from (0, 0) to the render's image width and
                // height.
                frameBufferRender.setFilterStatic(applayer.applayFilter(filterItem,
                        new Rect(0, 0, frameBufferRender.getImageWidth(), frameBufferRender.getImageHeight()),
                        view.getContext()));
                frameBufferRender.setFilterItem(filterItem);
                frameBufferRender.setAlphaBlend(0.0f);
                frameBufferRender.setDirty(true);
                activity.requestRender();
                setSeekBarProgress(0);
                scrollToFilterItem(filterItem);
            }
        }
    };
    private SceneGL sceneGL;
    /**
     * Receives the areas-switched broadcast registered in show and refreshes the controls from
     * whichever area is now active.
     */
    private BroadcastReceiver imageSwitchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AreaGl area = activity.getEditGLSurfaceView().getSceneGL().getActiveArea();
            onActiveAreaChanged(area);
        }
    };
    private View view;

    private DiscreteSeekBar.OnProgressChangeListener seekBarMixListener = new DiscreteSeekBar.OnProgressChangeListener() {
        @Override
        public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
            onPercentChanged(seekBar, (float) ((CustomDiscreteSeekBar) seekBar).getPercent());
        }

        @Override
        public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

        }

        // Bar percent maps inversely to alpha blend: 0.3 gives 0.7, and a full bar gives 0, the
        // value set when a filter is tapped. The activity is found from the bar's context,
        // unwrapping a TintContextWrapper first, because the wrapper itself is not an EditActivity
        // and the cast would fail.
        public void onPercentChanged(DiscreteSeekBar seekBar, float percent) {
            Context context = seekBar.getContext();
            if(context instanceof TintContextWrapper) {
                context = ((TintContextWrapper) context).getBaseContext();
            }
            EditActivity editActivity = (EditActivity) context;
            AreaGl areaGl = editActivity.getEditGLSurfaceView().getSceneGL().getActiveArea();
            if(areaGl.isEnable()) {
                FrameBufferRender frameBufferRender = areaGl.getFrameBufferRender();
                float alphaBlend = 1.0f - percent;
                frameBufferRender.setAlphaBlend(alphaBlend);
                frameBufferRender.setDirty(true);
                activity.requestRender();
            }
        }

    };
    private CustomDiscreteSeekBar seekBarMix;

    public FilterController(EditActivity activity) {
        this.activity = activity;
        sceneGL = activity.getEditGLSurfaceView().getSceneGL();
    }

    /**
     * Maps alpha to progress as (1 - alpha) * max; for example, with max 100 an alpha of 0.25
     * gives 75. The listener is removed while progress is set, so no listener runs for this
     * programmatic change and the stored alpha is left alone.
     */
    private void setSeekBarProgress(float minusAlpha) {
        seekBarMix.setOnProgressChangeListener(null);
        seekBarMix.setProgress((int) ((1.0f - minusAlpha) * seekBarMix.getMax()));
        seekBarMix.setOnProgressChangeListener(seekBarMixListener);
    }

    @Override
    public void onActiveAreaChanged(AreaGl area) {
        FrameBufferRender frameBufferRender = area.getFrameBufferRender();
        float alpha = frameBufferRender.getAlphaBlend();
        Filter filterItem = frameBufferRender.getFilterItem();
        setSeekBarProgress(alpha);
        scrollToFilterItem(filterItem);
    }

    /**
     * Highlights the filter's adapter position and redraws every cell. It then scrolls toward
     * position index - 1 when the first attached child is at or past index - 1, and toward index +
     * 1 otherwise.
     */
    protected void scrollToFilterItem(final Filter filterItem) {
        FilterAdapter adapter = (FilterAdapter) recyclerView.getAdapter();
        int index = adapter.indexOf(filterItem);
        if(index < 1) {
            index = 1;
        }
        adapter.setSelectedIndex(index);
        adapter.notifyDataSetChanged();
        view = recyclerView.getChildAt(0);
        // Position of the leftmost attached child, used only to choose the scroll direction.
        int firstVisibleItem = recyclerView.getChildPosition(view);
        // For example, with index 5 a first visible position of 6 scrolls to 4, while a first
        // visible position of 2 scrolls to 6.
        if(firstVisibleItem >= index-1) {
            recyclerView.smoothScrollToPosition(index - 1);
        }
        else {
            recyclerView.smoothScrollToPosition(index + 1);
        }
    }

    /**
     * recyclerView and seekBarMix are assigned before onActiveAreaChanged is called, because it
     * uses both. The filter list is loaded last, on its own thread, while the waiter covers the
     * strip.
     */
    public void show() {
        activity.getEditGLSurfaceView().getSceneGL().setOnActivieAreaChangedListener(this);

        View panel = LayoutInflater.from(activity).inflate(R.layout.view_edit_menu_filters, null);
        BackgroundController.initPreinstallListener(activity, panel);

        recyclerView = (RecyclerView) panel.findViewById(R.id.recycler_view);
        waiter = panel.findViewById(R.id.panel_waiter);
        waiter.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        seekBarMix = (CustomDiscreteSeekBar) panel.findViewById(R.id.seekBar_mix);
        seekBarMix.setOnProgressChangeListener(seekBarMixListener);

        // The adapter starts empty, so until loading finishes it holds only its two spacer cells,
        // hidden behind the waiter.
        final FilterAdapter adapter = new FilterAdapter(activity);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        activity.addViewToSlider(panel);
        adapter.setOnClickListener(onClickListener);
        {
            AreaGl areaGl = activity.getEditGLSurfaceView().getSceneGL().getActiveArea();
            // Syncs the mix bar and highlight with the area that is active when the panel opens;
            // at this point scrollToFilterItem works on the still empty adapter.
            onActiveAreaChanged(areaGl);
        }
        activity.isEditPanel = true;
        activity.selectionPostInvalidate();
        activity.registerReceiver(imageSwitchReceiver, new IntentFilter("com.stiml.collages.utils.view.ImageViewSwitch_AREAS_SWITCHED"));
        // Unregisters the broadcast receiver when the activity is destroyed; any exception from
        // unregistering is printed and ignored.
        activity.addOnActivityDestroyListener(new BaseActivity.OnActivityDestroyListener() {
            @Override
            public void onDestroy() {
                try {
                    activity.unregisterReceiver(imageSwitchReceiver);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });

        Log.e("Filter", "thread create");
        // Loads filters off the main thread, then posts back to the main looper, because adapter
        // notification and view visibility changes must happen on the UI thread.
        Thread thread = new Thread() {
            @Override
            public void run() {
                Log.e("Filter", "thread run");
                Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
                Log.e("Filter", "thread run1");
                adapter.updateItems();
                Log.e("Filter", "thread run2");
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("Filter", "thread run3");
                        adapter.notifyDataSetChanged();
                        Log.e("Filter", "thread run4");
                        waiter.setVisibility(View.GONE);
                        Log.e("Filter", "thread run5");
                        recyclerView.setVisibility(View.VISIBLE);
                        Log.e("Filter", "thread run6");
                    }
                });
            }
        };
        Log.e("Filter", "thread start");
        thread.start();
        Log.e("Filter", "thread started");
    }

}
