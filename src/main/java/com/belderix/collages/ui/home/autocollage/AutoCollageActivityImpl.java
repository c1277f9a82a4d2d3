/*
 * Adds purchase state to the auto-collage screen. Each matching layout is also wrapped with its
 * panel's SKU and a purchased flag, and a bottom banner offers the package of a locked layout for
 * sale. show stores the wrapped list under an extra key beside the base keys. onCreate reads it
 * and marks purchases before running the base setup, which calls the overridden
 * getAutoCollageAdapter, so each adapter gets the wrapper list. A broadcast receiver re-marks
 * purchases and refreshes the adapter, scrolling hides the banner, and activity results go to the
 * billing helper.
 */
package com.belderix.collages.ui.home.autocollage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belderix.collages.R;
import com.belderix.collages.managers.purchases.PurchaseManager;
import com.belderix.collages.managers.purchases.model.PurchaseItem;
import com.belderix.collages.model.Areas;
import com.belderix.collages.model.CollagesPanel;
import com.belderix.collages.ui.base.BaseActivity;
import com.belderix.collages.ui.base.BaseApplication;
import com.belderix.collages.ui.home.HomeActivity;
import com.belderix.collages.ui.picker.model.Image;
import com.belderix.collages.utils.biling.BuyHelper;

import java.util.ArrayList;
import java.util.List;

