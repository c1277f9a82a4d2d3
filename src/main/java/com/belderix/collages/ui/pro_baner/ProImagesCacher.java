/*
 * Downloads the configured banner images into a resources folder on one background thread. Each
 * file is named by the MD5 of its URL, so later lookups need only the URL. cacheImages queues a
 * download for each missing image and then a notification task. Because one thread runs the queue
 * in order, the ACTION_IMAGES_LOADING broadcast goes out on the main thread after all queued
 * downloads have finished or failed. isAlImagesCached and getImageCacheUri read the same paths the
 * downloads write, which is how the banner decides whether it can show and where the pager loads
 * from.
 */
package com.belderix.collages.ui.pro_baner;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.belderix.collages.api.model.ConfigData;
import com.belderix.collages.api.model.ProBannerData;
import com.belderix.collages.managers.preinstall.FileManager;
import com.belderix.collages.managers.preinstall.IoUtils;
import com.belderix.collages.utils.ELog;
import com.belderix.collages.utils.SettingsApp;
import com.belderix.collages.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class ProImagesCacher {

    public static final String ACTION_IMAGES_LOADING = "ACTION_IMAGES_LOADING ";

    private Handler handler;
    private Context context;
    private final String pathToResources;
    public static final String TAG = "ProImagesCacher";

    public ProImagesCacher(Context context) {
        this.context = context;
        // The path is resolved once here, which creates the folder on the calling thread.
        pathToResources = getPathToResources();
    }

    /**
     * The thread is created on first use, and every task then runs on it in post order.
     */
    private Handler getHandlerLazy() {
        if (handler == null) {
            HandlerThread handlerThread = new HandlerThread("preload_images");
            handlerThread.start();
            Looper looper = handlerThread.getLooper();
            handler = new Handler(looper);
        }
        return handler;
    }


    private String getPathToImage(String url) {
        String md5 = Utils.md5(url);
        String path = pathToResources + "/" + md5;
        return path;
    }

    private String getPathToImageTemp(String url) {
        String md5 = Utils.md5(url);
        // The temp prefix keeps an in-progress download apart from the final name checked by
        // isFileExist.
        String path = pathToResources + "/temp_" + md5;
        return path;
    }

    private String getPathToResources() {
        FileManager fileManager = new FileManager(context);
        File res = fileManager.getResourcesFile("pro_images");
        res.mkdirs();
        res.mkdir();
        String path = res.getAbsolutePath();

        return path;
    }

    private boolean isFileExist(String url) {
        return new File(getPathToImage(url)).exists();
    }

    /**
     * The check repeats on the worker because the file may have been written after queuing. A URL
     * listed twice in cacheImages gets two tasks, and the second finds the file and skips.
     */
    private void loadImageAsync(final String image) {

        getHandlerLazy().post(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean fileExist = isFileExist(image);
                    if (!fileExist) {
                        loadImageSync(image);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    ELog.e(TAG, "loading Error : " + image);
                }

            }
        });

    }

    private void loadImageSync(String image) throws IOException {
        ELog.e(TAG, "loading start : " + image);

        String imageTempPath = getPathToImageTemp(image);
        String imagePath = getPathToImage(image);
        // A download that throws leaves nothing at the final path, so the image still counts as
        // missing.
        IoUtils.downloadFile(image, imageTempPath);
        IoUtils.copy(imageTempPath, imagePath);
        new File(imageTempPath).delete();

        ELog.e(TAG, "loading finish : " + image);
    }

    private void notifyLoadingAsync() {
        getHandlerLazy().post(new Runnable() {
            @Override
            public void run() {


                // Hops to the main looper so the broadcast goes out from the UI thread.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyLoadingSync();
                    }
                });


            }
        });
    }

    private void notifyLoadingSync() {
        Intent intent = new Intent(ACTION_IMAGES_LOADING);
        context.sendBroadcast(intent);
        ELog.e(TAG, "notifyLoading finish");
    }

    public void cacheImages(List<String> images) {
        if (images != null) {
            for (String image : images) {
                if(image != null) {
                    boolean fileExist = isFileExist(image);
                    if (!fileExist) loadImageAsync(image);
                }
            }
            notifyLoadingAsync();
        }
    }

    public String getImageCacheUri(String image) {
        return "file://" + getPathToImage(image);
    }

    /**
     * A null list gives false and an empty list gives true. Any null entry or missing file gives
     * false.
     */
    public boolean isAlImagesCached(List<String> images) {
        boolean res = false;

        if (images != null) {
            res = true;
            for (String image : images) {

                if (image != null) {
                    boolean fileExist = isFileExist(image);
                    if (!fileExist) {
                        res = false;
                        break;
                    } else {
                        res = true;
                    }
                }else{
                    res = false;
                    break;
                }
            }
        }


        return res;
    }

    /**
     * Returns false when no config or upgrade data is stored.
     */
    public boolean isAlImagesCachedFromPro(){
        boolean res = false;
        ConfigData config = new SettingsApp(context).getConfig();
        if(config != null){
            ProBannerData upgrade = config.getUpgrade();
            if(upgrade != null){
                res = isAlImagesCached(upgrade.getImages());
            }
        }
        return res;
    }
}
