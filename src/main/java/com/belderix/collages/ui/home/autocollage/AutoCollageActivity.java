/*
 * Shows a grid of collage layouts whose area count equals the number of picked images, each cell
 * filled with previews of those images. The static show method filters the layouts, passes images
 * and layouts through the application's global storage and starts the screen. onCreate reads them
 * back, sets up a grid whose column count follows orientation, shows a waiter and decodes one
 * thumbnail per image on a background task. When decoding ends, a new adapter receives layouts,
 * images and bitmaps and replaces the empty one from onCreate.
 */
package com.belderix.collages.ui.home.autocollage;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belderix.collages.R;
import com.belderix.collages.model.Areas;
import com.belderix.collages.model.CollagesPanel;
import com.belderix.collages.ui.base.BaseActivity;
import com.belderix.collages.ui.base.BaseApplication;
import com.belderix.collages.ui.edit.BitmapLoader;
import com.belderix.collages.ui.picker.model.Image;
import com.belderix.collages.utils.Utils;
import com.belderix.collages.utils.view.ToastHintListener;

import java.util.ArrayList;
import java.util.List;

public class AutoCollageActivity extends BaseActivity implements View.OnClickListener {
    /**
     * show writes under these keys and onCreate reads from them; the subclass reuses them.
     */
    protected static final String KEY_AREAS = "com.stiml.collages.ui.home.autocollage.AutoCollageActivity.KEY_AREAS";
    protected static final String KEY_IMAGES = "com.stiml.collages.ui.home.autocollage.AutoCollageActivity.KEY_IMAGES";
    protected AutoCollageAdapter adapter;
    private List<Areas> areas;
    private View headerBackView;

    private List<Image> images;
    private GridLayoutManager layoutManager;
    protected RecyclerView recyclerView;
    private View waiterView;

    /**
     * Walks panels in order and keeps each non-null layout whose area list has exactly size
     * entries, skipping null panels, null collage lists and null area lists. For example, with
     * three images only three-area layouts are kept. A null panel list yields an empty list, never
     * null.
     */
    protected static List<Areas> filterCollagesFixedSize(List<CollagesPanel> collagesPanelList, int size) {
        List<Areas> res = new ArrayList<>();
        if (collagesPanelList != null) {
            for (CollagesPanel panel : collagesPanelList) {
                if (panel != null && panel.getCollages() != null) {
                    for (Areas areas : panel.getCollages()) {
                        if (areas != null && areas.getAreas() != null && areas.getAreas().size() == size) {
                            res.add(new Areas(areas));
                        }
                    }
                }
            }
        }
        return res;
    }

    private int getColumnsCount() {
        return getColumnsCount(getResources().getConfiguration());
    }

    /**
     * Landscape reads one integer resource and every other orientation reads the portrait one.
     */
    private int getColumnsCount(Configuration newConfig) {
        return newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? getResources().getInteger(R.integer.autocollage_columns_land) : getResources().getInteger(R.integer.autocollage_columns_portet);
    }

