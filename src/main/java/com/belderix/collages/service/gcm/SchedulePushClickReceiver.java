/*
 * Handles taps on push notifications by reading the int pushType that PushHandler puts on the tap
 * Intent. Depending on the type it opens the home screen, the home screen plus the pro banner, or,
 * for sales, starts the sale window first. PushHandler also calls startSaleImmediate, which resets
 * the stored sale start time only when there is no upgrade config or the last sale has run out.
 */
package com.belderix.collages.service.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.belderix.collages.api.model.ConfigData;
import com.belderix.collages.api.model.ProBannerData;
import com.belderix.collages.ui.base.BaseApplication;
import com.belderix.collages.ui.home.HomeActivityImpl;
import com.belderix.collages.ui.pro_baner.ProBanerActivity;
import com.belderix.collages.utils.SettingsApp;

public class SchedulePushClickReceiver extends BroadcastReceiver {

    private static final String TAG = "SchedulePushClick";

    public static final int TYPE_CLEAR = -1;
    public static final int TYPE_START_APP = 0;
    public static final int TYPE_SHOW_BANNER = 1;
    public static final int TYPE_START_SALE = 2;

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing Intent or missing extras falls back to opening the home screen.
        int pushType = TYPE_START_APP;
        if (intent != null && intent.getExtras() != null) {
            pushType = intent.getExtras().getInt("pushType", TYPE_START_APP);
        }
        Log.i(TAG, "onReceive pushType=" + pushType);
        Intent startIntent = new Intent(BaseApplication.getInstance(), HomeActivityImpl.class);
        startIntent.setAction(Intent.ACTION_MAIN);
        startIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // NEW_TASK is required because the start comes from the application context rather than an
        // Activity; REORDER_TO_FRONT brings an existing home screen forward.
        startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // Clear and any unknown type open nothing.
        if (pushType == TYPE_CLEAR) {
            // nothing to open
        } else if (pushType == TYPE_START_APP) {
            BaseApplication.getInstance().startActivity(startIntent);
        } else if (pushType == TYPE_SHOW_BANNER) {
            BaseApplication.getInstance().startActivity(startIntent);
            ProBanerActivity.showFromPush(BaseApplication.getInstance());
        } else if (pushType == TYPE_START_SALE) {
            // Sets the sale time before the banner opens.
            startSaleImmediate(context);
            BaseApplication.getInstance().startActivity(startIntent);
            ProBanerActivity.showFromPush(BaseApplication.getInstance());
        }
    }

    public static void startSaleImmediate(Context context) {
        SettingsApp settings = new SettingsApp(context);
        long t = settings.getSaleStartTime();
        ConfigData configData = settings.getConfig();
        if (configData == null) {
            settings.setSaleStartTime(System.currentTimeMillis());
        } else {
            ProBannerData proData = configData.getUpgrade();
            if (proData == null) {
                settings.setSaleStartTime(System.currentTimeMillis());
            } else {
                // Multiplies the sale duration by 1000 and adds it to the millisecond start time.
                // With start 1,000,000 and duration 3600 the sale ends at 4,600,000, so a call at
                // 5,000,000 restarts it and a call at 4,000,000 leaves the running sale alone.
                long expiredTime = t + proData.getSaleDuration() * 1000;
                if (expiredTime < System.currentTimeMillis()) {
                    settings.setSaleStartTime(System.currentTimeMillis());
                }
            }
        }
    }
}
