/*
 * Builds the list of collage panels from the preinstalled resources folder. It reads
 * collages/order.json for an array of folder numbers, then parses each numbered folder's
 * config.json with Gson into a panel, in the order the array gives.
 */
package com.belderix.collages.ui.home;

import android.content.Context;

import com.google.gson.Gson;
import com.belderix.collages.managers.preinstall.FileManager;
import com.belderix.collages.managers.preinstall.IoUtils;
import com.belderix.collages.managers.preinstall.model.Order;
import com.belderix.collages.model.CollagesPanel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CollagesFactory {
    public static List<CollagesPanel> getCollageGroups(Context context) throws IOException {
        List<CollagesPanel> collagePanelList = new ArrayList<CollagesPanel>();

        try {
            FileManager fileManager = new FileManager(context);

            String pathCollages = fileManager.getResourcesResultFolder() + "collages/";
            Order order = IoUtils.getGson(pathCollages + "order.json", Order.class);
            // A missing file, a missing array or an empty array returns the empty list, so every
            // return hands back a non-null list.
            if ( order == null || order.getOrder() == null || order.getOrder().length == 0) {
                return collagePanelList;
            }
            int collagesOrder[] = order.getOrder();

            for (int i : collagesOrder) {
                String collagesJson = IoUtils.getStringFromFile(pathCollages + i + "/config.json");
                // A config that fails to parse is printed and skipped, and the loop goes on. For
                // example, order [3, 1, 7] with folder 1 unparsable gives panels 3 and 7.
                try {
                    Gson gson = new Gson();
                    CollagesPanel collagePanel = gson.fromJson(collagesJson, CollagesPanel.class);
                    collagePanelList.add(collagePanel);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        } catch (Throwable e1){
        }
        return collagePanelList;
    }
}
