/*
 * Adds paid-content gating to the collage editor. Choosing a background, frame or filter sends it
 * to the matching on...Changed handler, which looks up its SKU through PurchaseManager. If the
 * product is not yet bought, the handler keeps its PurchaseItem in one of three fields, and
 * updateBanner then shows or hides a top banner selling the first unbought item. While any of
 * those fields is non-null, sharing, hiding the slider and changing the active area are blocked,
 * and pressing back strips paid content from the scene. Receivers registered in onCreate and
 * unregistered in onDestroy refresh the fields, the list adapter and the pro button when purchases
 * or resources change.
 */
package com.belderix.collages.ui.edit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belderix.collages.R;
import com.belderix.collages.managers.purchases.PurchaseManager;
import com.belderix.collages.managers.purchases.model.PurchaseItem;
import com.belderix.collages.model.Areas;
import com.belderix.collages.ui.base.BaseActivity;
import com.belderix.collages.ui.edit.backgrounds.BackgroundItem;
import com.belderix.collages.ui.edit.backgrounds.BackgroundsAdapter;
import com.belderix.collages.ui.edit.filters.FilterAdapter;
import com.belderix.collages.ui.edit.filters.applay.FilterApplayer;
import com.belderix.collages.ui.edit.filters.applay.model.Filter;
import com.belderix.collages.ui.edit.filters.applay.model.FilterGroup;
import com.belderix.collages.ui.edit.frames.FrameAdapter;
import com.belderix.collages.ui.edit.frames.FrameItem;
import com.belderix.collages.ui.edit.opengl.scene.types.AreaGl;
import com.belderix.collages.ui.edit.opengl.scene.types.FrameBufferRender;
import com.belderix.collages.ui.picker.model.Image;
import com.belderix.collages.ui.pro_baner.ProBanerActivity;
import com.belderix.collages.utils.Utils;
import com.belderix.collages.utils.biling.BuyHelper;
import com.belderix.collages.utils.view.ToastHintListener;

