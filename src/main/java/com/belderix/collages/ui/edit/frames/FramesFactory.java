/*
 * Builds frame groups and items from the preinstalled frame resources. getFrameGroups reads
 * order.json for group ids in display order, then each group's config.json for its image folder,
 * free flag, SKU and id, and turns each image file in that folder into a FrameItem. Render paths
 * point into one shared frames folder under the resources folder, named by Utils.md5 of the source
 * path. getFrameItems flattens the groups in order; neither method consults purchases.
 */
package com.belderix.collages.ui.edit.frames;

import android.content.Context;

import com.belderix.collages.managers.preinstall.FileManager;
import com.belderix.collages.managers.preinstall.IoUtils;
import com.belderix.collages.managers.preinstall.model.FrameConfig;
import com.belderix.collages.managers.preinstall.model.Order;
import com.belderix.collages.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FramesFactory {


    /**
     * The big name hashes the path plus "*big", so the two renders of one image get distinct names
     * in the same folder; both depend only on the source path, so a reload yields the same paths
     * and earlier renders are found again.
     */
    private static void addItems(FrameGroup group, String[] images, String folder) {
        for (String image : images) {
            FrameItem frameItem = new FrameItem();
            frameItem.setFilePath(image);
            frameItem.setGroup(group);
            frameItem.setFilePathGenerated(folder + Utils.md5(image));
            frameItem.setFilePathBigGenerated(folder + Utils.md5(image + "*big"));
            group.addFrameItem(frameItem);
        }
    }

    public static List<FrameGroup> getFrameGroups(Context context) {
        List<FrameGroup> list = new ArrayList<>();

        File folder = new FileManager(context).getResourcesFolder();
        folder = new File(folder.getAbsoluteFile() + "/frames");
        // mkdirs creates missing parents; the folder must exist before any render is written into
        // it.
        folder.mkdirs();
        folder.mkdir();
        String folderPath = folder.getAbsolutePath() +"/";

        // Any exception stops the loop, so only the groups built before it are returned, possibly
        // none.
        try {
            String assetsPath = new FileManager(context).getResourcesResultFolder() + "frames/";

            String orderPath = assetsPath + "order.json";
            Order order = IoUtils.getGson(orderPath, Order.class);
            for (Integer id : order.getOrder()) {
                String configPath = assetsPath + id + "/" + "config.json";
                FrameConfig config = IoUtils.getGson(configPath, FrameConfig.class);

                String dir = assetsPath + id + "/" + config.getImagesPath();
                String[] imageFiles = IoUtils.listFiles(dir);
                // Sorts the array in place, which sets the order items appear in the strip.
                IoUtils.sortFilesByNumber(imageFiles);
                FrameGroup group = new FrameGroup();

                group.setFree(isGroupFree(config));
                group.setSku(config.getProductSku());
                group.setId(config.getId());


                addItems(group, imageFiles, folderPath);
                list.add(group);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return list;

    }

    public static List<FrameItem> getFrameItems(Context context) {
        ArrayList<FrameItem> result = new ArrayList<>();
        for (FrameGroup group : getFrameGroups(context)) {
            result.addAll(group.getItems());
        }

        return result;

    }

    private static boolean isGroupFree(FrameConfig config) {
        return config.isFree();
    }
}
