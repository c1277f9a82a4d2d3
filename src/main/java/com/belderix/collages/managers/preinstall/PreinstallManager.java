/*
 * Installs or updates the bundled resources and reports progress as broadcasts. When no earlier
 * install is recorded, the asset files under "preinstal" are joined into sync.0.zip in the
 * resources folder and handed to ResourcesApplayer, which unpacks and applies it; the public entry
 * then calls itself again to run UpdateManager. Progress is a float broadcast from the main
 * looper: this class covers 0.01 to about 0.33, ResourcesApplayer and Unzip cover the rest.
 */
package com.belderix.collages.managers.preinstall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.belderix.collages.managers.purchases.PurchaseManager;
import com.belderix.collages.utils.SettingsApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import net.lingala.zip4j.exception.ZipException;

public class PreinstallManager {
	
	private Context context;
	
	/**
	 * Subclasses receive each progress value on the main thread; register and unregister must be
	 * paired on the same context.
	 */
	public abstract static class PreinstallListener extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			float progress = intent.getExtras().getFloat("KEY_PROGRESS");
			onProgress(progress);
		}

		public abstract void onProgress(float progress);

		public void register(Context context) {
			context.registerReceiver(this, new IntentFilter("com.stiml.collages.preinstall.PreinstallManager.EVENT_PROGRESS"));
		}
		
		public void unregister(Context context) {
			context.unregisterReceiver(this);
		}
		
	}

	public PreinstallManager(Context context) {
		this.context = context;
	}

	/**
	 * Files are copied in name order into one output stream, so the sorted asset parts are joined
	 * byte for byte into one archive; an empty folder returns null. Progress after file i of n is
	 * 0.01 + 0.3233·i/n: with 3 files it reports 0.01, about 0.118 and about 0.226, and the caller
	 * then reports 0.3333.
	 */
	private File createPreinstallZipFileFromAssets() throws IOException {
		File newFile = new FileManager(context).getResourcesFile("sync.0.zip");
		if (newFile == null) 
			return null;
		
		if (newFile.exists()) {
			newFile.delete();
		}
		
		String files[] = context.getAssets().list("preinstal");
		Arrays.sort(files);
		int filesCount = files.length;
		
		if (filesCount <= 0) {
			newFile = null;
		} else {
			newFile.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(newFile.getAbsolutePath());
			try {
				int i = 0;
				for (String file : files) {
					InputStream inputStream = context.getAssets().open("preinstal/" + file);
					try {
						byte[] buffer = new byte[1024];
						int length;
						while ((length = inputStream.read(buffer)) != -1) {
							out.write(buffer, 0, length);
						}
						out.flush();
					} finally {
						inputStream.close();
					}
					
					float progressAll = 0.01f + 0.32333335f * i / filesCount;
					notifyProgress(progressAll, context);
					i++;
				}
			} finally {
				out.close();
			}
		}
		
		return newFile;
	}

	/**
	 * Posting to the main looper lets any thread report progress; the broadcast goes out later, in
	 * posting order.
	 */
	public static void notifyProgress(final float progress, final Context context) {
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent("com.stiml.collages.preinstall.PreinstallManager.EVENT_PROGRESS");
				intent.putExtra("KEY_PROGRESS", progress);
				context.sendBroadcast(intent);
			}
		});
	}

	private void onUpdateFinishSucess() {
		new PurchaseManager(context).updateProRelated();
	}
	
	private void startPreinstalForce() throws IOException, ZipException {
		notifyProgress(0.01f, context);

		File preinstalZipFile = createPreinstallZipFileFromAssets();
		notifyProgress(0.33333334f, context);

		ResourcesApplayer applayer = new ResourcesApplayer(context);
		applayer.setNotifyNeed(true);
		applayer.applay(preinstalZipFile);
	}
	
	/**
	 * Both stored values must be non-negative and the resources/result folder must exist;
	 * ResourcesApplayer writes these after applying an archive.
	 */
	public boolean isPresinstalExist() {
		int lastResourcesUpdateId = new SettingsApp(context).getLastResourcesUpdateId();
		long lastResourcesUpdateDate = new SettingsApp(context).getLastResourcesUpdateDate();
		return lastResourcesUpdateId >= 0 && lastResourcesUpdateDate >= 0
				&& new FileManager(context).getResourcesFile("result").exists();
	}
	
	/**
	 * Runs on the caller's thread. After a forced preinstall it calls itself, so the update branch
	 * runs once the check above holds.
	 */
	public void startPreinstall() throws IOException, ZipException {
		Log.e("PreinstallManager", "startPreinstall");
		if (isPresinstalExist()) {
			Log.e("PreinstallManager", "updateManage");
			new UpdateManager(context).startUpdate();
			Log.e("PreinstallManager", "updateManage finish");
			onUpdateFinishSucess();
		} else {
			Log.e("PreinstallManager", "startPreinstalForce");
			startPreinstalForce();
			Log.e("PreinstallManager", "startPreinstalForce finish");
			startPreinstall();
		}
	}
	
}
