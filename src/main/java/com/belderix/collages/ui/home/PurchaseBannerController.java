/*
 * Shows a purchase banner at the bottom of the home screen while the selected page's collage panel
 * is not yet bought, and trades places with the sliding drawer as the user pages. The constructor
 * starts a BuyHelper, forwards activity results to it, and registers a purchase-update receiver
 * that is unregistered when the activity is destroyed. onPageSelected checks the purchase state of
 * the new and previous page's panels, then slides the drawer and the banner up or down, building a
 * new banner with createBanner when one is needed. Each banner carries its panel as a view tag.
 * The receiver reads that tag to refresh the price and to drop the banner once the product is
 * bought.
 */
package com.belderix.collages.ui.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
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
import com.belderix.collages.model.CollagesPanel;
import com.belderix.collages.ui.base.BaseActivity;
import com.belderix.collages.ui.edit.stickers.scale.SimpleOnTouchListener;
import com.belderix.collages.utils.biling.BuyHelper;

import java.util.List;

public class PurchaseBannerController {

    /**
     * Created once and started in the constructor. buyPackage calls and forwarded activity results
     * both go to this same instance.
     */
    private final BuyHelper buyHelper;
    private HomeActivityImpl homeActivity;
    private View banner;
    /**
     * Starts at 0, so a first onPageSelected call with page 0 changes nothing.
     */
    private int previousPage = 0;


