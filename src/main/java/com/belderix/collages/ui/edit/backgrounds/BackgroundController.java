/*
 * Builds the edit screen's backgrounds menu and ties it to the background renderer. show inflates
 * the menu into the activity's slider and wires a color picker and a grid of image backgrounds.
 * Both update the BackgroundRender and request a redraw. The grid stays hidden while a worker
 * thread loads its items, and then the main thread reveals it. initPreinstallListener shows a
 * progress bar while preinstalled resources are still being prepared, and unregisters its listener
 * when the activity is destroyed.
 */
package com.belderix.collages.ui.edit.backgrounds;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.belderix.collages.R;
import com.belderix.collages.managers.preinstall.PreinstallManager;
import com.belderix.collages.ui.base.BaseActivity;
import com.belderix.collages.ui.edit.EditActivity;
import com.belderix.collages.ui.edit.opengl.scene.types.BackgroundRender;
import com.belderix.collages.utils.SettingsApp;
import com.belderix.collages.utils.view.ColorPickerView;
import com.belderix.collages.utils.view.ColorPin;
import com.belderix.collages.utils.view.ProgressBarAnimated;

public class BackgroundController {

    /**
     * parant must contain progress_bar_layout and progress_bar_view. panel_waiter is optional,
     * because it is null-checked.
     */
    public static void initPreinstallListener(final BaseActivity activity, View parant) {
        if (!new SettingsApp(activity).getPreinstallSuccess()) {
            final View waiterView = parant.findViewById(R.id.panel_waiter);
            final View progressBarLayout = parant.findViewById(R.id.progress_bar_layout);
            final ProgressBarAnimated progressBarView =
                    (ProgressBarAnimated) parant.findViewById(R.id.progress_bar_view);
            if (waiterView != null) {
                waiterView.setVisibility(View.GONE);
            }
            final PreinstallManager.PreinstallListener preinstallListener =
                    new PreinstallManager.PreinstallListener() {
                        @Override
                        public void onProgress(float progress) {
                            // progress is a fraction. For example, 0.37 with a max of 100 sets 37.
                            // Reaching 1 hides the bar, which also ends the redraw loop below.
                            progressBarView.setProgress((int) (progressBarView.getMax() * progress));
                            if (progress >= 1f) {
                                progressBarLayout.setVisibility(View.GONE);
                            }
                        }
                    };
            preinstallListener.register(activity);
            progressBarLayout.setVisibility(View.VISIBLE);
            // Runs once now, then reposts itself through a Handler on the calling thread's looper
            // to invalidate the bar. It stops as soon as the bar layout is no longer VISIBLE.
            new Runnable() {
                @Override
                public void run() {
                    progressBarView.invalidate();
                    if (progressBarLayout.getVisibility() == View.VISIBLE) {
                        new Handler().post(this);
                    }
                }
            }.run();
            // Unregisters when the activity is destroyed. Any failure there is only printed.
            activity.addOnActivityDestroyListener(new BaseActivity.OnActivityDestroyListener() {
                @Override
                public void onDestroy() {
                    try {
                        preinstallListener.unregister(activity);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            View progressBarLayout = parant.findViewById(R.id.progress_bar_layout);
            progressBarLayout.setVisibility(View.GONE);
        }
    }

    public void show(final EditActivity editActivity) {

        View rootView = LayoutInflater.from(editActivity).inflate(R.layout.view_edit_menu_backgrounds, null);
        final BackgroundRender backgroundRender = editActivity.getBackgroundRender();
        final ColorPin colorPin = editActivity.getColorPin();

        final RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        final View waiter = rootView.findViewById(R.id.panel_waiter);
        initPreinstallListener(editActivity, rootView);
        // The list stays hidden until the worker thread below has loaded the items.
        recyclerView.setVisibility(View.GONE);

        final BackgroundsAdapter adapter = new BackgroundsAdapter(editActivity);
        // Two rows that scroll horizontally.
        final GridLayoutManager layoutManager = new GridLayoutManager(editActivity, 2, GridLayoutManager.HORIZONTAL, false);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        editActivity.addViewToSlider(rootView);
        ColorPickerView colorPickerView = (ColorPickerView) rootView.findViewById(R.id.color_picker);
        colorPickerView.setColorPin(colorPin);
        colorPickerView.setOnColorSelectedListener(new ColorPickerView.OnColorSelectedListener() {
            @Override
            public void onColorSelected(int color, MotionEvent event) {
                // A picked color passes null as the chosen background item before the renderer
                // switches to a plain color.
                editActivity.onBackgroundChanged(null);
                backgroundRender.setTypeColor(color);
                editActivity.requestRender();
            }
        });
        adapter.setOnClickListener(new BackgroundsAdapter.OnClickListener() {
            @Override
            public void onClick(View view, BackgroundItem item) {
                editActivity.onBackgroundChanged(item);
                backgroundRender.setTypeImage(item, editActivity);
                editActivity.requestRender();
            }
        });
        // Items load on a separate thread at top priority. The view updates are posted to the main
        // looper, because views may only be touched there.
        new Thread() {
            @Override
            public void run() {
                Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
                adapter.updateItems();
                new Handler(Looper.getMainLooper())
                        .post(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyDataSetChanged();
                                waiter.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                            }
                        });
            }
        }.start();

    }

}
