/*
 * Shows an upgrade offer screen with a looping image pager, a message comparing the pro price with
 * the summed prices of the other purchases, and a buy button. The static show methods launch it
 * only when isProBannerShow passes. isSale both reads and updates the sale window and show counter
 * stored in SettingsApp, so each call has side effects. onCreate wires the views and the purchase
 * flow, then bindView fills the texts, and a purchase-update broadcast calls bindView again, which
 * closes the screen once pro is owned. The countdown and the autoscroll post to main-thread
 * Handlers and are stopped in onDestroy.
 */
package com.belderix.collages.ui.pro_baner;

import android.app.ActivityOptions;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belderix.collages.R;
import com.belderix.collages.api.model.ConfigData;
import com.belderix.collages.api.model.ProBannerData;
import com.belderix.collages.managers.purchases.PurchaseManager;
import com.belderix.collages.managers.purchases.PurchaseStorage;
import com.belderix.collages.managers.purchases.model.PurchaseItem;
import com.belderix.collages.ui.base.BaseActivity;
import com.belderix.collages.ui.base.BaseApplication;
import com.belderix.collages.utils.SettingsApp;
import com.belderix.collages.utils.biling.BuyHelper;
import com.belderix.collages.utils.view.ToastHintListener;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.List;

public class ProBanerActivity extends BaseActivity implements View.OnClickListener {

    private Handler handler = new Handler();
    /**
     * Counts down to saleEndTime and redraws every 250 ms so the seconds digit changes promptly.
     * After the end passes it keeps showing 00:00:00 until the activity is destroyed.
     */
    private Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            long proSalet = saleEndTime - System.currentTimeMillis();
            String saleTimer = getSaleTimer(proSalet);
            timerView.setText(saleTimer);

