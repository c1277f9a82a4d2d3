package com.belderix.collages.managers.applayer.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import com.google.gson.Gson;
import com.belderix.collages.R;
import com.belderix.collages.managers.applayer.Applayer;
import com.belderix.collages.managers.applayer.RenderData;
import com.belderix.collages.managers.applayer.RenderDataGenerator;
import com.belderix.collages.ui.edit.EditActivity;
import com.belderix.collages.utils.Utils;

/**
 * Renders and saves an image from render data passed as Gson JSON in the intent extra.
 */
public class ApplayService extends Service {
	
	private static final String TAG = "ApplayService";
	private static final String KEY_RENDER_DATA = "render_data";

	/**
	 * Renders and saves the image described by the intent's render data
	 * on a new background thread.
	 */
	public static void onHandleIntent(Intent intent, final Context context) {
		Utils.logMemInfo("ser1", context);
		final String renderDataJson = intent.getStringExtra(KEY_RENDER_DATA);
		
		// The work runs on its own thread, so the caller, including onStartCommand, returns at
		// once. A failure is printed and shown as a toast; the service stops when the work ends.
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					new Applayer(context).saveImage(renderDataJson);
				} catch (Throwable e) {
					e.printStackTrace();
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(context, R.string.share_image_generate_exception, Toast.LENGTH_LONG).show();
						}
					});
				}
				if (context instanceof Service) {
					((Service) context).stopSelf();
				}
			}
		};
		thread.start();
	}
	
	public final static void start(RenderData renderData, Context context) {
		String data = new Gson().toJson(renderData);
		Intent intent = new Intent(context, ApplayService.class);
		intent.putExtra(KEY_RENDER_DATA, data);
		context.startService(intent);
	}
	
	public final static void start(EditActivity editActivity) {
		RenderData renderData = new RenderDataGenerator().generate(editActivity);
		String data = new Gson().toJson(renderData);
		Intent intent = new Intent(editActivity, ApplayService.class);
		intent.putExtra(KEY_RENDER_DATA, data);
		editActivity.startService(intent);
	}
	
	/**
	 * Same as start, but runs the work directly in the caller's process without starting the
	 * service.
	 */
	public final static void startTest(EditActivity editActivity) {
		RenderData renderData = new RenderDataGenerator().generate(editActivity);
		String data = new Gson().toJson(renderData);
		Intent intent = new Intent(editActivity, ApplayService.class);
		intent.putExtra(KEY_RENDER_DATA, data);
		onHandleIntent(intent, editActivity);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A restart after the process was killed brings no intent, so there is nothing to render.
		if (intent == null) {
			stopSelf(startId);
		} else {
			onHandleIntent(intent, this);
		}
		// Each start command spawns a separate thread, so repeated starts render concurrently.
		return super.onStartCommand(intent, flags, startId);
	}
	
}
