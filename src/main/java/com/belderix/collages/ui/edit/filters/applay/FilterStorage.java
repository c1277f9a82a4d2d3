/*
 * Resolves filter asset names to paths under a "filters" folder inside the resources result
 * folder, creating that folder if it is missing. getFilterFile opens the resolved path as a
 * stream, which the caller has to close.
 */
package com.belderix.collages.ui.edit.filters.applay;

import android.content.Context;

import com.belderix.collages.managers.preinstall.FileManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FilterStorage {
    public static InputStream getFilterFile(String fileName, Context context) throws IOException {
        return new FileInputStream(getFilterFilePath(fileName, context));
    }

    public static String getFilterFilePath(String fileName, Context context) throws IOException {
        String collageResourcesFolder = new FileManager(context).getResourcesResultFolder();
        // No separator is added, so the result folder string must already end with one, as
        // FiltersFactory also assumes.
        File filtersFolder = new File(collageResourcesFolder + "filters");
        filtersFolder.mkdirs();
        filtersFolder.mkdir();
        String filterPath = filtersFolder.getAbsolutePath() + "/";
        // Callers pass the group id, a slash and the asset name, so each group's assets live in
        // its own subfolder.
        String filterFilePath = filterPath + fileName;
        return filterFilePath;
    }
}
