/*
 * Runs PreinstallManager.startPreinstall on a HandlerThread owned by each instance, so jobs run
 * one at a time off the main thread. Whether it succeeds or throws, -1 is broadcast as progress
 * and onPreinstalFinish is then called on that background thread.
 */
package com.belderix.collages.managers.preinstall;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.widget.Toast;

import com.belderix.collages.R;
import com.belderix.collages.api.errors.HandledException;

public class PreinstallManagerAsynch {
	
	protected Context context;
	private Handler handler;
	private Runnable runnable;

	public PreinstallManagerAsynch(Context context) {
		this.context = context;
		
		HandlerThread thred = new HandlerThread("preinstall");
		thred.start();
		handler = new Handler(thred.getLooper());
	}
	
	protected void onPreinstalFinish() {
		
	}
	
	/**
	 * Matches only the exception text; other failures produce no toast.
	 */
	private void showMessageNoDiskSpace(Throwable e) {
		try {
			if (e != null && e.getMessage() != null && e.getMessage().contains("No space left on device")) {
				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(context.getApplicationContext(), R.string.error_message_no_space_left_on_device, Toast.LENGTH_LONG).show();
					}
				});
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	public void startPreinstall() {
		// removeCallbacks drops a job still queued; one already running keeps going and the new
		// job waits behind it.
		if (runnable != null) {
			handler.removeCallbacks(runnable);
		}
		
		runnable = new Runnable() {
			@Override
			public void run() {
				try {
					new PreinstallManager(context).startPreinstall();
				} catch (Throwable e) {
					e.printStackTrace();
					HandledException.logHandled("Preinstall - resources update failed.", null, e);
					showMessageNoDiskSpace(e);
				}
				PreinstallManager.notifyProgress(-1, context);
				onPreinstalFinish();
			}
		};
		
		handler.post(runnable);
	}
	
}
