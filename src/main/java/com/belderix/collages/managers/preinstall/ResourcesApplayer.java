/*
 * Applies a resource archive to the result folder beside it. applay sets the folder paths and the
 * id that the helper methods read, unzips through Unzip, then walks the actions in actions.json,
 * copying or removing type/group folders and order files. Afterwards it rebuilds previews, the
 * stickers cache and the SKU list, stores the archive's date and id in SettingsApp, and broadcasts
 * ACTION_RESOURCES_UPDATED. Progress v in 0..1 is reported only after setNotifyNeed(true).
 */
package com.belderix.collages.managers.preinstall;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.belderix.collages.managers.preinstall.model.Action;
import com.belderix.collages.managers.preinstall.model.Actions;
import com.belderix.collages.managers.purchases.PurchaseManager;
import com.belderix.collages.ui.edit.backgrounds.BackgroundGenerator;
import com.belderix.collages.ui.edit.filters.FilterGenerator;
import com.belderix.collages.ui.edit.frames.FrameGenerator;
import com.belderix.collages.ui.edit.stickers.model.StickersFactory;
import com.belderix.collages.utils.SettingsApp;

import java.io.File;
import java.io.IOException;

import net.lingala.zip4j.exception.ZipException;

public class ResourcesApplayer {

    public static final String ACTION_RESOURCES_UPDATED = "com.stiml.collages.preinstall.ResourcesApplayer.ACTION_RESOURCES_UPDATED";

    private boolean isNotifyNeed;
    private Context context;

    private String rootFolder;
    private String resultFolder;
    private String unpackedFolderPath;

    private int id;

    public ResourcesApplayer(Context context) {
        this.context = context;
    }

    /**
     * The order file is copied for every action, then at most one branch matches; any other action
     * string only updates the order file.
     */
    private void applayAction(Action action) throws IOException {
        applayActionOrders(action);
        if ("add".equalsIgnoreCase(action.getAction())) {
            applayActionAdd(action);
        }
        if ("update".equalsIgnoreCase(action.getAction())) {
            applayActionUpdate(action);
        }
        if ("delete".equalsIgnoreCase(action.getAction())) {
            applayActionDelete(action);
        }
    }

    /**
     * Both paths end in type/group_id, so the archive's group folder lands at the same relative
     * place in the result.
     */
    private void applayActionAdd(Action action) throws IOException {
        String toPath = resultFolder + action.getType() + "/" + action.getGroup_id();
        String fromPath = unpackedFolderPath + action.getType() + "/" + action.getGroup_id();
        IoUtils.copyDirectory(new File(fromPath), new File(toPath));
    }

    private void applayActionDelete(Action action) {
        String resultFile = resultFolder + action.getType() + "/" + action.getGroup_id();
        IoUtils.removeDir(new File(resultFile));
    }

    /**
     * The result order.json is replaced only when the archive carries one for this type; parent
     * folders are created in case the type folder is new.
     */
    private void applayActionOrders(Action action) throws IOException {
        String orderResultPath = resultFolder + action.getType() + "/order.json";
        String orderUnpackPath = unpackedFolderPath + action.getType() + "/order.json";

        File orderResult = new File(orderResultPath);
        if (new File(orderUnpackPath).exists()) {
            orderResult.delete();
            orderResult.getParentFile().mkdirs();
            orderResult.getParentFile().mkdir();
            IoUtils.copy(orderUnpackPath, orderResultPath);
        }
    }

    /**
     * Deleting first keeps files the new group no longer holds from surviving in the result.
     */
    private void applayActionUpdate(Action action) throws IOException {
        applayActionDelete(action);
        applayActionAdd(action);
    }

    /**
     * Actions move v from 0.5 toward 0.75: with 4 actions, v is 0.5, 0.5625, 0.625 and 0.6875; an
     * empty list skips the division.
     */
    private void applayUnpackFolder(File folder) throws IOException {
        unpackedFolderPath = folder.getAbsolutePath() + "/";
        Actions actions = readActions();
        int i = 0;
        int actionsSize = actions.getActions().size();
        for (Action action : actions.getActions()) {
            applayAction(action);
            this.notifyProgress(0.50f + .25f * i / actionsSize);
            i++;
        }

        Log.e("PreinstallManager", "applay actions finish");
        this.notifyProgress(0.75f);
        new BackgroundGenerator(context).generatePreviewAsynch();

        Log.e("PreinstallManager", "applay bg finish");
        this.notifyProgress(0.85f);
        FrameGenerator frameGenerator = new FrameGenerator(context);
        frameGenerator.generatePreviewAsynch(new FrameGenerator.VisitorSmall());
        frameGenerator.generatePreviewAsynch(new FrameGenerator.VisitorBig());

        Log.e("PreinstallManager", "applay Frame finish");
        this.notifyProgress(0.95f);
        new FilterGenerator(context).generatePreviewAsynch();

        Log.e("PreinstallManager", "applay filters finish");

        StickersFactory stickersFactory = new StickersFactory(context);
        stickersFactory.updateStickersCache();

        Log.e("PreinstallManager", "applay sticksers cache");

        new PurchaseManager(context).updateAllSkusList();

        saveResult(actions.getDate());
        Log.e("PreinstallManager", "save result");
        this.notifyProgress(1.0f);

    }

    /**
     * Maps v onto the last two thirds of the overall bar: v = 0.5 gives about 0.667, v = 1 gives
     * 1.
     */
    private void notifyProgress(float v) {
        if (isNotifyNeed) {
            float progressAll = 0.33333334f + 2f * v / 3f;
            PreinstallManager.notifyProgress(progressAll, context);
        }
    }

    private Actions readActions() throws IOException {
        return IoUtils.getGson(unpackedFolderPath + "actions.json", Actions.class);
    }

    /**
     * Id 0 is the name PreinstallManager gives the archive built from assets, so only that archive
     * marks the preinstall as done.
     */
    private void saveResult(long date) {
        new SettingsApp(context).setLastResourcesUpdateDate(date);
        new SettingsApp(context).setLastResourcesUpdateId(id);
        if (id == 0) {
            new SettingsApp(context).setPreinstallSuccess(true);
        }

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(ACTION_RESOURCES_UPDATED);
                context.sendBroadcast(intent);
            }
        });
    }

    public void applay(File zipFile) throws ZipException, IOException {
        Log.e("PreinstallManager", "applayer start");
        notifyProgress(0.0f);
        // For an archive in the resources folder this is the folder
        // FileManager.getResourcesFile("result") checks.
        rootFolder = zipFile.getParent() + "/";
        resultFolder = rootFolder + "result/";
        new File(resultFolder).mkdirs();

        Log.e("PreinstallManager", "applayer start unzip");
        notifyProgress(0.0f);
        id = FileManager.getIdByFileName(zipFile);
        // Extraction goes into the archive's own folder and must produce a folder named sync.<id>,
        // looked up next.
        new Unzip(context, isNotifyNeed).unzip(zipFile);
        notifyProgress(0.5f);

        String folderForSync = "sync." + id;
        File unpackFolder = new File(rootFolder, folderForSync);

        Log.e("PreinstallManager", "applayer start applay");
        applayUnpackFolder(unpackFolder);

        // The archive and its unpacked copy are removed only after every step succeeded; an
        // exception above leaves both on disk.
        zipFile.delete();
        IoUtils.removeDir(unpackFolder);
        notifyProgress(1);
    }

    public void setNotifyNeed(boolean isNotifyNeed) {
        this.isNotifyNeed = isNotifyNeed;
    }

}
