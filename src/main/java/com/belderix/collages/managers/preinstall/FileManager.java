/*
 * Maps resource keys to paths under a "resources" cache folder obtained from StorageUtils,
 * creating that folder on every lookup, and parses the numeric id out of archive names such as
 * sync.0.zip.
 */
package com.belderix.collages.managers.preinstall;

import android.content.Context;

import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class FileManager {
	
	private static final String RESOURCES_FOLDER_NAME = "resources";
	
	private Context context;

	public FileManager(Context context) {
		this.context = context;
	}
	
	/**
	 * Strips ".zip", then everything through the last dot: "sync.0.zip" becomes "sync.0", then
	 * "0", giving 0; a non-numeric remainder throws NumberFormatException.
	 */
	public static int getIdByFileName(File file) {
		return Integer.parseInt(file.getName().replaceAll("\\.zip", "").replaceAll(".*\\.", ""));
	}
	
	public File getResourcesFile(String key) {
		File resourcesFolder = getResourcesFolder();
		return new File(resourcesFolder.getAbsolutePath() + "/" + key);
	}
	
	public File getResourcesFolder() {
		File resourcesFolder = StorageUtils.getOwnCacheDirectory(context, RESOURCES_FOLDER_NAME, true);
		resourcesFolder.mkdirs();
		resourcesFolder.mkdir();
		return resourcesFolder;
	}
	
	public String getResourcesResultFolder() {
		return getResourcesFolder().getAbsolutePath() + "/result/";
	}

}
