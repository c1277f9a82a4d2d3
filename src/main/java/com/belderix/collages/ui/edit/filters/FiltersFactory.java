/*
 * Builds the filter catalogue as a list of groups. A fixed "original" group with one effect-less
 * filter comes first, followed by groups read from order.json and each group's config.json under
 * the resources result folder. Every group and filter gets a generated preview path in a "filters"
 * folder under the resources folder, named by the MD5 of its group id and filter name. The
 * exception handler sits around the whole loop, so a failure stops reading at that group but keeps
 * the groups already built. getFilterItems flattens the groups into one list in the same order.
 */
package com.belderix.collages.ui.edit.filters;

import android.content.Context;

import com.belderix.collages.R;
import com.belderix.collages.managers.preinstall.FileManager;
import com.belderix.collages.managers.preinstall.IoUtils;
import com.belderix.collages.managers.preinstall.model.FilterConfig;
import com.belderix.collages.managers.preinstall.model.Order;
import com.belderix.collages.ui.edit.filters.applay.model.Filter;
import com.belderix.collages.ui.edit.filters.applay.model.FilterGroup;
import com.belderix.collages.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FiltersFactory {
    public static List<FilterGroup> getFilterGroups(Context context) throws IOException {
        List<FilterGroup> resultFilterGroups = new ArrayList<>();

        File filtersTmpFile = new FileManager(context).getResourcesFolder();
        File filtersTmpFolderFile = new File(filtersTmpFile.getAbsoluteFile() + "/filters");
        // mkdirs also creates missing parents. Neither result is checked, so a failure only shows
        // up later when a preview file is written.
        filtersTmpFolderFile.mkdirs();
        filtersTmpFolderFile.mkdir();
        String filtersTmpFolder = filtersTmpFolderFile.getAbsolutePath() + "/";

        FilterGroup originalsGroup = new FilterGroup();
        originalsGroup.setId(0);
        Filter originalFilter = new Filter();
        originalFilter.setEffects(null);
        originalFilter.setGroup(originalsGroup);
        originalFilter.setName(context.getString(R.string.edit_filters_original_filter_name));
        originalFilter.setFilePathGenerated(filtersTmpFolder + Utils.md5(originalsGroup.getId() + originalFilter.getName()));
        // Group preview path hashes only the id, here "0".
        originalsGroup.setFilePathGenerated(filtersTmpFolder + Utils.md5(originalsGroup.getId() + ""));
        originalsGroup.getFilters().add(originalFilter);
        resultFilterGroups.add(originalsGroup);

        // Any failure, including a missing order.json, is caught, so the result always contains at
        // least the original group.
        try {
            String collageResourcesFolder = new FileManager(context).getResourcesResultFolder();
            String filterPath = collageResourcesFolder + "filters/";

            Order order = IoUtils.getGson(filterPath + "order.json", Order.class);
            // Each number in the order is both the group's folder name and its id, and groups are
            // added in this order.
            for (int index : order.getOrder()) {
                String spath = filterPath + index + "/";

                FilterConfig filterConfig = IoUtils.getGson(spath + "config.json", FilterConfig.class);
                // Runs on every pass, so the original group ends up with the last listed group's
                // cover. If no groups are listed, its cover is never set here.
                originalsGroup.setCoverUrl(spath + "media/cover.jpg");
                FilterGroup filterGroup = new FilterGroup();
                filterGroup.setProductSku(filterConfig.getProductSku());
                filterGroup.setFree(isGroupFree(filterConfig));
                filterGroup.setId(index);
                filterGroup.setCoverUrl(spath + "media/cover.jpg");
                String groupName = filterGroup.getId() + "";
                filterGroup.setFilePathGenerated(filtersTmpFolder + Utils.md5(groupName));
                for (Filter filter : filterConfig.getFilters()) {
                    filter.setGroup(filterGroup);
                    // The path key is the index followed by the filter name, so two filters with
                    // the same name in one group share a preview file.
                    filter.setFilePathGenerated(filtersTmpFolder + Utils.md5("" + index + filter.getName()));
                    filterGroup.getFilters().add(filter);
                }
                resultFilterGroups.add(filterGroup);
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return resultFilterGroups;
    }

    /**
     * Takes the flag straight from config; FiltersFactoryImpl later overwrites it from purchase
     * state.
     */
    private static boolean isGroupFree(FilterConfig filterConfig) {
        return filterConfig.isFree();
    }


    /**
     * Flattens the groups in order, so the original filter is always first and each group's
     * filters stay together.
     */
    public static List<Filter> getFilterItems(Context context) throws IOException {
        List<Filter> result = new ArrayList<>();
        List<FilterGroup> filterGroups = getFilterGroups(context);
        for (FilterGroup group : filterGroups) {
            result.addAll(group.getFilters());
        }
        return result;
    }
}
