/*
 * Extracts zip archives with zip4j, setting a password only when the archive is encrypted. The
 * default password comes from the archive's id through Utils.md5, and output defaults to the
 * archive's own folder. With notification on, an inner Runnable polls the archive's
 * ProgressMonitor and maps extraction onto the first half of the applier's progress range.
 */
package com.belderix.collages.managers.preinstall;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.belderix.collages.utils.Utils;

import java.io.File;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.progress.ProgressMonitor;

public class Unzip {
	
	private boolean isNotifyNeed;
	private Context context;

	/**
	 * Leaves notification off unless setNotifyNeed is called.
	 */
	public Unzip(Context context) {
		this.context = context;
	}
	
	public Unzip(Context context, boolean isNotifyNeed) {
		this.context = context;
		this.isNotifyNeed = isNotifyNeed;
	}
	
	private String passwordByFileName(File zip) {
		int id = FileManager.getIdByFileName(zip);
		return Utils.md5("sync" + id + "ZIP_PASSWORD_SALT");
	}
	
	public void setNotifyNeed(boolean isNotifyNeed) {
		this.isNotifyNeed = isNotifyNeed;
	}

	public void unzip(File zipFile) throws ZipException {
		String password = passwordByFileName(zipFile);
		unzip(zipFile, password);
	}

	public void unzip(File zipFile, String password) throws ZipException {
		String outPath = zipFile.getParent();
		unzip(zipFile, outPath, password);
	}

	public void unzip(File zipFile, String outPath, String password) throws ZipException {
		ZipFile archive = new ZipFile(zipFile);
		if (archive.isEncrypted()) {
			archive.setPassword(password);
		}
		
		// Created even without notification so the finally block can always mark it finished.
		Notifier notifier = new Notifier(archive.getProgressMonitor());
		if (isNotifyNeed) {
			// The first poll runs on the calling thread. Later polls repeat every 100 ms on the
			// main looper while extractAll blocks this thread, and stop once it returns or throws.
			notifier.run();
		}
		
		try {
			archive.extractAll(outPath);
		} finally {
			// Set in finally so polling ends even when extractAll throws; volatile because the
			// main thread reads it.
			notifier.isFinished = true;
		}
	}
	
	private class Notifier implements Runnable {
		
		private Handler handler = new Handler(Looper.getMainLooper());
		private ProgressMonitor progressMonitor;
		private volatile boolean isFinished;

		public Notifier(ProgressMonitor progressMonitor) {
			this.progressMonitor =  progressMonitor;
		}
		
		@Override
		public void run() {
			// The monitor's total and state go back to zero when extraction ends or fails, so only
			// the end of extractAll stops polling for sure.
			if (isFinished) {
				return;
			}
			// Reposting before the checks keeps polling alive while the total is still 0.
			handler.postDelayed(this, 100);
			
			if (progressMonitor != null) {
				long total = progressMonitor.getTotalWork();
				long finish = progressMonitor.getWorkCompleted();
				int currentState = progressMonitor.getState();
				progressMonitor.getResult();
				
				if (total == 0) {
					 return;
				}
				
				if (currentState == ProgressMonitor.STATE_READY) {
					handler.removeCallbacks(this);
				} else {
					if (finish >= total) {
						handler.removeCallbacks(this);
					} else {
						// Extraction fills v from 0 to 0.5, mapped as in ResourcesApplayer: 30 of
						// 120 done gives v = 0.125 and about 0.417 overall.
						float progress = 0.5f * (1f * finish / total);
						float progressAll = 0.33333334f + progress * 2f / 3f;
						PreinstallManager.notifyProgress(progressAll, context);
					}
				}
			}
		}
	}
	
}
