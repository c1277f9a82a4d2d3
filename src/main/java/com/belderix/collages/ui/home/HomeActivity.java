/*
 * Home screen that shows the collage panels in a pager and recent gallery pictures in a drawer
 * grid, and starts an auto-collage from selected pictures, shared images or a picker. Panels load
 * on a background thread, are stored in collagePanels, and reach the pager and its fragments
 * through a main-thread post. A broadcast after preinstall reloads them the same way. The gallery
 * grid refreshes on resume and after storage permission is granted. Selection in ImagesAdapter
 * drives the labels through onImageSelected.
 */
package com.belderix.collages.ui.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belderix.collages.R;
import com.belderix.collages.api.errors.HandledException;
import com.belderix.collages.managers.ConfigManager;
import com.belderix.collages.managers.VersionUpdateManager;
import com.belderix.collages.managers.preinstall.PreinstallManager;
import com.belderix.collages.managers.purchases.UpdatePurchases;
import com.belderix.collages.model.Areas;
import com.belderix.collages.model.CollagesPanel;
import com.belderix.collages.service.gcm.GcmBroadcastReceiver;
import com.belderix.collages.ui.base.BaseActivity;
import com.belderix.collages.ui.base.BaseApplication;
import com.belderix.collages.ui.home.about.AboutActivity;
import com.belderix.collages.ui.home.autocollage.AutoCollageActivityImpl;
import com.belderix.collages.ui.home.autocollage.CollagesLoaderSynch;
import com.belderix.collages.ui.picker.ImagePickerActivity;
import com.belderix.collages.ui.picker.model.Image;
import com.belderix.collages.utils.Utils;
import com.belderix.collages.utils.view.ImageViewLoader;
import com.belderix.collages.utils.view.SimpleTouchListener;
import com.belderix.collages.utils.view.SlidingDrawer;
import com.belderix.collages.utils.view.ToastHintListener;
import com.viewpagerindicator.IconPageIndicator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    /**
     * Request code for the picker started by the create button. onActivityResult matches it to
     * open the auto-collage screen with the returned pictures.
     */
    private static final int REQUEST_CODE_AUTO_COLLAGE = 1111;
    private TextView collageCreateButtonView;
    private TextView textViewCollagesCount;
    private View infoButton;
    protected ImagesAdapter adapter;
    protected SlidingDrawer slidingDrawer;
    private RecyclerView recyclerView;
    private View recyclerViewHolder;
    private View handle;
    /**
     * Written by loadCollages on a worker thread and read on the main thread. It stays null until
     * the first load finishes, and getMaxAreasInCollages treats null as no panels.
     */
    protected List<CollagesPanel> collagePanels;
    protected IconPageIndicator pagerIndicator;
    protected ViewPager pagerView;
    protected HomeAdapter pagerAdapter;
    private int permissionsId = 23241;
    private ProgressBar preinstalProgressBar;
    private View waiterLayoutCenter;
    /**
     * Forwards preinstall progress to the progress bar. It is registered in onCreate and
     * unregistered in onDestroy.
     */
    private PreinstallManager.PreinstallListener preinstallListener = new PreinstallManager.PreinstallListener() {
        @Override
        public void onProgress(float progress) {
            onPreinstalProgress(progress);
        }
    };

    /**
     * Reloads the collages when the preinstall broadcast arrives. onReceive runs on the main
     * thread, so the load runs on its own thread, as the first one does.
     */
    private BroadcastReceiver resourcesUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            new Thread() {
                @Override
                public void run() {
                    loadCollages();
                }
            }.start();
        }
    };
    /**
     * Counts open showWaiterCenter calls. hideWaiterCenter hides the waiter only when the count
     * drops to zero or below. For example, two shows and one hide leave 1, so the waiter stays
     * visible.
     */
    private int waiterInstancesCenter = 0;

    /**
     * Handles only intents whose MIME type starts with image/. A multiple send uses the
     * EXTRA_STREAM list. Any other action wraps the single stream Uri, or the data Uri, in a
     * one-item list.
     */
    private void readIntent() {
        if (getIntent() != null) {
            Intent intent = getIntent();
            String action = intent.getAction();
            String type = intent.getType();

            if (type != null && type.startsWith("image/")) {
                if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
                    ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);

                    // Falls back to the intent data when the stream list is absent. If both are
                    // missing, imageUris stays null and handleMultipleImages does nothing.
                    if (imageUris == null) {
                        if (intent.getData() != null) {
                            imageUris = new ArrayList<>();
                            imageUris.add(intent.getData());
                        }
                    }

                    handleMultipleImages(imageUris);

                } else { // Handle single image being sent
                    Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                    ArrayList<Uri> imageUris = new ArrayList<>();
                    if (imageUri != null) {
                        imageUris.add(imageUri);
                    } else {
                        if (intent.getData() != null) {
                            imageUris.add(intent.getData());
                        }
                    }

                    handleMultipleImages(imageUris);
                }
            }
        }
    }

    public static void show(Context context) {
        Intent intent = new Intent(context, HomeActivity.class);
        context.startActivity(intent);
    }

    public static void showClearTop(Context context) {
        Intent intent = new Intent(context, HomeActivityImpl.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing instance and finishes the activities above
        // it, instead of stacking a new home screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * Reads the gallery off the main thread, then applies it to the grid on the main looper.
     * Without storage permission nothing happens, and the grid keeps its current contents.
     */
    private void updateGallery() {
        new Thread() {
            @Override
            public void run() {
                if (checkPermissionStorage()) {
                    final List<GalleryImagesLoader.Image> list = new GalleryImagesLoader().getImages(HomeActivity.this);

                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // An empty result hides the grid and shows recyclerViewHolder in its
                            // place.
                            boolean hasImages = list != null && list.size() > 0;
                            recyclerView.setVisibility(hasImages ? View.VISIBLE : View.GONE);
                            recyclerViewHolder.setVisibility(hasImages ? View.GONE : View.VISIBLE);
                            if (adapter == null) {
                                adapter = new ImagesAdapter(list, HomeActivity.this);
                                recyclerView.setAdapter(adapter);
                            } else {
                                adapter.setImages(list);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Columns are the screen width minus 120dp, divided by 66dp and rounded. The drawer height is
     * four rows of the resulting cell width plus 22dp, capped at 80% of the screen height.
     * Example: with dpToPx(120)=360 and dpToPx(66)=198 on a 1080x1920 screen, 720/198=3.64 gives 4
     * columns. The cell is 720/4=180, so the height is 180*4 plus dpToPx(22). That is 786 if
     * dpToPx(22) is 66, under the 1536 cap.
     */
    private void updateLayoutManager() {
        Rect size = Utils.getDisplaySize(this);

        float spaces = Utils.dpToPx(120, this);
        float pictureSize = Utils.dpToPx(66, this);

        int columnsCount = (int) Math.round((1.0d * (size.width() - spaces)) / pictureSize);
        GridLayoutManager layoutManager = new GridLayoutManager(this, columnsCount);

        int pictureHeight = (int) (((int) ((size.width() - spaces) / columnsCount)) * 4 + Utils.dpToPx(22, this));
        if (pictureHeight > (int) (size.height() * 0.80)) {
            pictureHeight = (int) (size.height() * 0.80);
        }

        // Runs from onCreate and from each configuration change, so rotation recomputes both the
        // columns and the drawer height.
        slidingDrawer.getLayoutParams().height = pictureHeight;
        slidingDrawer.close();
        recyclerView.setLayoutManager(layoutManager);
    }

    public int getMaxAreasInCollages() {
        return getMaxAreasInCollages(collagePanels);
    }

    /**
     * Returns the largest area count of any collage, which is the most pictures one collage can
     * take. It returns -1 when there are no panels or no area lists, and it skips null panels,
     * collage lists and area lists. Example: collages with 2, 4 and 3 areas return 4.
     */
    public int getMaxAreasInCollages(List<CollagesPanel> collagePanels) {
        int maxAreas = -1;
        if (collagePanels == null) return maxAreas;
        for (CollagesPanel collagePanel : collagePanels) {
            if (collagePanel == null || collagePanel.getCollages() == null) continue;
            for (Areas collages : collagePanel.getCollages()) {
                if (collages != null && collages.getAreas() != null && collages.getAreas().size() > maxAreas) {
                    maxAreas = collages.getAreas().size();
                }
            }
        }

        return maxAreas;
    }

    /**
     * Opens the auto-collage screen with the shared pictures, capped at maxAreas. When
     * collagePanels is not loaded yet, as during onCreate, the panels load synchronously on the
     * calling thread. If that load fails, temp stays null and maxAreas is -1.
     */
    void handleMultipleImages(ArrayList<Uri> imageUris) {
        if (imageUris != null && imageUris.size() > 0) {
            int maxAreas;
            List<Image> images = new ArrayList<Image>();
            List<CollagesPanel> temp = collagePanels;
            if (temp == null || temp.size() <= 0) {
                try {
                    temp = CollagesLoaderSynch.loadCollages(this);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            maxAreas = getMaxAreasInCollages(temp);

            int i = 0;
            for (Uri uri : imageUris) {
                if (uri == null) continue;
                Image item = new Image();
                item.setImage(uri.toString());
                images.add(item);
                // Counts only non-null Uris. Example: 9 shared Uris with maxAreas 6 pass the first
                // 6. With maxAreas -1 or 0, the first image passes and the loop stops at once.
                if (++i >= maxAreas) {
                    break;
                }
            }

            // Nothing opens when every Uri was null.
            if (images.size() > 0) {
                AutoCollageActivityImpl.show(this, images, temp);
            }
        }
    }

    /**
     * The check uses <=, so extra hides keep the waiter hidden. A later show makes it visible
     * whatever the count.
     */
    public void hideWaiterCenter() {
        waiterInstancesCenter--;
        if (waiterInstancesCenter <= 0 && waiterLayoutCenter != null) {
            waiterLayoutCenter.setVisibility(View.GONE);
        }
    }

    /**
     * Blocking load. It is called from worker threads, in onCreate and from the receiver.
     * collagePanels is assigned before the UI update is posted. On IOException the pager waiter
     * stays visible.
     */
    protected void loadCollages() {
        List<CollagesPanel> temp = new ArrayList<CollagesPanel>();
        try {
            long timeStart = System.currentTimeMillis();
            temp = CollagesLoaderSynch.loadCollages(this);
            long timeRead = System.currentTimeMillis() - timeStart;

            // timeParse measures only the assignment below, so it logs near zero. timeRead covers
            // the actual load.
            long timeParse = System.currentTimeMillis();
            collagePanels = temp;

            timeParse = System.currentTimeMillis() - timeParse;
            Log.e("TAG time", "timeRead=" + timeRead + " timeParse=" + timeParse);
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {

                    // The pager adapter receives the list first. The indicator is then re-bound so
                    // its icons match the new page count.
                    pagerAdapter.setCollagePanels(collagePanels);
                    pagerAdapter.notifyDataSetChanged();
                    pagerIndicator.setViewPager(pagerView);
                    pagerIndicator.notifyDataSetChanged();
                    int count = pagerAdapter.getCount();
                    // Fragments the adapter has already created keep their old data, so each
                    // registered fragment gets its panel. A page that is not created returns null
                    // and is skipped. A cast or index failure on one page is logged, and the other
                    // pages still update.
                    for (int i = 0; i < count; i++) {
                        try {
                            final PagerFragment pagerFragment = (PagerFragment) pagerAdapter.getRegisteredFragment(i);
                            if (pagerFragment != null) {
                                pagerFragment.notifyDataSet(collagePanels.get(i));
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                            HandledException.logHandled("HomeActivity - collages not received.", null, e);
                        }
                    }
                    // This runs only after a successful load.
                    findViewById(R.id.pager_waiter).setVisibility(View.GONE);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            HandledException.logHandled("HomeActivity - collages not received.", null, e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result with data opens the auto-collage screen. A cancel just falls through
        // to super.
        if (requestCode == REQUEST_CODE_AUTO_COLLAGE && resultCode == RESULT_OK && data != null) {
            AutoCollageActivityImpl.show(this, ImagePickerActivity.getImageFromIntent(data), collagePanels);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        if (infoButton == v) {
            AboutActivity.show(this);
        }

        // With no grid selection, this opens the picker limited to the most areas any collage has;
        // before the first load this value is -1. Otherwise each selected gallery row becomes a
        // picker Image carrying its date, id and path.
        if (collageCreateButtonView == v) {
            List<GalleryImagesLoader.Image> list = adapter.getSelectedItems();
            if (list.size() <= 0) {
                ImagePickerActivity.showUnlimited(this, getMaxAreasInCollages(), REQUEST_CODE_AUTO_COLLAGE);
            } else {
                List<Image> images = new ArrayList<Image>();

                for (GalleryImagesLoader.Image image : list) {
                    Image item = new Image();
                    item.setDate(image.getDateTaken());
                    item.setId(image.getId());
                    item.setImage(image.getData());
                    images.add(item);
                }

                AutoCollageActivityImpl.show(this, images, collagePanels);
                // The selection is cleared after launch. onImageSelected(null, null) then resets
                // the labels, because it reads only the adapter's selection count.
                adapter.clearSelection();
                onImageSelected(null, null);
            }
        }
    }

    public void onCollageSelected(Areas areas, CollagesPanel collagePanel, int position) {
        // Opens the picker in limited mode for the areas of the tapped collage.
        ImagePickerActivity.show(this, ImagePickerActivity.Type.limited, areas, true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Recomputes the grid columns and the drawer height for the new screen size.
        updateLayoutManager();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Runs before super.onCreate and before any view lookup. collagePanels is still null, so
        // handleMultipleImages loads the panels itself. A screen recreated from saved state has
        // handled its intent already.
        if (savedInstanceState == null) {
            readIntent();
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        infoButton = findViewById(R.id.info);
        preinstalProgressBar = (ProgressBar) findViewById(R.id.preinstal_progress_bar);
        pagerIndicator = (IconPageIndicator) findViewById(R.id.indicator);
        pagerView = (ViewPager) findViewById(R.id.pager);
        recyclerView = (RecyclerView) findViewById(R.id.pictures_selected);
        recyclerViewHolder = findViewById(R.id.pictures_selected_holder);
        textViewCollagesCount = (TextView) findViewById(R.id.collage_create_text);
        collageCreateButtonView = (TextView) findViewById(R.id.collage_create_button);
        slidingDrawer = (SlidingDrawer) findViewById(R.id.drawer);
        handle = findViewById(R.id.handle);
        waiterLayoutCenter = findViewById(R.id.waiter_layout_center);
        waiterLayoutCenter.setOnTouchListener(new SimpleTouchListener(true));
        findViewById(R.id.content).setOnTouchListener(new SimpleTouchListener(true));

        collageCreateButtonView.setOnClickListener(this);
        infoButton.setOnClickListener(this);
        infoButton.setOnLongClickListener(new ToastHintListener());
        collageCreateButtonView.setOnLongClickListener(new ToastHintListener());

        pagerAdapter = new HomeAdapter(getSupportFragmentManager());
        pagerView.setAdapter(pagerAdapter);
        pagerIndicator.setViewPager(pagerView);

        // loadCollages blocks, so the first load runs on its own thread and posts its results to
        // the main looper.
        new Thread() {
            @Override
            public void run() {
                Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
                loadCollages();
            }
        }.start();

        // Preinstall progress starts reaching the bar from here. The listener is unregistered in
        // onDestroy.
        preinstallListener.register(this);
        slidingDrawer.close();

        // The receiver reloads the panels when this action arrives, and it is unregistered in
        // onDestroy.
        registerReceiver(resourcesUpdateReceiver, new IntentFilter("com.stiml.collages.preinstall.ResourcesApplayer.ACTION_RESOURCES_UPDATED"));

        // Starts with an empty adapter, so the grid already has one when updateGallery fills it on
        // resume.
        adapter = new ImagesAdapter(new ArrayList<GalleryImagesLoader.Image>(), this);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            recyclerView.setItemAnimator(new DefaultItemAnimator());
        }
        // This needs slidingDrawer and recyclerView, so it comes after the view lookups above.
        updateLayoutManager();
        pagerIndicator.setOnPageChangeListener(this);

        // Runs 100 ms later on the main looper. Preinstall starts here only if storage permission
        // is already granted. Otherwise requestPermissionStorage asks, and
        // onStoragePermissionGranted starts the preinstall and the gallery.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                new UpdatePurchases(HomeActivity.this).startRequest();
                new ConfigManager(HomeActivity.this).updateConfig();
                GcmBroadcastReceiver.register(HomeActivity.this);
                new VersionUpdateManager().checkForUpdate(HomeActivity.this);

                if (checkPermissionStorage()) {
                    BaseApplication.getInstance().getPreinstallManagerAsynch().startPreinstall();
                }
                requestPermissionStorage();
            }
        }, 100);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registrations made in onCreate.
        unregisterReceiver(resourcesUpdateReceiver);
        preinstallListener.unregister(this);
        super.onDestroy();
    }

    public void onImageSelected(GalleryImagesLoader.Image image, ImageViewLoader loader) {

        // The labels depend only on how many gallery pictures are selected.
        int size = adapter.getSelectedItems().size();

        String ending;
        if (size > 0) {
            // Utils.numberEnding picks one of three string forms from the count, and the count is
            // formatted into it. The button then asks the user to choose a layout.
            String format = Utils.numberEnding(size, getString(R.string.home_auto_collage_ending_0), getString(R.string.home_auto_collage_ending_1), getString(R.string.home_auto_collage_ending_2));
            ending = String.format(format, "" + size);
            textViewCollagesCount.setText(ending);
            collageCreateButtonView.setText(R.string.home_autocollage_button_select_layout);
        }

        // Zero restores the start text, and the button asks the user to select images.
        if (size == 0) {
            ending = getString(R.string.home_auto_collage_ending_start);
            textViewCollagesCount.setText(ending);
            collageCreateButtonView.setText(R.string.home_autocollage_button_select_images);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
    }

    public void onPreinstalProgress(float progress) {
        // Values at 0 or below, and at 1 or above, hide the bar, so both idle and complete remove
        // it. For example, 0.25 shows the bar at 25.
        if (progress <= 0.0f || progress >= 1.0f) {
            preinstalProgressBar.setVisibility(View.GONE);
        } else {
            preinstalProgressBar.setProgress((int) (progress * 100));
            preinstalProgressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the screen closes the drawer and re-queries the gallery, so newly added
        // pictures show up.
        slidingDrawer.close();
        updateGallery();
    }

    @Override
    protected void onStoragePermissionGranted() {
        // Fills the grid and starts the preinstall that onCreate skips while permission is
        // missing.
        updateGallery();
        BaseApplication.getInstance().getPreinstallManagerAsynch().startPreinstall();
    }

    /**
     * Each call adds one to the count, which hideWaiterCenter must match before the waiter hides.
     */
    public void showWaiterCenter() {
        waiterInstancesCenter++;
        if (waiterLayoutCenter != null) {
            waiterLayoutCenter.setVisibility(View.VISIBLE);
        }
    }
}
