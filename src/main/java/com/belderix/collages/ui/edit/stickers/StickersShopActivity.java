/*
 * Lets the user browse sticker groups: a horizontal strip of GroupView tiles above a ViewPager of
 * sticker panels, kept in step by index. onCreate sets up the views and receivers, then runs
 * updateGroups after 300 ms when the ripple open animation applies, or at once otherwise.
 * updateGroups loads groups on a background thread and builds the tiles and the adapter on the
 * main thread. Tapping a tile switches the pager page, and a page change highlights the matching
 * tile and scrolls the strip. A purchase broadcast refreshes only the star badges, while a
 * resources broadcast reloads everything.
 */
package com.belderix.collages.ui.edit.stickers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.belderix.collages.R;
import com.belderix.collages.managers.purchases.PurchaseStorage;
import com.belderix.collages.managers.purchases.model.PurchaseItem;
import com.belderix.collages.ui.base.BaseActivity;
import com.belderix.collages.ui.edit.backgrounds.BackgroundController;
import com.belderix.collages.ui.edit.stickers.model.StickersFactory;
import com.belderix.collages.utils.Utils;
import com.belderix.collages.utils.view.ToastHintListener;

import java.util.ArrayList;
import java.util.List;

public class StickersShopActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    private View baseLayout;
    private View close;
    /**
     * Tiles in the same order as svgGroups, so tile i matches pager page i; setGroupSelected and
     * updateStars rely on this.
     */
    private List<GroupView> groups = new ArrayList();
    private LinearLayout groupLayout;
    private ViewPager pager;
    private BroadcastReceiver purchaseReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            StickersShopActivity.this.updateStars();
        }
    };
    private BroadcastReceiver resourcesUpdateReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            StickersShopActivity.this.updateGroups();
            StickersShopActivity.this.updateStars();
        }
    };
    private StickersFactory stickersFactory;
    /**
     * Written on the loader thread and read on the main thread only after the post in
     * updateGroups.
     */
    private List<SvgGroup> svgGroups;

    /**
     * Each call builds a new adapter, so the old adapter's panels are no longer used by the pager.
     */
    private void addAdapter() {
        GridPagerAdapter adapter = new GridPagerAdapter();
        for (SvgGroup group : this.svgGroups) {
            adapter.addGroup(group);
        }
        this.pager.setAdapter(adapter);
    }

    /**
     * Each tile is 63 dp wide and as tall as the strip; position is captured so a tap selects the
     * matching page.
     */
    private void addGroup(SvgGroup group, final int position) {
        int size = (int) Utils.dpToPx(63.0f, this);
        GroupView view = new GroupView(this);
        int color = group.getColor();
        String cover = group.getCover();
        // Only whether the group's color differs from -1 matters here; the group's own color value
        // is not passed to the tile.
        if (color != -1) {
            view.setSvg(cover, 16777215);
        } else {
            view.setSvg(cover);
        }
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, LinearLayout.LayoutParams.MATCH_PARENT);
        this.groupLayout.addView(view, lp);
        this.groups.add(view);
        // The group must be set before updateStars runs, which addGroups does after all tiles
        // exist.
        view.setSvgGroup(group);
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    StickersShopActivity.this.pager.setCurrentItem(position);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        });
    }

    private void addGroups() {
        // a reload after a resources update replaces the tiles
        groupLayout.removeAllViews();
        groups.clear();
        int i = 0;
        for (SvgGroup obj : this.svgGroups) {
            addGroup(obj, i);
            i++;
        }
        updateStars();
    }

    /**
     * Checks in priority order: the left neighbour cut off on the left, then the right neighbour
     * cut off on the right, then the child itself, so one tile of context stays visible. For
     * example, with 189 px tiles, an 800 px strip at scrollX 0 and tile 3 selected, tile 4 ends at
     * 945 > 800, so the strip scrolls to 145.
     */
    private void scrollPanel(View child) {
        LinearLayout layout = (LinearLayout) child.getParent();
        HorizontalScrollView scrollView = (HorizontalScrollView) layout.getParent();
        int index = layout.indexOfChild(child);
        View left = null;
        View right = null;
        if (index + 1 < layout.getChildCount()) {
            right = layout.getChildAt(index + 1);
        }
        if (index - 1 >= 0) {
            left = layout.getChildAt(index - 1);
        }
        if (left != null && left.getLeft() < scrollView.getScrollX()) {
            scrollView.smoothScrollTo(left.getLeft(), scrollView.getScrollY());
        } else if (right != null && right.getLeft() + right.getWidth() > scrollView.getScrollX() + scrollView.getWidth()) {
            scrollView.smoothScrollTo((right.getLeft() + right.getWidth()) - scrollView.getWidth(), scrollView.getScrollY());
        } else if (child.getLeft() < scrollView.getScrollX()) {
            scrollView.smoothScrollTo(child.getLeft(), scrollView.getScrollY());
        } else if (child != null && child.getLeft() + child.getWidth() > scrollView.getScrollX() + scrollView.getWidth()) {
            scrollView.smoothScrollTo((child.getLeft() + child.getWidth()) - scrollView.getWidth(), scrollView.getScrollY());
        }
    }

    public static final void show(Context context) {
        context.startActivity(new Intent(context, StickersShopActivity.class));
    }

    /**
     * Falls back to a plain launch below Lollipop or without a source view; this matches the SDK
     * check in isCustomOpenAnimation.
     */
    public static final void show(Context context, View viewFrom) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || viewFrom == null) {
            show(context);
            return;
        }
        Intent intent = new Intent(context, StickersShopActivity.class);
        RippleOpenAnimation.addIntentData(intent, viewFrom);
        context.startActivity(intent);
    }

    private void updateGroups() {
        // Load the sticker groups off the main thread, then build the UI on it
        new Thread() {
            public void run() {
                StickersShopActivity.this.stickersFactory = new StickersFactory(StickersShopActivity.this);
                StickersShopActivity.this.svgGroups = StickersShopActivity.this.stickersFactory.getStickersFast();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        // Hides the loading indicator, rebuilds the tiles and the pager, and
                        // highlights tile 0 to match the new adapter's first page.
                        StickersShopActivity.this.findViewById(R.id.pager_waiter).setVisibility(View.GONE);
                        StickersShopActivity.this.addGroups();
                        StickersShopActivity.this.addAdapter();
                        StickersShopActivity.this.pager.setOnPageChangeListener(StickersShopActivity.this);
                        StickersShopActivity.this.setGroupSelected(0);
                    }
                });
            }
        }.start();
    }

    public void onClick(View v) {
        if (this.close == v) {
            finish();
        }
    }

    /**
     * GridPagerAdapter.notifyDataSetChanged re-binds every panel before the pager re-checks its
     * pages.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.pager != null) {
            this.pager.invalidate();
            if (this.pager.getAdapter() != null) {
                this.pager.getAdapter().notifyDataSetChanged();
            }
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_stickers);
        this.baseLayout = findViewById(R.id.stickersBaseView);
        BackgroundController.initPreinstallListener(this, this.baseLayout);
        this.groupLayout = (LinearLayout) findViewById(R.id.group_layout);
        this.pager = (ViewPager) findViewById(R.id.pager);
        this.close = findViewById(R.id.close);
        this.close.setOnClickListener(this);
        this.close.setOnLongClickListener(new ToastHintListener());
        // The 300 ms delay is used only when the ripple animation applies; otherwise loading is
        // posted with no delay.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            public void run() {
                StickersShopActivity.this.updateGroups();
            }
        }, RippleOpenAnimation.isCustomOpenAnimation(this) ? 300 : 0);
        // Both receivers are unregistered in onDestroy, each inside its own try so that one
        // failure does not skip the other or super.onDestroy.
        registerReceiver(this.purchaseReceiver, new IntentFilter("PurchaseManager.ACTION_PURCHSE_UPDATE"));
        registerReceiver(this.resourcesUpdateReceiver, new IntentFilter("com.stiml.collages.preinstall.ResourcesApplayer.ACTION_RESOURCES_UPDATED"));
        // Created after setContentView so baseLayout exists; start registers the attach listener
        // that runs the reveal.
        new RippleOpenAnimation(this.baseLayout, this).start();
    }

    protected void onDestroy() {
        try {
            unregisterReceiver(this.resourcesUpdateReceiver);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        try {
            unregisterReceiver(this.purchaseReceiver);
        } catch (Throwable t2) {
            t2.printStackTrace();
        }
        super.onDestroy();
    }

    public void onPageScrollStateChanged(int state) {
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * The tile index equals the page index; the strip is scrolled 50 ms after the highlight
     * changes.
     */
    public void onPageSelected(final int page) {
        setGroupSelected(page);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                StickersShopActivity.this.scrollPanel(StickersShopActivity.this.groupLayout.getChildAt(page));
            }
        }, 50);
    }

    /**
     * An index outside the tile range leaves every tile with the dark background.
     */
    public void setGroupSelected(int select) {
        int i = 0;
        for (GroupView view : this.groups) {
            if (i == select) {
                view.setBackgroundResource(R.drawable.selector_black_bg);
            } else {
                view.setBackgroundResource(R.drawable.selector_dark_bg);
            }
            i++;
        }
    }

    /**
     * Purchases are read once and the same list is passed to every tile.
     */
    public void updateStars() {
        List<PurchaseItem> items = new PurchaseStorage(this).getAllPurchases();
        for (GroupView view : this.groups) {
            view.updateStar(items);
        }
    }
}
