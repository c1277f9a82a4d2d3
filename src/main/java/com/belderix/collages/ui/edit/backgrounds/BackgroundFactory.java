/*
 * Builds background groups from files on disk. An order file lists group ids, and each id has a
 * config and an image folder; each image becomes a BackgroundItem linked to its group. Preview
 * paths point into a separate generated folder, named by the MD5 of each source path.
 * getBackgroundItems flattens the groups into one list, keeping their order.
 */
package com.belderix.collages.ui.edit.backgrounds;

import android.content.Context;

import com.belderix.collages.managers.preinstall.FileManager;
import com.belderix.collages.managers.preinstall.IoUtils;
import com.belderix.collages.managers.preinstall.model.BackgroundConfig;
import com.belderix.collages.managers.preinstall.model.Order;
import com.belderix.collages.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BackgroundFactory {
    public static List<BackgroundGroup> getBackground(Context context) {
        List<BackgroundGroup> bgs = new ArrayList<>();

        FileManager fileManager = new FileManager(context);
        File resources = fileManager.getResourcesFolder();
        // Generated previews go under the resources folder, while source files are read from the
        // resources result folder below.
        File backgroundsFolder = new File(resources.getAbsoluteFile() + "/backgrounds");
        backgroundsFolder.mkdirs();
        backgroundsFolder.mkdir();
        String backgroundsGenerated = backgroundsFolder.getAbsolutePath() + "/";

        try {
            String resourcesFolder = new FileManager(context).getResourcesResultFolder() + "backgrounds/";
            Order order = IoUtils.getGson(resourcesFolder + "order.json", Order.class);
            // Groups follow the order file. For id 5, the config is read from
            // backgrounds/5/config.json.
            for (int bgId : order.getOrder()) {
                BackgroundConfig config = IoUtils.getGson(resourcesFolder + bgId + "/config.json", BackgroundConfig.class);
                BackgroundGroup bg = new BackgroundGroup();
                bg.setFree(isGroupFree(config));
                bg.setSku(config.getProductSku());
                bg.setId(config.getId());
                bg.setRepeatCount(config.getCountRowsCols());
                String[] paths = IoUtils.listFiles(resourcesFolder + bgId + '/' + config.getImagesPath());
                // Paths are sorted by the number in each file name before items are created, so
                // item order follows it.
                IoUtils.sortFilesByNumber(paths);
                for (String path : paths) {
                    BackgroundItem bgItem = new BackgroundItem();
                    bgItem.setFilePath(path);
                    // The preview name comes from the full source path, so two items share a
                    // generated file only when their source paths are equal.
                    bgItem.setFilePathGenerated(backgroundsGenerated + Utils.md5(path));
                    bgItem.setGroup(bg);
                    bg.addBackgroundItem(bgItem);
                }
                bgs.add(bg);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return bgs;
    }

    public static List<BackgroundItem> getBackgroundItems(Context context) {
        List<BackgroundItem> items = new ArrayList<>();
        for (BackgroundGroup gr : getBackground(context)) {
            items.addAll(gr.getItems());
        }
        return items;
    }

    protected static boolean isGroupFree(BackgroundConfig config) {
        return config.isFree();
    }
}
