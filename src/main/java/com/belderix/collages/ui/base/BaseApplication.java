/*
 * Sets up process-wide services when the app starts, then hands them out to the rest of the app.
 * onCreate stores the instance in a static field, then initializes analytics and the Facebook SDK,
 * touches purchase and settings storage, turns on crash reporting and configures the shared
 * ImageLoader. Other code reaches the application through getInstance and uses its getters, which
 * build their helpers on first call and keep them afterwards. A static map is also shared by all
 * callers.
 */
package com.belderix.collages.ui.base;

import android.app.Application;
import android.content.Context;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.belderix.collages.R;
import com.belderix.collages.api.errors.CustomUncaughtExceptionHandler;
import com.belderix.collages.managers.preinstall.PreinstallManagerAsynch;
import com.belderix.collages.managers.purchases.PurchaseStorage;
import com.belderix.collages.ui.edit.stickers.SvgHash;
import com.belderix.collages.ui.pro_baner.ProImagesCacher;
import com.belderix.collages.utils.GoogleAnalyticsUtils;
import com.belderix.collages.utils.MemoryCacheCustom;
import com.belderix.collages.utils.SettingsApp;
import com.belderix.collages.utils.ThumbsImageDecoder;
import com.belderix.collages.utils.view.ActivitiesListener;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.L;

import java.util.HashMap;
import java.util.Map;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

/**
 * Crash reports go through ACRA with a 30000 ms socket timeout; initAcra is what actually turns
 * the reporter on.
 */
@ReportsCrashes(formUri = "http://crash-reports.example/send", socketTimeout = 30000)
public class BaseApplication extends Application {
    /**
     * Every caller gets the same mutable map, so entries put by one screen stay visible to all
     * others for the life of the process.
     */
    private static final Map<String, Object> globalStorage = new HashMap<>();
    /**
     * Assigned at the start of onCreate; null before that point.
     */
    private static BaseApplication instance;

    public static final Map<String, Object> getGlobalStorage() {
        return globalStorage;
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    private ActivitiesListener activitiesListener;
    private PreinstallManagerAsynch preinstallManagerAsynch;
    private ProImagesCacher proImagesCacher;

    /**
     * ACRA.init must run first, because the error reporter it sets up is what receives the custom
     * fields below.
     */
    private void initAcra() {
        ACRA.init(this);
        ACRA.getErrorReporter().putCustomData("APP_UID", new SettingsApp(this).getDeviceId());
        ACRA.getErrorReporter().putCustomData("REAL_PACKAGE_NAME", "com.belderix.collages");
        CustomUncaughtExceptionHandler.init(this);
    }

    private void initImageLoader(Context context) {
        // Defaults for every display call: the launcher icon while loading, for an empty URI and
        // on failure; memory and disk caching; power-of-two downsampling that honours EXIF
        // orientation.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_launcher).showImageForEmptyUri(R.drawable.ic_launcher)
                .showImageOnFail(R.drawable.ic_launcher).resetViewBeforeLoading(true).cacheInMemory(true)
                .cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).considerExifParams(true).build();
        // One decode thread below normal priority, newest request served first (LIFO), a 50 MB
        // disk cache with MD5-hashed file names, and a 16 MB memory cache that keeps one size per
        // image.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPriority(Thread.NORM_PRIORITY - 2).threadPoolSize(1)
                .imageDecoder(new ThumbsImageDecoder(this, true)).memoryCache(new MemoryCacheCustom(0, this))
                .denyCacheImageMultipleSizesInMemory().diskCacheFileNameGenerator(new Md5FileNameGenerator()).diskCacheSize(50 * 1024 * 1024)
                .memoryCacheSize(16 * 1024 * 1024).tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs()
                .defaultDisplayImageOptions(defaultOptions).build();
        ImageLoader.getInstance().init(config);
        L.writeDebugLogs(true);
    }

    /**
     * Created on first call and reused afterwards; the two getters below follow the same lazy
     * pattern.
     */
    public ActivitiesListener getActivitiesListener() {
        if (this.activitiesListener == null) {
            this.activitiesListener = new ActivitiesListener();
        }
        return this.activitiesListener;
    }

    public PreinstallManagerAsynch getPreinstallManagerAsynch() {
        if (this.preinstallManagerAsynch == null) {
            this.preinstallManagerAsynch = new PreinstallManagerAsynch(this);
        }
        return this.preinstallManagerAsynch;
    }

    public ProImagesCacher getProImagesCacher() {
        if (this.proImagesCacher == null) {
            this.proImagesCacher = new ProImagesCacher(this);
        }
        return this.proImagesCacher;
    }

    @Override
    public void onCreate() {
        try {
            // Forces the AsyncTask class to load and initialize on the thread running onCreate;
            // any failure is ignored.
            Class.forName("android.os.AsyncTask");
        } catch (Throwable e) {
        }
        // Set before the remaining setup so that code it triggers can already reach getInstance.
        instance = this;

        GoogleAnalyticsUtils.init(this);
        super.onCreate();
        // Facebook setup failures are printed and swallowed so that startup continues.
        try {
            FacebookSdk.sdkInitialize(getApplicationContext());
            AppEventsLogger.activateApp(this);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Called only for its side effects; the returned purchases are not kept, and the same
        // holds for the first-start-time read and the SvgHash lookup below.
        new PurchaseStorage(this).getAllPurchases();
        initAcra();
        initImageLoader(this);
        new SettingsApp(this).getFirtstStartTime();
        SvgHash.getInstance();
    }
}