import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class EditActivityImpl extends EditActivity{

    private BackgroundItem backgroundItem;
    private FrameItem frameItem;
    private Filter filter;
    /**
     * A non-null value in any of these three fields means the current selection of that kind
     * belongs to a product that is not yet bought. Each field is cleared once its product is found
     * to be purchased.
     */
    private PurchaseItem purchaseItemFilter;
    private PurchaseItem purchaseItemFrame;
    private PurchaseItem purchaseItemBackground;
    private View bannerView;
    private View proButton;
    /**
     * Refreshes the visible list and the pro button when the image-loading broadcast registered in
     * onCreate arrives.
     */
    private BroadcastReceiver proImagesLoaderReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateAdapters();
            updateProVisible();
        }
    };
    /**
     * Created in onCreate and used by the banner's buy button. Its billing results reach it
     * through the activity-result listener added in onCreate.
     */
    private BuyHelper buyHelper;


    /**
     * Checks the fields in a fixed order: background, then frame, then filter. Each is checked
     * again against a fresh PurchaseManager, so an item bought after it was chosen is skipped.
     * Example: background bought and frame not bought gives the frame item. Returns null when all
     * three are null or bought.
     */
    private PurchaseItem getFirstPurchaseItem() {
        PurchaseManager purchaseManager = new PurchaseManager(this);
        if (purchaseItemBackground != null && !purchaseManager.isPurchased(purchaseItemBackground.getSku())) {
            return purchaseItemBackground;
        } else if (purchaseItemFrame != null && !purchaseManager.isPurchased(purchaseItemFrame.getSku())) {
            return purchaseItemFrame;
        } else if (purchaseItemFilter != null && !purchaseManager.isPurchased(purchaseItemFilter.getSku())) {
            return purchaseItemFilter;
        }
        return null;
    }

    public static void show(Context context) {
        Intent starter = new Intent(context, EditActivityImpl.class);
        context.startActivity(starter);
    }

    /**
     * The areas are copied with new Areas(areas) and passed to Gson, which stores them as a JSON
     * string extra. Only the copy is serialized.
     */
    public static void show(Context context, Areas areas) {
        Intent starter = new Intent(context, EditActivityImpl.class);
        starter.putExtra("KEY_AREAS_JSON", (new Gson()).toJson(new Areas(areas)));
        context.startActivity(starter);
    }

    /**
     * Besides the areas, the chosen images are serialized as a JSON list under their own extra
     * key.
     */
    public static void show(Context context, Areas areas, List<Image> images) {
        Intent starter = new Intent(context, EditActivityImpl.class);
        starter.putExtra("KEY_AREAS_JSON", (new Gson()).toJson(new Areas(areas)));
        starter.putExtra("KEY_IMAGES_JSON", (new Gson()).toJson(images));
        context.startActivity(starter);
    }

    /**
     * Needs the content view that super.onCreate sets, because base_frame is looked up here. The
     * banner is overlaid at the top of that frame and starts GONE, so the first updateBanner call
     * plays the slide-in animation.
     */
    private void initBanner() {
        FrameLayout baseFrame = (FrameLayout) findViewById(com.belderix.collages.R.id.base_frame);
        bannerView = LayoutInflater.from(this).inflate(com.belderix.collages.R.layout.view_edit_baner, null, false);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        baseFrame.addView(bannerView, lp);
        bannerView.setVisibility(View.GONE);
    }

    /**
     * True when any of the three fields is non-null. It does not ask PurchaseManager again, so it
     * relies on the handlers and purchaseReceiver clearing the fields after a purchase.
     */
    private boolean isSameNotPurchased() {
        return purchaseItemBackground != null || purchaseItemFilter != null || purchaseItemFrame != null;
    }

    /**
     * The one recycler view holds the backgrounds, frames or filters adapter, whichever list is
     * open. Only the adapter that matches is rebuilt with updateItems and redrawn. A missing view
     * or adapter is silently ignored.
     */
    private void updateAdapters() {
        RecyclerView recyclerView = (RecyclerView) findViewById(com.belderix.collages.R.id.recycler_view);
        if (recyclerView != null) {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
                if (adapter instanceof BackgroundsAdapter) {
                    BackgroundsAdapter backgroupsAdapter = (BackgroundsAdapter) adapter;
                    backgroupsAdapter.updateItems();
                    backgroupsAdapter.notifyDataSetChanged();
                }
                if (adapter instanceof FrameAdapter) {
                    FrameAdapter framesAdapter = (FrameAdapter) adapter;
                    framesAdapter.updateItems();
                    framesAdapter.notifyDataSetChanged();
                }

                if (adapter instanceof FilterAdapter) {
                    FilterAdapter filterAdapter = (FilterAdapter) adapter;
                    filterAdapter.updateItems();
                    filterAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * bannerView must already be created by initBanner, because every handler path ends here. The
     * top_down animation plays only on a change from GONE to VISIBLE, so repeated calls while the
     * banner is shown just refresh its content.
     */
    private void updateBanner() {
        if (isSameNotPurchased()) {
            updateBannerData();
            if (bannerView.getVisibility() == View.GONE) {
                bannerView.setVisibility(View.VISIBLE);
                bannerView.clearAnimation();
                Animation animationTopDown = AnimationUtils.loadAnimation(this, R.anim.top_down);
                bannerView.startAnimation(animationTopDown);
            } else {
                bannerView.setVisibility(View.VISIBLE);
                bannerView.clearAnimation();
            }
        } else {
            // When nothing is left unpaid, the slide drawer is unlocked before the banner is
            // hidden.
            slideDrawer.unlock();
            if (bannerView.getVisibility() == View.VISIBLE) {
                bannerView.clearAnimation();
                Animation animationTopUp = AnimationUtils.loadAnimation(this, R.anim.top_up);
                animationTopUp.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Visibility turns GONE only when top_up ends, so the banner stays on
                        // screen while it slides out.
                        bannerView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                bannerView.startAnimation(animationTopUp);
            }
        }
    }

    /**
     * Fills the banner for the item getFirstPurchaseItem picks. If every candidate is bought, the
     * banner is left as it is.
     */
    private void updateBannerData() {
        final PurchaseItem purchaseItem = getFirstPurchaseItem();
        if (purchaseItem != null && bannerView != null) {
            final TextView buttonText = (TextView) bannerView.findViewById(com.belderix.collages.R.id.shop_notify_button_text);
            View proWaiter = bannerView.findViewById(R.id.shop_notify_waiter);
            final String priceString = purchaseItem.getPriceString();
            buttonText.setText(purchaseItem.getSku());
            // An empty price hides the button text but keeps its space, and shows the waiter view
            // in its place. A price fills the shop_banner_price_formatter text and hides the
            // waiter, replacing the SKU set just above.
            if (TextUtils.isEmpty(priceString)) {
                buttonText.setVisibility(View.INVISIBLE);
                proWaiter.setVisibility(View.VISIBLE);
            } else {
                buttonText.setText(String.format(getString(com.belderix.collages.R.string.shop_banner_price_formatter), priceString));
                buttonText.setVisibility(View.VISIBLE);
                proWaiter.setVisibility(View.GONE);
            }
            TextView comment = (TextView) bannerView.findViewById(R.id.comment);
            // Reference comparison works because getFirstPurchaseItem returns one of these three
            // field objects itself.
            if (purchaseItem == purchaseItemBackground) {
                comment.setText(com.belderix.collages.R.string.shop_banner_comment_backgrounds);
            }
            if (purchaseItem == purchaseItemFilter) {
                comment.setText(com.belderix.collages.R.string.shop_banner_comment_filters);
            }
            if (purchaseItem == purchaseItemFrame) {
                comment.setText(com.belderix.collages.R.string.shop_banner_comment_frames);
            }
            // The listener is replaced on every refresh, so it always buys the item chosen in the
            // most recent update. The tag is "bg", "filter" or "frame" according to which field
            // the item came from.
            buttonText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (purchaseItem != null) {
                        String tag = "";
                        if (purchaseItem == purchaseItemBackground) {
                            tag = "bg";
                        }
                        if (purchaseItem == purchaseItemFilter) {
                            tag = "filter";
                        }
                        if (purchaseItem == purchaseItemFrame) {
                            tag = "frame";
                        }
                        buyHelper.buyPackage(purchaseItem.getSku(), tag);
                    }
                }
            });

        }
    }

    private void updateProVisible() {
        boolean show = ProBanerActivity.isProBannerShow(this);
        proButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * If the item is null or has an empty SKU, it is returned unchanged. Otherwise it is fetched
     * again from purchaseManager by SKU. A purchased item gives null, which clears the field; an
     * unbought one gives the fresh copy, which may carry a price loaded since it was chosen.
     */
    private PurchaseItem updatePurchase(PurchaseItem purchaseOup, PurchaseManager purchaseManager) {
        if (purchaseOup != null && !TextUtils.isEmpty(purchaseOup.getSku())) {
            PurchaseItem item = purchaseManager.getPurchase(purchaseOup.getSku());
            if (purchaseManager.isPurchased(item.getSku())) {
                purchaseOup = null;
            } else {
                return item;
            }
        }
        return purchaseOup;
    }


    /**
     * The slider stays open while any selected item is unpaid, so the banner and choices stay
     * reachable.
     */
    @Override
    public void hideSlider() {
        if (!isSameNotPurchased()) {
            super.hideSlider();
        }
    }

    /**
     * Switching the active area is blocked while paid content is unbought.
     */
    @Override
    public boolean isActiveAreaChangeAvailable() {
        return !isSameNotPurchased();
    }

    /**
     * Paid content is removed from the scene before the usual back handling runs.
     */
    @Override
    public void onBackPressed() {
        removePaidItems();
        super.onBackPressed();
    }

    /**
     * The chain of checks clears purchaseItemBackground for a null item, a free group, an empty
     * SKU, a SKU PurchaseManager has no item for, or an already purchased item. The field is set
     * only when a known SKU is still unbought, and every branch ends in updateBanner.
     */
    @Override
    public void onBackgroundChanged(BackgroundItem backgroundItem) {
        this.backgroundItem = backgroundItem;
        if (backgroundItem == null) {
            purchaseItemBackground = null;
            updateBanner();
        } else {
            if (backgroundItem.isGroupFree()) {
                purchaseItemBackground = null;
                updateBanner();
            } else {
                String backgroundSku = backgroundItem.getSku();
                if (TextUtils.isEmpty(backgroundSku)) {
                    purchaseItemBackground = null;
                    updateBanner();
                } else {
                    PurchaseItem purchaseItem = new PurchaseManager(this).getPurchase(backgroundSku);
                    if (purchaseItem == null) {
                        purchaseItemBackground = null;
                        updateBanner();
                    } else {
                        if (new PurchaseManager(this).isPurchased(purchaseItem.getSku())) {
                            purchaseItemBackground = null;
                            updateBanner();
                        } else {
                            purchaseItemBackground = purchaseItem;
                            updateBanner();
                        }
                    }
                }
            }
        }
    }

    /**
     * The parent handles its own views first. The pro button then opens ProBanerActivity with the
     * clicked view.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == proButton) {
            ProBanerActivity.show(this, v);
        }
    }

    /**
     * super.onCreate runs first so the layout exists for initBanner and the header_pro_button
     * lookup.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initBanner();

        proButton = findViewById(R.id.header_pro_button);
        proButton.setOnClickListener(this);
        proButton.setOnLongClickListener(new ToastHintListener());
        updateProVisible();

        // purchaseReceiver is a field initializer, so it is already set here even though it is
        // declared further down. Each of the three receivers registered here is unregistered in
        // onDestroy.
        registerReceiver(purchaseReceiver, new IntentFilter("PurchaseManager.ACTION_PURCHSE_UPDATE"));
        registerReceiver(proImagesLoaderReceiver, new IntentFilter("ACTION_IMAGES_LOADING "));
        registerReceiver(resourcesUpdateReceiver, new IntentFilter("com.stiml.collages.preinstall.ResourcesApplayer.ACTION_RESOURCES_UPDATED"));
        buyHelper = new BuyHelper(this);
        buyHelper.onCreate();
        // Forwards every activity result to buyHelper so it can finish billing flows.
        addOnActivityResult(new BaseActivity.OnActivityResultListener() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                buyHelper.onActivityResult(requestCode, resultCode, data);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Each unregister has its own try, so a failure for one receiver, such as one that is not
        // registered, does not skip the others or super.onDestroy.
        try {
            unregisterReceiver(purchaseReceiver);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            unregisterReceiver(proImagesLoaderReceiver);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            unregisterReceiver(resourcesUpdateReceiver);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }



    /**
     * Follows the same chain as onBackgroundChanged, but takes the SKU from the filter group's
     * product SKU and sets purchaseItemFilter.
     */
    @Override
    public void onFilterChanged(Filter filter) {
        this.filter = filter;
        if (filter == null) {
            purchaseItemFilter = null;
            updateBanner();
        } else {
            if (filter.getGroup().isFree()) {
                purchaseItemFilter = null;
                updateBanner();
            } else {
                String filterSku = filter.getGroup().getProductSku();
                if (TextUtils.isEmpty(filterSku)) {
                    purchaseItemFilter = null;
                    updateBanner();
                } else {
                    PurchaseItem purchaseItem = new PurchaseManager(this).getPurchase(filterSku);
                    if (purchaseItem == null) {
                        purchaseItemFilter = null;
                        updateBanner();
                    } else {
                        if (new PurchaseManager(this).isPurchased(purchaseItem.getSku())) {
                            purchaseItemFilter = null;
                            updateBanner();
                        } else {
                            purchaseItemFilter = purchaseItem;
                            updateBanner();
                        }
                    }
                }
            }
        }
    }

    /**
     * Follows the same chain as onBackgroundChanged, with the SKU taken from the frame's group and
     * stored in purchaseItemFrame.
     */
    @Override
    public void onFrameChanged(FrameItem frameItem) {
        this.frameItem = frameItem;
        if (frameItem == null) {
            purchaseItemFrame = null;
            updateBanner();
        } else {
            if (frameItem.getGroup().isFree()) {
                purchaseItemFrame = null;
                updateBanner();
            } else {
                String frameSku = frameItem.getGroup().getSku();
                if (TextUtils.isEmpty(frameSku)) {
                    purchaseItemFrame = null;
                    updateBanner();
                } else {
                    PurchaseItem purchaseItem = new PurchaseManager(this).getPurchase(frameSku);
                    if (purchaseItem == null) {
                        purchaseItemFrame = null;
                        updateBanner();
                    } else {
                        if (new PurchaseManager(this).isPurchased(purchaseItem.getSku())) {
                            purchaseItemFrame = null;
                            updateBanner();
                        } else {
                            purchaseItemFrame = purchaseItem;
                            updateBanner();
                        }
                    }
                }
            }
        }
    }

    /**
     * Sharing does nothing while any selected item is unpaid.
     */
    @Override
    protected void onShareClick() {
        if (!isSameNotPurchased()) {
            super.onShareClick();
        }
    }

    /**
     * Replaces each kind of content whose field is still set with a free default. Each reset calls
     * its handler with null or a free filter, which clears the field and updates the banner.
     */
    @Override
    public void removePaidItems() {
        if (isSameNotPurchased()) {
            if (purchaseItemBackground != null) {
                onBackgroundChanged(null);
                // The background goes to plain white and the scene is redrawn.
                getBackgroundRender().setTypeColor(Color.parseColor("#ffffff"));
                requestRender();
            }
            if (purchaseItemFrame != null) {
                onFrameChanged(null);
                // The frame becomes a transparent bitmap. Its tag is cleared so no frame is
                // recorded as selected.
                getFrameRender().setImageBitmap(Utils.createBitmapColor(Color.TRANSPARENT));
                getFrameRender().setTag(null);
            }
            if (purchaseItemFilter != null) {
                // The check on purchaseItemFilter runs once, before the loop. The loop goes on
                // after the first reset clears the field, so every area with a paid filter gets
                // its own new "Origin" filter.
                for (AreaGl areaGl : getEditGLSurfaceView().getSceneGL().getAreaGlObjects()) {
                    if (areaGl != null && areaGl.getFrameBufferRender() != null && areaGl.getFrameBufferRender().getFilterItem() != null && areaGl.getFrameBufferRender().getFilterItem().getGroup() != null) {
                        if (!areaGl.getFrameBufferRender().getFilterItem().getGroup().isFree()) {
                            // reset paid filter to the free original one
                            FilterGroup filterGroup = new FilterGroup();
                            filterGroup.setFree(true);

                            filter = new Filter();
                            filter.setGroup(filterGroup);
                            filter.setName("Origin");

                            filterGroup.getFilters().add(filter);
                            // The new group is free, so onFilterChanged clears purchaseItemFilter
                            // and refreshes the banner.
                            onFilterChanged(filter);

                            FrameBufferRender frameBufferRenderFilter = areaGl.getFrameBufferRender();
                            GPUImageFilter bitmapResult;
                            FilterApplayer filterApplayer = new FilterApplayer();
                            // The filter is built for a rect covering the area's full image size,
                            // from (0, 0) to the image width and height.
                            bitmapResult = filterApplayer.applayFilter(filter,
                                    new Rect(
                                            0,
                                            0,
                                            frameBufferRenderFilter.getImageWidth(),
                                            frameBufferRenderFilter.getImageHeight()),
                                    this);
                            frameBufferRenderFilter.setFilterStatic(bitmapResult);
                            frameBufferRenderFilter.setFilterItem(filter);
                            // Alpha blend 0 and the dirty flag make the frame buffer render the
                            // area again with the original filter.
                            frameBufferRenderFilter.setAlphaBlend(0f);
                            frameBufferRenderFilter.setDirty(true);
                        }
                    }
                    // A render is requested on every pass of the loop, for every area.
                    requestRender();
                }
            }
        }
    }

    /**
     * Re-resolves all three pending items after a purchase update. Bought ones become null and the
     * rest are refreshed with current data, and only then are the banner, adapters and pro button
     * updated, so the banner reads the new fields.
     */
    private BroadcastReceiver purchaseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            PurchaseManager purchaseManager = new PurchaseManager(context);
            purchaseItemFilter = updatePurchase(purchaseItemFilter, purchaseManager);
            purchaseItemFrame = updatePurchase(purchaseItemFrame, purchaseManager);
            purchaseItemBackground = updatePurchase(purchaseItemBackground, purchaseManager);
            updateBanner();
            updateAdapters();
            updateProVisible();
        }
    };

    /**
     * A resource update changes only the lists and the pro button. The pending purchase fields are
     * left as they are.
     */
    private BroadcastReceiver resourcesUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateAdapters();
            updateProVisible();
        }
    };

}
