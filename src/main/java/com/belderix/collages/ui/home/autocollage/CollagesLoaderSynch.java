/*
 * Loads collage panel definitions, preferring files in the downloaded resources folder and falling
 * back to JSON bundled in app assets when that yields nothing. Both sources read an order file
 * listing category numbers. Each category's config is then parsed into a CollagesPanel, and every
 * non-empty SVG mask name is turned into a path under that category's folder.
 */
package com.belderix.collages.ui.home.autocollage;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.belderix.collages.api.errors.HandledException;
import com.belderix.collages.managers.preinstall.FileManager;
import com.belderix.collages.managers.preinstall.IoUtils;
import com.belderix.collages.managers.preinstall.model.Order;
import com.belderix.collages.model.Areas;
import com.belderix.collages.model.CollagesPanel;
import com.belderix.collages.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CollagesLoaderSynch {

    public static List<CollagesPanel> loadCollages(Context context) throws IOException {
        List<CollagesPanel> panels = loadCollagesFromFolder(context);
        // The fallback covers both a null result (order missing or empty) and an empty list (every
        // category failed, or an early failure was swallowed).
        if (panels == null || panels.size() <= 0) {
            panels = loadCollagesFromResources(context);
        }

        return panels;
    }

    private static List<CollagesPanel> loadCollagesFromFolder(Context context) throws IOException {
        List<CollagesPanel> panels = new ArrayList<>();

        try {
            FileManager fileManager = new FileManager(context);
            // Expected layout is order.json here, plus one config.json inside a subfolder named
            // after each listed number.
            String resourcesResultFolder = fileManager.getResourcesResultFolder() + "collages/";

            Order order = IoUtils.getGson(resourcesResultFolder + "order.json", Order.class);
            // Returning null for a missing order, a missing array or a zero-length array sends
            // loadCollages to the assets.
            if (order == null) {
                return null;
            }

            if (order.getOrder() == null) {
                return null;
            }
            if (order.getOrder().length == 0) {
                return null;
            }

            for (int category : order.getOrder()) {

                try {
                    String stringFromFile = IoUtils.getStringFromFile(resourcesResultFolder + category + "/config.json");
                    CollagesPanel p = new Gson().fromJson(stringFromFile, CollagesPanel.class);
                    for (Areas areas : p.getCollages()) {
                        for (Areas.Area area : areas.getAreas()) {
                            // For example, category 3 with mask "m.svg" becomes the folder path
                            // followed by "3/m.svg".
                            if (!TextUtils.isEmpty(area.getSvgMask())) {
                                area.setSvgMask(resourcesResultFolder + category + "/" + area.getSvgMask());
                            }
                        }
                    }
                    panels.add(p);
                } catch (Throwable e) {
                    e.printStackTrace();
                    HandledException.logHandled("AutoCollage - collages not received.", null, e);
                }
            }
        } catch (Throwable e) {
        }
        // Reached after the loop, or after any failure outside the per-category try (such as
        // reading the order file), in which case the list holds whatever was parsed before it.
        return panels;
    }

    private static List<CollagesPanel> loadCollagesFromResources(Context context) throws IOException {
        List<CollagesPanel> panels = new ArrayList<>();
        FileManager fileManager = new FileManager(context);
        String resourcesResultFolder = fileManager.getResourcesResultFolder() + "collages/";

        // Unlike the folder path, a missing or unparseable order asset is not caught here and
        // reaches the caller.
        Order order = new Gson().fromJson(Utils.readAsset("resources/collages/order.json", context), Order.class);
        for (int category : order.getOrder()) {
            // This read sits outside the try, so its failure also propagates instead of skipping
            // the category.
            String stringFromFile = Utils.readAsset("resources/collages/" + category + "/config.json", context);
            try {
                CollagesPanel p = new Gson().fromJson(stringFromFile, CollagesPanel.class);
                for (Areas areas : p.getCollages()) {
                    for (Areas.Area area : areas.getAreas()) {
                        if (!TextUtils.isEmpty(area.getSvgMask())) {
                            area.setSvgMask(resourcesResultFolder + category + "/" + area.getSvgMask());
                        }
                    }
                }
                panels.add(p);
            } catch (Throwable e) {
                e.printStackTrace();
                HandledException.logHandled("AutoCollage - collages not received.", null, e);
            }
        }

        return panels;
    }
}
