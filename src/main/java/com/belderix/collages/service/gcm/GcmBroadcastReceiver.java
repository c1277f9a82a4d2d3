/*
 * Hands each received push intent to a new PushHandler. Its static registration stores the token
 * in SettingsApp before reporting it to the server.
 */
package com.belderix.collages.service.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belderix.collages.api.invokers.GcmTokenInvoker;
import com.belderix.collages.utils.SettingsApp;
import com.belderix.collages.utils.Utils;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * Receives push messages (action com.google.android.c2dm.intent.RECEIVE) and registers this
 * install with the push service.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        new PushHandler().onHandle(context, intent);
    }

    /**
     * Gets a token for the sender id in the settings, keeps it and sends it to the push server,
     * unless the config has turned push off. Registration blocks, so it runs on its own thread.
     */
    public static void register(Context context) {
        // The application context is captured so the thread holds no reference to a short-lived
        // caller.
        final Context appContext = context.getApplicationContext();
        final SettingsApp settings = new SettingsApp(appContext);
        if (settings.getGmvDisabled()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The stored sender id is base64 text and is decoded before use.
                    String senderId = Utils.base64Decode(settings.getGmvToken());
                    // register blocks on the network. An IOException here skips both storing and
                    // sending, leaving the settings unchanged.
                    String token = GoogleCloudMessaging.getInstance(appContext).register(senderId);
                    settings.setGcmToken(token);
                    new GcmTokenInvoker(appContext, null).sendToken(token);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }, "gcm_register").start();
    }
}
