/*
 * Applies server updates one at a time: it asks for the one after the last applied id, downloads
 * its zip into the resources folder and applies it. Each pass rereads that id from settings. So
 * the loop moves past an update only once that update's id has been stored there.
 */
package com.belderix.collages.managers.preinstall;

import android.content.Context;
import android.text.TextUtils;

import com.belderix.collages.api.invokers.ApiListener;
import com.belderix.collages.api.invokers.UpdateInvoker;
import com.belderix.collages.api.model.UpdateData;
import com.belderix.collages.utils.SettingsApp;

import java.io.File;
import java.io.IOException;

import net.lingala.zip4j.exception.ZipException;

/**
 * Fetches and applies, one after another, the resource updates the server has after the last
 * applied one. Blocks, so it runs on the preinstall thread.
 */
public class UpdateManager {

    private Context context;
    /**
     * The listener writes this field and the code reads it right after getUpdates returns. It is
     * cleared first so a reply from an earlier pass is never reused.
     */
    private UpdateData nextUpdate;

    public UpdateManager(Context context) {
        this.context = context;
    }

    public void startUpdate() throws IOException, ZipException {
        UpdateData update = getNextUpdate();
        while (update != null) {
            // The name gives ResourcesApplayer the update id: sync.<id>.zip unpacks to sync.<id>/.
            File zipFile = new FileManager(context).getResourcesFile("sync." + update.getId() + ".zip");
            // A failed download throws out of the loop, and later updates wait for the next call.
            IoUtils.downloadFile(update.getZip(), zipFile.getAbsolutePath());
            new ResourcesApplayer(context).applay(zipFile);
            update = getNextUpdate();
        }
    }

    /**
     * Null when the server has nothing newer or cannot be asked.
     */
    private UpdateData getNextUpdate() {
        int lastId = new SettingsApp(context).getLastResourcesUpdateId();
        nextUpdate = null;
        new UpdateInvoker(context, new ApiListener<UpdateData>() {
            @Override
            public void onDataLoad(UpdateData data, Throwable th) {
                nextUpdate = data;
            }
        }).getUpdates(lastId);
        // Example: with lastId 7, a reply with id 7, or one with an empty zip url, counts as
        // nothing newer and ends the loop.
        if (nextUpdate == null || nextUpdate.getId() <= lastId || TextUtils.isEmpty(nextUpdate.getZip())) {
            return null;
        }
        return nextUpdate;
    }
}