public class AutoCollageActivityImpl extends AutoCollageActivity {
    private static final String KEY_AREAS_WRAP = "com.stiml.collages.ui.home.autocollage.AutoCollageActivity.KEY_AREAS_WRAP";
    private List<AreasWrapper> areasWrapper;
    private TextView bannerText;
    private View bannerView;
    private View bannerWaiter;
    private BuyHelper buyHelper;
    /**
     * Registered in onCreate and unregistered in onDestroy; each matching broadcast re-reads the
     * purchase state of every wrapper.
     */
    private BroadcastReceiver purchaseReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
	        AutoCollageActivityImpl.this.updatePurchases();
        }
    };

    /**
     * For an owned SKU, a visible banner slides down and is set to GONE when that animation ends.
     * Otherwise it shows the formatted price, or a waiter while no price string is known, and
     * slides the banner up if it was hidden. It then plays a fast down-up animation when the SKU
     * differs from the one stored in the tag, or the denay animation on the text when the same SKU
     * is bound again.
     */
    private void bindBanerView(final String sku) {
        if (new PurchaseManager(this).isPurchased(sku)) {
            // 0 is View.VISIBLE, so only a shown banner animates out; a hidden one only gets its
            // tag updated.
            if (this.bannerView.getVisibility() == 0) {
                bannerView.clearAnimation();
                Animation downUpAnimation = AnimationUtils.loadAnimation(this, R.anim.down);
                downUpAnimation.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation animation) {
                    }

                    public void onAnimationRepeat(Animation animation) {
                    }

                    public void onAnimationEnd(Animation animation) {
                        bannerView.setVisibility(View.GONE);
                    }
                });
                bannerView.startAnimation(downUpAnimation);
            }
        }else {


            PurchaseItem item = new PurchaseManager(this).getPurchase(sku);
            // No price known yet: show the waiter instead of the button text
            if (item == null || TextUtils.isEmpty(item.getPriceString())) {
                bannerText.setVisibility(View.GONE);
                bannerWaiter.setVisibility(View.VISIBLE);
            }

            if (item != null) {
                if (!TextUtils.isEmpty(item.getPriceString())) {
                    bannerText.setVisibility(View.VISIBLE);
                    bannerWaiter.setVisibility(View.GONE);
                    final String mPrice = item.getPriceString();
                    String string = String.format(getString(R.string.shop_banner_price_formatter), mPrice);

                    bannerText.setText(string);

                }
            }

            // A banner made visible here also passes the next check. On a first bind the tag is
            // still null, so the fast down-up animation replaces the slide-up that was just
            // started.
            if (bannerView.getVisibility() == View.GONE) {
                bannerView.setVisibility(View.VISIBLE);
                bannerView.clearAnimation();
                Animation upDownAnimation = AnimationUtils.loadAnimation(this, R.anim.up);
                bannerView.startAnimation(upDownAnimation);
            }
            if (bannerView.getVisibility() == View.VISIBLE) {
                if (!sku.equals(bannerView.getTag())) {
                    bannerView.clearAnimation();
                    Animation downUpFastAnimation = AnimationUtils.loadAnimation(this, R.anim.down_up_fast);
                    bannerView.startAnimation(downUpFastAnimation);
                } else {
                    bannerText.clearAnimation();
                    bannerText.startAnimation(AnimationUtils.loadAnimation(this, R.anim.denay));
                }
            }

            // The listener is replaced on every unpurchased bind, so the button buys the SKU of
            // the latest such bind, with "collage" as the helper's second argument.
            bannerText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    buyHelper.buyPackage(sku, "collage");
                }
            });

        }
        // The tag is set in both branches, and the next bind compares against it to tell a new SKU
        // from a repeat.
        bannerView.setTag(sku);
    }

    /**
     * A full-width banner pinned to the bottom of the list. It stays hidden until bound.
     */
    private void createBanner() {
        // Inflated without a parent, so its layout comes from the FrameLayout params supplied when
        // it is added below.
        this.bannerView = LayoutInflater.from(this).inflate(R.layout.view_autocollage_baner, null);
        this.bannerText = (TextView) this.bannerView.findViewById(R.id.shop_notify_button_text);
        this.bannerWaiter = this.bannerView.findViewById(R.id.shop_notify_waiter);
        FrameLayout recyclerViewLayout = (FrameLayout) findViewById(R.id.recycler_view_layout);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        recyclerViewLayout.addView(this.bannerView, params);
        this.bannerView.setVisibility(View.GONE);
    }

    /**
     * Uses the same filter and the same order as filterCollagesFixedSize, but wraps each match
     * with its panel's product SKU. Because of that, index i here lines up with index i of the
     * plain list; for example, the third three-area layout sits at index 2 in both.
     */
    protected static List<AreasWrapper> filterCollagesFixedSizeWrap(List<CollagesPanel> collagesPanelList, int size) {
        List<AreasWrapper> res = new ArrayList<>();
        if (collagesPanelList != null) {
            for (CollagesPanel panel : collagesPanelList) {
                if (panel != null && panel.getCollages() != null) {
                    for (Areas areas : panel.getCollages()) {
                        if (areas != null && areas.getAreas() != null && areas.getAreas().size() == size) {
                            res.add(new AreasWrapper(areas, panel.getProductSku()));
                        }
                    }
                }
            }
        }
        return res;
    }

    private void hideBaner() {
        if (this.bannerView.getVisibility() != View.GONE) {
            // A hide starts only when no animation is running, so a stream of scroll events does
            // not keep restarting the slide-down.
            if (this.bannerView.getAnimation() == null || this.bannerView.getAnimation().hasEnded()) {
                this.bannerView.clearAnimation();
                Animation downAnimation = AnimationUtils.loadAnimation(this, R.anim.down);
                downAnimation.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation animation) {
                    }

                    public void onAnimationRepeat(Animation animation) {
                    }

                    public void onAnimationEnd(Animation animation) {
                        AutoCollageActivityImpl.this.bannerView.setVisibility(View.GONE);
                    }
                });
                this.bannerView.startAnimation(downAnimation);
            }
        }
    }


    public static void show(final Context context, List<Image> images, List<CollagesPanel> collagesPanels) {

        // The home screen's central waiter is shown first; the delayed hide below clears it.
        if (context instanceof HomeActivity) {
            ((HomeActivity) context).showWaiterCenter();
        }

        if (images != null && images.size() > 0 && collagesPanels != null && collagesPanels.size() > 0) {
            // Both lists come from the same panels. The plain list decides whether the screen
            // opens, and the wrapped one is stored under its own key.
            List<Areas> res = filterCollagesFixedSize(collagesPanels, images.size());
            List<AreasWrapper> resWrap = filterCollagesFixedSizeWrap(collagesPanels, images.size());
            if (res != null && res.size() > 0) {
                BaseApplication.getGlobalStorage().put(KEY_IMAGES, images);
                BaseApplication.getGlobalStorage().put(KEY_AREAS, res);
                BaseApplication.getGlobalStorage().put(KEY_AREAS_WRAP, resWrap);
                context.startActivity(new Intent(context, AutoCollageActivityImpl.class));
            }
        }

        // Hides the home waiter one second later, whether or not this activity was started.
        if (context instanceof HomeActivity) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    ((HomeActivity) context).hideWaiterCenter();
                }
            }, 1000L);
        }
    }

    /**
     * Sets each wrapper's flag from a PurchaseManager query, then hands the list to the adapter
     * and redraws. The cast holds because this class creates every adapter through
     * getAutoCollageAdapter. When called from onCreate before the base setup, the adapter is still
     * null, so only the flags are set.
     */
    private void updatePurchases() {
        if (this.areasWrapper != null) {
            PurchaseManager purchaseManager = new PurchaseManager(this);
            for (AreasWrapper wrapper : this.areasWrapper) {
                if (wrapper != null) {
                    wrapper.setPurchased(purchaseManager.isPurchased(wrapper.getSku()));
                }
            }
        }
        if (this.adapter != null) {
            ((AutoCollageAdapterImpl) this.adapter).setWrapper(this.areasWrapper);
            this.adapter.notifyDataSetChanged();
        }
    }

    protected AutoCollageAdapter getAutoCollageAdapter() {
        AutoCollageAdapterImpl adapterImpl = new AutoCollageAdapterImpl();
        adapterImpl.setWrapper(this.areasWrapper);
        return adapterImpl;
    }

    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate because the base setup creates the adapter through
        // getAutoCollageAdapter, which attaches this list.
        this.areasWrapper = (List) BaseApplication.getGlobalStorage().get(KEY_AREAS_WRAP);
        updatePurchases();
        super.onCreate(savedInstanceState);
        // The base checks areas and images; this check covers a missing wrapper list. Returning
        // here leaves the receiver unregistered, and onDestroy catches the error from
        // unregistering it.
        if (this.areasWrapper == null) {
            finish();
            return;
        }
        registerReceiver(this.purchaseReceiver, new IntentFilter("PurchaseManager.ACTION_PURCHSE_UPDATE"));
        createBanner();
        buyHelper = new BuyHelper(this);
        buyHelper.onCreate();


        // Results from activities launched for a purchase reach the billing helper through the
        // base activity's result listeners.
        addOnActivityResult(new BaseActivity.OnActivityResultListener() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                buyHelper.onActivityResult(requestCode,resultCode,data);
            }
        });


        // Any scroll, in any direction and by any amount, hides the banner.
        this.recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                AutoCollageActivityImpl.this.hideBaner();
            }
        });
    }

    protected void onDestroy() {
        try {
            // Caught so that a screen which finished before registering can still be destroyed.
            unregisterReceiver(this.purchaseReceiver);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Delegates to bindBanerView; for an already purchased SKU this hides the banner instead of
     * showing it.
     */
    public void showBuyBanner(String sku) {
        bindBanerView(sku);
    }
}
