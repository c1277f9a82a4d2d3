/*
 * Shows one sticker group as a grid with a purchase banner, and relays purchase state between
 * billing and the grid. updateSvgGroup(group) stores the group, sets the column count, refreshes
 * the banner, then clears and refills the adapter. A tap reaches the adapter only when the group
 * is purchased; otherwise the banner plays a shake animation. A purchase-update broadcast reloads
 * the current group, and the receiver is unregistered when the activity is destroyed. The context
 * must be a BaseActivity, and updateSvgGroup(group) must run before taps, updateSvgGroup() or
 * updateViews, since they all read group.
 */
package com.belderix.collages.ui.edit.stickers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belderix.collages.R;
import com.belderix.collages.managers.purchases.PurchaseManager;
import com.belderix.collages.managers.purchases.model.PurchaseItem;
import com.belderix.collages.ui.base.BaseActivity;
import com.belderix.collages.utils.biling.BuyHelper;

public class SvgListPanel extends LinearLayout {

    private GridView gridView;
    private TextView bannerButtonText;
    private View bannerWaiter;
    private BuyHelper buyHelper;
    private SvgItemAdapter adapter;
    private SvgGroup group;
    private View bannerView;
    private LinearLayout notifyLayout;

    public SvgListPanel(Context context) {
        super(context);
        init();
    }

    public SvgListPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public SvgListPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.view_edit_stickers_group_panle, this);
        notifyLayout = (LinearLayout) findViewById(R.id.shop_notify_layout);
        // Inflated without a parent, so explicit layout params are supplied when it is added
        // below.
        bannerView = LayoutInflater.from(getContext()).inflate(R.layout.view_purchase_baner, null);
        LinearLayout.LayoutParams bannerLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // An unspecified measure gives the banner measured heights before any layout pass. The
        // fading view's height then becomes a negative top margin, e.g. 24 px gives topMargin -24,
        // pulling the notify area up over the content above it.
        bannerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        View fadingView = bannerView.findViewById(R.id.fading_view);
        if (fadingView != null) {
            int fadingH = fadingView.getMeasuredHeight();
            ((LinearLayout.LayoutParams) notifyLayout.getLayoutParams()).topMargin = -fadingH;
        }
        notifyLayout.addView(bannerView, bannerLayoutParams);
        // Stays hidden until updateBaner decides from the purchase state.
        bannerView.setVisibility(GONE);
        bannerButtonText = ((TextView) bannerView.findViewById(R.id.shop_notify_button_text));
        bannerWaiter = bannerView.findViewById(R.id.shop_notify_waiter);

        ((TextView) bannerView.findViewById(R.id.comment)).setText(R.string.shop_banner_comment_stickers);

        gridView = (GridView) findViewById(R.id.gridView);
        gridView.setSelector(R.drawable.selector_dark_bg);
        adapter = new SvgItemAdapter(getContext());
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                if (gridView.getAdapter() instanceof SvgItemAdapter) {
                    final SvgItemAdapter adapter = (SvgItemAdapter) gridView.getAdapter();

                    PurchaseManager manager = new PurchaseManager(getContext());
                    // Purchase state is checked on every tap through a new PurchaseManager, using
                    // the group stored by updateSvgGroup.
                    if (manager.isPurchased(group.getSystemName())) {
                        adapter.onItemClick(position);
                    } else {
                        showDenayAnimation();
                    }

                }
            }
        });

        // The cast throws unless the panel lives in a BaseActivity.
        final BaseActivity activity = (BaseActivity) getContext();
        buyHelper = new BuyHelper(activity);


        buyHelper.onCreate();
        // Forwards activity results to buyHelper so a started purchase flow receives its outcome.
        activity.addOnActivityResult(new BaseActivity.OnActivityResultListener() {

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                buyHelper.onActivityResult(requestCode, resultCode, data);
            }
        });

        activity.registerReceiver(purchaseReceiver, new IntentFilter("PurchaseManager.ACTION_PURCHSE_UPDATE"));
        activity.addOnActivityDestroyListener(new BaseActivity.OnActivityDestroyListener() {
            @Override
            public void onDestroy() {
                try {
                    // The catch covers a receiver that is already unregistered.
                    activity.unregisterReceiver(purchaseReceiver);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });

    }

    private void showDenayAnimation() {
        if (bannerView == null) return;
        View animationView = bannerView.findViewById(R.id.shop_notify_layout_animation);
        // Clearing first makes repeated denied taps restart the animation from its beginning.
        animationView.clearAnimation();
        Animation loadAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.denay);
        animationView.startAnimation(loadAnimation);
    }

    private void updateBaner(final SvgGroup group) {
        // Unpurchased groups show the banner with a price or a waiter; purchased groups hide it.
        if (new PurchaseManager(getContext()).isPurchased(group.getSystemName()) == false) {
            bannerView.setVisibility(View.VISIBLE);
            PurchaseItem item = new PurchaseManager(getContext()).getPurchase(group.getSystemName());
            if (item == null || TextUtils.isEmpty(item.getPriceString())) {
                // price not known yet: show the waiter instead of the button text
                bannerButtonText.setVisibility(INVISIBLE);
                bannerWaiter.setVisibility(VISIBLE);
            } else {
                String bannerPrice = item.getPriceString();
                String bannerText = String.format(getContext().getString(R.string.shop_banner_price_formatter), bannerPrice);
                bannerButtonText.setText(bannerText);
                bannerButtonText.setVisibility(VISIBLE);
                bannerWaiter.setVisibility(GONE);
            }

            // Re-set on each update, so a tap always buys the group passed to the latest call.
            bannerButtonText.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (group != null) {
                        buyHelper.buyPackage(group.getSystemName(), "sticker");
                    }
                }
            });
        } else {
            bannerView.setVisibility(GONE);
        }
    }

    private BroadcastReceiver purchaseReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads the current group, which refreshes the banner and rebuilds the grid.
            updateSvgGroup();
        }
    };

    public void updateSvgGroup() {
        updateSvgGroup(group);
    }

    public void updateSvgGroup(SvgGroup group) {
        this.group = group;
        // Uses the same column count the adapter divides the display width by, so cell size and
        // grid layout agree.
        gridView.setNumColumns(group.getColumnsCount(getContext()));

        updateBaner(group);

        // Clears before setItems because setItems appends, then scrolls back to the top for the
        // new group.
        adapter.clear();
        gridView.setSelection(0);
        try {
            // Any failure of the smooth scroll is only printed; setSelection above has already
            // moved to the top.
            gridView.smoothScrollToPositionFromTop(0, 0);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        adapter.setItems(group);
        adapter.notifyDataSetChanged();
    }

    public void updateViews() {
        // Only tinted groups drop their cached drawables, so the next getView parses them again
        // with the current tint; untinted groups keep their cache.
        if (group.getColor() != -1) {
            for (String item : group.getItems()) {
                SvgHash.getInstance().getMap().remove(item);
            }
            adapter.notifyDataSetChanged();
        }
    }
}