            handler.postDelayed(this, 250);
        }
    };

    private LinearLayout bottomLayout;
    private ViewPager pagerView;
    private LinearLayout centerLayout;
    private IconPageIndicator pagerIndicator;
    private TextView messageView;
    private TextView buyButton;

    private BuyHelper buyHelper;

    private ProBannerAdapter adapter;
    private AutoscrollListener autoscrollListener;
    private PurchaseManager purchaseManager;


    private ProBannerData upgradeData;

    /**
     * Both values are epoch milliseconds, set as a side effect of isSale and read by
     * timerRunnable.
     */
    private long saleStartTime;
    private long saleEndTime;
    private SettingsApp settingsApp;
    private LinearLayout timerLayout;
    private TextView timerView;


    private void bindView() {

        // isSale may start a new sale window and reset the show counter, and it also fills
        // saleEndTime for the timer.
        boolean sale = isSale();

        String skuPro = sale ? "belderix_upgrade_pro_sale" : "belderix_upgrade_pro";
        PurchaseItem purchase = purchaseManager.getPurchase(skuPro);
        // The prices of these items are summed, and that total is the figure the pro price is
        // compared against.
        List<PurchaseItem> list = purchaseManager.getAllPurchasesExeptPro();

        // Either pro SKU counts as owned, so buying the sale SKU also closes the screen.
        boolean isPro = purchaseManager.isPurchased("belderix_upgrade_pro_sale") || purchaseManager.isPurchased("belderix_upgrade_pro");
        if (!isPro) {
            PurchaseStorage storage = new PurchaseStorage(this);
            List<String> allSkusCache = storage.getAllSkusCache();
            // The pro purchase record is stored with every other cached SKU as its related
            // products, excluding both pro SKUs.
            allSkusCache.remove("belderix_upgrade_pro_sale");
            allSkusCache.remove("belderix_upgrade_pro");

            purchase.setRelatedProducts(allSkusCache);
            storage.updatePurchase(purchase);


            double sumPurchase = 0;

            for (PurchaseItem item : list) {
                sumPurchase += item.getPriceValue();
            }

            String priceFormatted = formatePrice(purchase.getPriceValue(), purchase.getLocale());
            String priceFormattedSum = formatePrice(sumPurchase, purchase.getLocale());
            // This is the discount of the pro price relative to buying the other items separately.
            String percentSale = getSalePercent(sumPurchase, purchase.getPriceValue());


            String priceFormater = getString(R.string.shop_banner_price_formatter);
            String messageFormatter = getString(R.string.pro_banner_message);

            String btnText = String.format(priceFormater, priceFormatted);
            String message = String.format(messageFormatter, priceFormattedSum, percentSale);
            // Colors the summed price and the percentage inside the message.
            CharSequence spanableMessage = getSpanableMessage(message, priceFormattedSum, percentSale);

            messageView.setText(spanableMessage);
            buyButton.setText(btnText);
            if (sale) {
                showTimer();
            }

        } else {
            // This branch is reached on the purchase broadcast after a successful buy, which
            // dismisses the screen.
            finish();
        }
    }

    /**
     * A null or empty locale gives the plain double text, such as "4.99". Otherwise the string is
     * used as a currency code for a currency formatter in the device's default locale.
     */
    private String formatePrice(double price, String locale) {
        String price1;
        if (TextUtils.isEmpty(locale)) {
            price1 = "" + price;
        } else {
            Currency currency = Currency.getInstance(locale);
            if (currency == null) {
                price1 = locale + price;
            } else {
                NumberFormat format = NumberFormat.getCurrencyInstance();
                format.setCurrency(currency);
                price1 = format.format(price);
            }
        }
        return price1;
    }

    /**
     * Example: a sum of 10.0 and a pro price of 6.3 give 37 percent, reported as "35%". If either
     * price is zero or negative, only "%" is returned.
     */
    private String getSalePercent(double priceSum, double priceUpgrade) {

        String percentSale = "";

        if (priceSum > 0 && priceUpgrade > 0) {
            // rounded down to a multiple of 5
            percentSale = "" + Math.abs(((int) ((priceSum - priceUpgrade) * 100 / priceSum) / 5) * 5);
        }


        percentSale += "%";

        return percentSale;
    }

    /**
     * Formats the remaining milliseconds as HH:MM:SS, so 3,725,000 ms gives "01:02:05". Hours do
     * not wrap at 24, so 100 hours shows as "100:00:00". Zero or negative time gives "00:00:00".
     */
    private String getSaleTimer(long proSalet) {
        String saleTimer = "00:00:00";

        if (proSalet <= 0) {

        } else {
            long second = (proSalet / 1000) % 60;
            long minute = ((proSalet / 1000) / 60) % 60;
            long hour = ((proSalet / 1000) / 60) / 60;

            String secondStr = second < 10 ? "0" + second : "" + second;
            String minuteStr = minute < 10 ? "0" + minute : "" + minute;
            String hourStr = hour < 10 ? "0" + hour : "" + hour;
            saleTimer = String.format("%s:%s:%s", hourStr, minuteStr, secondStr);


        }

        return saleTimer;
    }

    /**
     * Each span covers only the first occurrence of its string in the message.
     */
    private CharSequence getSpanableMessage(String message, String price1, String price2) {
        int i1 = message.indexOf(price1);
        int i2 = message.indexOf(price2);

        int end1 = i1 + price1.length();
        int end2 = i2 + price2.length();


        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(message);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#309179")), i1, end1, 0);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#309179")), i2, end2, 0);

        return spannableStringBuilder;
    }

    /**
     * Returns true only when every configured banner image is on disk, all prices are known, pro
     * is not owned, and the preinstall success flag is set. The image check runs first, and the
     * purchase manager is created only when it passes.
     */
    public static boolean isProBannerShow(Context context) {

       boolean isImagesCached = BaseApplication.getInstance().getProImagesCacher().isAlImagesCachedFromPro();
        boolean res = false;
        if (isImagesCached) {
            PurchaseManager manager = new PurchaseManager(context);
            boolean allPricesExist = manager.isAllPricesExist();
            boolean purchasedPro = manager.isPurchasedPro();

            if (allPricesExist && !purchasedPro) {
                res = new SettingsApp(context).getPreinstallSuccess();
            }
        }
        return res;

    }

    /**
     * The sale duration is read as seconds. An unexpired window keeps the sale on and zeroes the
     * show counter. After expiry, a counter above getShowsBeforeSale starts a new window from now;
     * with a threshold of 3, the fourth counted show starts it. Without config or settings it
     * returns false and leaves saleEndTime unchanged.
     */
    private boolean isSale() {
        boolean isSale = false;
        if (upgradeData != null && settingsApp != null) {
            saleStartTime = settingsApp.getSaleStartTime();
            saleEndTime = saleStartTime + upgradeData.getSaleDuration() * 1000;

            long now = System.currentTimeMillis();

            if (saleEndTime > now) { //aktiv
                isSale = true;
                settingsApp.setShowProBaner(0);
            } else {
                if (settingsApp.getShowProBaner() > upgradeData.getShowsBeforeSale()) {
                    settingsApp.setSaleStartTime(now);
                    saleStartTime = now;
                    saleEndTime = saleStartTime + upgradeData.getSaleDuration() * 1000;
                    settingsApp.setShowProBaner(0);
                    isSale = true;
                }
            }
        }


        return isSale;
    }

    public static void show(Context context) {
        boolean isShow = isProBannerShow(context);
        if (isShow) {
            showForce(context);
        }
    }


    public static void show(Context context, View clickView) {
        if (isProBannerShow(context)) {
            showForce(context, clickView);
        }
    }

    /**
     * This is the shown entry point that counts shows toward the threshold checked in isSale, and
     * it counts before launching.
     */
    public static void showForSale(Context context) {
        if (isProBannerShow(context)) {
            new SettingsApp(context).incProBannerShows();
            showForce(context);
        }
    }

    /**
     * Skips the isProBannerShow check.
     */
    public static void showForce(Context context) {
        showForce(context, null);
    }

    public static void showForce(Context context, View clickView) {

        Intent intent = new Intent(context, ProBanerActivity.class);
        // With a source view on Lollipop or later, the screen scales up from the center of that
        // view, starting at zero size. Otherwise it opens with the default transition.
        if (clickView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            int x = clickView.getWidth() / 2;
            int y = clickView.getHeight() / 2;

            ActivityOptions options = ActivityOptions
                    .makeScaleUpAnimation(clickView, x, y, 0, 0);
            context.startActivity(intent, options.toBundle());
        } else {
            context.startActivity(intent);
        }

    }

    public static void showFromPush(Context context) {
        boolean isShow = isProBannerShow(context);
        if (isShow) {
            Intent intent = new Intent(context, ProBanerActivity.class);
            // A context outside an activity needs a new task to start an activity. Single top
            // reuses the screen if it is already on top instead of stacking another.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(intent);
        }

    }

    private void showTimer() {

        timerLayout.setVisibility(View.VISIBLE);
        // Running it directly draws the first value at once, after which it reposts itself.
        timerRunnable.run();
    }

    private void startBuy() {
        // The sale state is evaluated again here, so a window that has ended leads to the regular
        // SKU unless the show counter starts a new one.
        boolean isSale = isSale();
        String skuPro = isSale ? "belderix_upgrade_pro_sale" : "belderix_upgrade_pro";
        buyHelper.buyPackage(skuPro, "pro");
    }

    @Override
    public void onClick(View v) {
        if (v == buyButton) {
            startBuy();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // The window takes the full width, and its height fits the content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(R.layout.activity_pro_baner);

        bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
        pagerView = (ViewPager) findViewById(R.id.pager);
        pagerIndicator = (IconPageIndicator) findViewById(R.id.pager_indicator);
        timerLayout = (LinearLayout) findViewById(R.id.timerLayout);
        timerView = (TextView) findViewById(R.id.timer);
        buyButton = (TextView) findViewById(R.id.buy_button);
        messageView = (TextView) findViewById(R.id.meassage);
        View closeButton = findViewById(R.id.close);
        purchaseManager = new PurchaseManager(this);

        settingsApp = new SettingsApp(this);
        ConfigData configData = settingsApp.getConfig();
        // Any missing config piece closes the screen before the receiver, pager and autoscroll are
        // set up.
        if(configData == null){
            finish();
            return;
        }
        upgradeData = configData.getUpgrade();
        if(upgradeData == null){
            finish();
            return;
        }

        List<String> images = upgradeData.getImages();
        if(images == null){
            finish();
            return;
        }


        adapter = new ProBannerAdapter(this);
        adapter.setImages(images);


        pagerView.setAdapter(adapter);
        pagerIndicator.setViewPager(pagerView);
        int startIndex = Integer.MAX_VALUE / 2;
        // Aligning to a multiple of the image count makes the first page show images[0]. With 4
        // images, 1073741823 becomes 1073741820. An empty list leaves the pager without pages.
        if (images.size() > 0) {
            startIndex = startIndex - startIndex % images.size();
        }
        pagerView.setCurrentItem(startIndex);

        autoscrollListener = new AutoscrollListener(pagerView);
        pagerIndicator.setOnPageChangeListener(autoscrollListener);
        buyButton.setOnClickListener(this);
        buyHelper = new BuyHelper(this);
        buyHelper.onCreate();
        // Activity results are forwarded to buyHelper so it can complete the billing flow.
        addOnActivityResult(new OnActivityResultListener() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                buyHelper.onActivityResult(requestCode, resultCode, data);
            }
        });

        // Runs after buyHelper and the views exist, and it may call finish if pro is already
        // owned.
        bindView();

        // The receiver is registered only after the early-exit checks, so onDestroy may try to
        // unregister one that was never registered.
        registerReceiver(purchaseReceiver, new IntentFilter("PurchaseManager.ACTION_PURCHSE_UPDATE"));

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        closeButton.setOnLongClickListener(new ToastHintListener());
        buyButton.setOnLongClickListener(new ToastHintListener());



    }

    @Override
    protected void onDestroy() {

        // unregisterReceiver throws for a receiver that was never registered, as happens after an
        // early finish in onCreate, and the catch absorbs that.
        try {
            unregisterReceiver(purchaseReceiver);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Stops the countdown chain and the autoscroll, which would otherwise keep reposting
        // after destroy.
        handler.removeCallbacks(timerRunnable);
        // The listener is null when onCreate finished early.
        if (autoscrollListener != null) {
            autoscrollListener.clearScroll();
        }
        super.onDestroy();


    }

    /**
     * Rebinding on each purchase update refreshes the prices and closes the screen once pro is
     * owned.
     */
    private BroadcastReceiver purchaseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            bindView();

        }
    };

}
