/*
 * Process-wide holder for one Google Analytics Tracker. init() creates the single instance once,
 * getInstance() hands it out, and the tracking methods send event and e-commerce hits through that
 * tracker. The instance keeps the first Context it was given, and later init calls with other
 * contexts change nothing. Activity start and stop reports go through the GoogleAnalytics
 * singleton directly and swallow any error.
 */
package com.belderix.collages.utils;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;
import com.belderix.collages.R;

import java.util.Map;

public class GoogleAnalyticsUtils {

    /**
     * Stays null until init(); calling getInstance() before that throws NullPointerException.
     */
    private static GoogleAnalyticsUtils instance;
    private Context context;
    private Tracker tracker;

    private GoogleAnalyticsUtils(Context context) {
        this.context = context;

        GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
        Logger logger = analytics.getLogger();
        // Turns on verbose SDK logging, and queued hits are dispatched every 15 seconds.
        logger.setLogLevel(Logger.LogLevel.VERBOSE);
        analytics.setLocalDispatchPeriod(15);

        tracker = analytics.newTracker(context.getString(R.string.ga_trackingId));
        // Uncaught exceptions are sent as hits, and activities record screen views on their own
        // without explicit calls.
        tracker.enableExceptionReporting(true);
        tracker.enableAutoActivityTracking(true);
    }

    static public GoogleAnalyticsUtils getInstance() {
        if (instance == null) {
            throw new NullPointerException("Instance is null. Call init() before.");
        }
        return instance;
    }

    /**
     * For callers that may run before any init; the context only matters on the very first call.
     */
    static public GoogleAnalyticsUtils getInstance(Context context) {
        init(context);
        return getInstance();
    }

    private Tracker getTracker() {
        return tracker;
    }

    /**
     * The context is ignored; this returns the same tracker as the no-argument form.
     */
    private Tracker getTracker(Context context) {
        return getTracker();
    }

    public static void init(Context context) {
        if (instance == null) {
            instance = new GoogleAnalyticsUtils(context);
        }
    }

    private void sendToTracker(Map<String, String> params) {
        getTracker().send(params);
    }

    /**
     * Any Throwable from the SDK is printed and dropped so that analytics cannot break the
     * activity lifecycle.
     */
    public void reportActivityStart(Activity activity) {
        try {
            GoogleAnalytics.getInstance(activity).reportActivityStart(activity);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void reportActivityStop(Activity activity) {
        try {
            GoogleAnalytics.getInstance(activity).reportActivityStop(activity);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void trackEvent(String category, String action, String label) {
        getTracker().send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build());

    }

    /**
     * An item hit should share its transactionId with the trackPurchaseTransaction hit for the
     * same purchase so the two are joined.
     */
    public void trackPurchaseItem(String transactionId, String name, String sku, String category, double price, long quantity, String currencyCode) {
        sendToTracker(new HitBuilders.ItemBuilder()
                .setTransactionId(transactionId)
                .setName(name)
                .setSku(sku)
                .setCategory(category)
                .setPrice(price)
                .setQuantity(quantity)
                .setCurrencyCode(currencyCode).build());

    }

    public void trackPurchaseTransaction(String transactionId, String affiliation, double revenue, double tax, double shipping, String currencyCode) {
        sendToTracker(new HitBuilders.TransactionBuilder().setTransactionId(transactionId)
                .setAffiliation(affiliation).setRevenue(revenue)
                .setTax(tax).setShipping(shipping)
                .setCurrencyCode(currencyCode).build());

    }

}