    public PurchaseBannerController(final HomeActivityImpl homeActivity) {
        this.homeActivity = homeActivity;
        buyHelper = new BuyHelper(homeActivity);
        buyHelper.onCreate();
        // Forwards every activity result so the BuyHelper can finish a purchase flow that
        // buyPackage started.
        homeActivity.addOnActivityResult(new BaseActivity.OnActivityResultListener() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                buyHelper.onActivityResult(requestCode, resultCode, data);
            }
        });
        // The receiver stays registered for the life of the activity and is removed in the destroy
        // listener below.
        homeActivity.registerReceiver(purchasesUpdateReceiver, new IntentFilter("PurchaseManager.ACTION_PURCHSE_UPDATE"));

        homeActivity.addOnActivityDestroyListener(new BaseActivity.OnActivityDestroyListener() {
            @Override
            public void onDestroy() {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered. Any Throwable here is only printed, so destruction carries on.
                try {
                    homeActivity.unregisterReceiver(purchasesUpdateReceiver);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Fills an inflated banner for a panel. It shows the formatted price when one is known, and
     * otherwise the waiter view in place of the text. The banner is hidden if the SKU is already
     * bought.
     */
    private void bindView(final CollagesPanel collagesPanelNew, final View banner, final PurchaseItem purchaseNew) {
        final TextView buttonTextv = (TextView) banner.findViewById(R.id.shop_notify_button_text);
        final View waiter = banner.findViewById(R.id.shop_notify_waiter);
        // The SKU is a placeholder. It is replaced by the formatted price when one exists, and
        // otherwise it stays INVISIBLE, which keeps its layout space while the waiter shows.
        buttonTextv.setText(collagesPanelNew.getProductSku());
        if (purchaseNew != null && !TextUtils.isEmpty(purchaseNew.getPriceString())) {
            String price = purchaseNew.getPriceString();
            buttonTextv.setText(String.format(homeActivity.getString(R.string.shop_banner_price_formatter), price));
            buttonTextv.setVisibility(View.VISIBLE);
            waiter.setVisibility(View.GONE);
        } else {
            buttonTextv.setVisibility(View.INVISIBLE);
            waiter.setVisibility(View.VISIBLE);
        }

        // The tag is how purchasesUpdateReceiver learns which panel the current banner belongs to.
        banner.setTag(collagesPanelNew);

        if(purchaseNew != null && new PurchaseManager(homeActivity).isPurchased(purchaseNew.getSku())){
            banner.setVisibility(View.GONE);
        }
    }

    /**
     * Returns null for an already bought SKU, which leaves the caller's banner field null.
     * Otherwise it inflates and binds the banner, adds it to base_layout pinned bottom-centre, and
     * slides it up.
     */
    private View createBanner(final CollagesPanel collagesPanelNew) {
        String sku  = collagesPanelNew.getProductSku();
        final PurchaseItem purchaseNew = new PurchaseManager(homeActivity).getPurchase(sku);
        boolean isPurchased = new PurchaseManager(homeActivity).isPurchased(sku);
        if (isPurchased) {
            return null;
        }
        // Inflated with no parent. The layout params are supplied at addView instead.
        View banner = LayoutInflater.from(homeActivity).inflate(R.layout.view_purchase_baner, null);
        bindView(collagesPanelNew, banner, purchaseNew);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        FrameLayout baseLayout = (FrameLayout) homeActivity.findViewById(R.id.base_layout);
        baseLayout.addView(banner, params);
        startAnimationUp(banner);

        banner.setOnTouchListener(new SimpleOnTouchListener(true));
        // Only the inner animated layout starts a purchase, not the whole banner.
        banner.findViewById(R.id.shop_notify_layout_animation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickBuy(collagesPanelNew);
            }
        });
        return banner;
    }

    private void onClickBuy(CollagesPanel collagesPanelNew) {
        if (collagesPanelNew != null) {
            buyHelper.buyPackage(collagesPanelNew.getProductSku(), "collage");
        }
    }

    /**
     * Cancels any running animation, then plays the down animation. The view turns GONE at the end
     * and, for a banner, is then taken out of base_layout. Null views are ignored, so an absent
     * banner is fine.
     */
    private void startAnimationDown(final View banner) {
        if (banner != null) {
            if (banner.getAnimation() != null) {
                banner.getAnimation().cancel();
            }
            Animation anim = AnimationUtils.loadAnimation(homeActivity, R.anim.down);
            anim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    banner.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    banner.setVisibility(View.GONE);
                    // The Handler binds to the current thread's looper, and animation callbacks
                    // run on the UI thread. Posting delays removeView until this callback has
                    // returned.
                    Handler handler = new Handler();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Only a banner has this child. For the sliding drawer the lookup
                            // returns null, so the drawer is just hidden and stays in the layout.
                            TextView waiter = (TextView) banner.findViewById(R.id.shop_notify_button_text);
                            if (waiter != null) {
                                FrameLayout baseLayout = (FrameLayout) homeActivity.findViewById(R.id.base_layout);
                                baseLayout.removeView(banner);
                            }
                        }
                    });
                }
            });
            banner.startAnimation(anim);
        }
    }

    /**
     * Cancels any running animation, makes the view visible when the up animation starts, and
     * leaves it in place. It works for both the drawer and a banner.
     */
    private void startAnimationUp(View banner) {
        if (banner != null) {
            if (banner.getAnimation() != null) {
                banner.getAnimation().cancel();
            }
            Animation anim = AnimationUtils.loadAnimation(homeActivity, R.anim.up);
            final View finalBanner = banner;
            anim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    finalBanner.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }
            });
            banner.startAnimation(anim);
        }
    }

    /**
     * Four cases, read from homeActivity.collagePanels. Both panels bought: show the drawer and
     * hide the banner. New bought, old not: drawer up, banner down. New not bought, old bought:
     * drawer down, new banner. Neither bought: swap banners only when the SKUs differ, ignoring
     * case. Both page and previousPage must be valid indexes.
     */
    public void onPageSelected(int page, List<CollagesPanel> collagesPanelList) {


        if (previousPage != page) {
            final CollagesPanel collagesPanelNew = homeActivity.collagePanels.get(page);
            final CollagesPanel collagesPanelOld = homeActivity.collagePanels.get(previousPage);
            if ((new PurchaseManager(homeActivity).isPurchased(collagesPanelNew.getProductSku()))) {
                if ((new PurchaseManager(homeActivity).isPurchased(collagesPanelOld.getProductSku()))) {
                    homeActivity.slidingDrawer.setVisibility(View.VISIBLE);
                    if (banner != null)
                        banner.setVisibility(View.GONE);
                } else {
                    startAnimationUp(homeActivity.slidingDrawer);
                    startAnimationDown(banner);
                    // The field is cleared at once. The down animation's listener keeps its own
                    // reference and removes that view when it ends.
                    banner = null;
                }
            } else {
                if ((new PurchaseManager(homeActivity).isPurchased(collagesPanelOld.getProductSku()))) {
                    startAnimationDown(homeActivity.slidingDrawer);
                    startAnimationDown(banner);
                    // The old banner, which may be null, is animated away before its reference is
                    // replaced by the new one.
                    banner = createBanner(collagesPanelNew);
                } else if (!(collagesPanelOld.getProductSku().equalsIgnoreCase(collagesPanelNew.getProductSku()))) {
                    startAnimationDown(banner);
                    banner = createBanner(collagesPanelNew);
                }

            }
            // Updated only when the page actually changed.
            previousPage = page;
        }
    }


    /**
     * Restarts the denay animation on the current banner's button. Nothing happens when no banner
     * is showing.
     */
    public void showDenay() {
        if (banner != null) {
            final View button = banner.findViewById(R.id.shop_notify_layout_animation);
            button.clearAnimation();
            Animation anim = AnimationUtils.loadAnimation(homeActivity, R.anim.denay);
            button.startAnimation(anim);
        }
    }

    /**
     * On each purchase update the current banner is rebound, which shows a price that has just
     * loaded. If its SKU is now bought, the drawer slides up and the banner slides down.
     */
    private final BroadcastReceiver purchasesUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (banner != null && banner.getTag() != null) {
                final CollagesPanel card = (CollagesPanel) banner.getTag();
                String sku = card.getProductSku();
                PurchaseItem pi = new PurchaseManager(homeActivity).getPurchase(sku);
                bindView(card, banner, pi);
                boolean buyIt = pi != null && new PurchaseManager(homeActivity).isPurchased(pi.getSku());
                if (buyIt) {
                    startAnimationUp(homeActivity.slidingDrawer);
                    startAnimationDown(banner);
                }
            }
        }
    };
}