    private void loadbitmaps() {
        new AsyncTask<Void, Void, List<Bitmap>>() {
            protected List<Bitmap> doInBackground(Void... params) {
                List<Bitmap> bitmaps = new ArrayList<>();
                // Thumbnails are sampled for a 140 dp square, the same size the adapter uses to
                // build the area paths.
                int size = (int) Utils.dpToPx(140.0f, AutoCollageActivity.this);
                for (Image image : AutoCollageActivity.this.images) {
                    try {
                        String path = image.getImage();
                        // Absolute paths are turned into file URIs before decoding; any other
                        // string is passed unchanged.
                        if (path.startsWith("/")) {
                            path = "file://" + path;
                        }
                        bitmaps.add(BitmapLoader.decodeSampledBitmap(path, size, size, AutoCollageActivity.this));
                    } catch (Throwable e) {
                        e.printStackTrace();
                        bitmaps.add(null);
                    }
                }
                return bitmaps;
            }

            protected void onPostExecute(List<Bitmap> res) {
                // A screen closed meanwhile takes no adapter, so these bitmaps are recycled here.
                if (AutoCollageActivity.this.isFinishing()) {
                    for (Bitmap bitmap : res) {
                        Utils.recycle(bitmap);
                    }
                    return;
                }
                // All three lists are set before setAdapter so that the first bind finds a bitmap
                // slot for every area.
                AutoCollageActivity.this.hideWaiter();
                AutoCollageActivity.this.adapter = AutoCollageActivity.this.getAutoCollageAdapter();
                AutoCollageActivity.this.adapter.setCollages(AutoCollageActivity.this.areas);
                AutoCollageActivity.this.adapter.setImages(AutoCollageActivity.this.images);
                AutoCollageActivity.this.adapter.setBitmaps(res);
                AutoCollageActivity.this.recyclerView.setAdapter(AutoCollageActivity.this.adapter);
                super.onPostExecute(res);
            }
        }.execute();
    }

    /**
     * Starts nothing unless there is at least one image, at least one panel and at least one
     * layout whose area count matches. For example, two images with only three-area layouts open
     * no screen. Storage is filled before startActivity because onCreate reads it.
     */
    public static void show(Context context, List<Image> images, List<CollagesPanel> collagesPanels) {
        if (images != null && images.size() > 0 && collagesPanels != null && collagesPanels.size() > 0) {
            List<Areas> res = filterCollagesFixedSize(collagesPanels, images.size());
            if (res != null && res.size() > 0) {
                BaseApplication.getGlobalStorage().put(KEY_IMAGES, images);
                BaseApplication.getGlobalStorage().put(KEY_AREAS, res);
                context.startActivity(new Intent(context, AutoCollageActivity.class));
            }
        }
    }

    private void showWaiter() {
        this.waiterView.setVisibility(View.VISIBLE);
    }

    protected AutoCollageAdapter getAutoCollageAdapter() {
        return new AutoCollageAdapter();
    }

    protected void hideWaiter() {
        this.waiterView.setVisibility(View.GONE);
    }

    public void onClick(View v) {
        if (this.headerBackView == v) {
            finish();
        }
    }

    /**
     * Only the span count changes; the adapter and its bitmaps are kept.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        this.layoutManager.setSpanCount(getColumnsCount(newConfig));
        super.onConfigurationChanged(newConfig);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_autocollage);
        // If either list is missing, for example because show never stored it, the screen finishes
        // before any view lookups.
        this.areas = (List) BaseApplication.getGlobalStorage().get(KEY_AREAS);
        this.images = (List) BaseApplication.getGlobalStorage().get(KEY_IMAGES);
        if (this.areas == null) {
            finish();
        } else if (this.images == null) {
            finish();
        } else {
            this.waiterView = findViewById(R.id.waiter);
            this.headerBackView = findViewById(R.id.header_back);
            this.headerBackView.setOnClickListener(this);
            this.headerBackView.setOnLongClickListener(new ToastHintListener());
            this.recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
            this.layoutManager = new GridLayoutManager(this, getColumnsCount());
            this.recyclerView.setLayoutManager(this.layoutManager);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                this.recyclerView.setItemAnimator(new DefaultItemAnimator());
            }
            // An empty adapter is installed so the grid has one while bitmaps load.
            // getAutoCollageAdapter is overridable, so a subclass supplies its own adapter both
            // here and after loading.
            this.adapter = getAutoCollageAdapter();
            this.recyclerView.setAdapter(this.adapter);
            showWaiter();
            loadbitmaps();
        }
    }

    /**
     * Only the current adapter's bitmaps are recycled; bitmaps whose decoding finishes after the
     * screen is closing are recycled in onPostExecute.
     */
    protected void onDestroy() {
        super.onDestroy();
        if (this.adapter != null) {
            this.adapter.recycleBitmaps();
        }
    }
}
