/*
 * Fetches remote configuration through ConfigInvoker and, in the callback, folds it into
 * SettingsApp. It stores the new config, copies the gmv values, and resets the upgrade banner
 * counters when a newer banner id arrives. It then caches the banner images and applies the signed
 * status as the all-free flag. A one-time message dialog is shown when that status is signed true.
 * Nothing changes when the request fails or returns null.
 */
package com.belderix.collages.managers;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.belderix.collages.R;
import com.belderix.collages.api.invokers.ApiListener;
import com.belderix.collages.api.invokers.ConfigInvoker;
import com.belderix.collages.api.model.ConfigData;
import com.belderix.collages.api.model.FrConfig;
import com.belderix.collages.ui.base.BaseApplication;
import com.belderix.collages.utils.SettingsApp;

import java.util.List;

public class ConfigManager {
    private Context context;

    public ConfigManager(Context context) {
        super();
        this.context = context;
    }

    public void updateConfig() {
        new ConfigInvoker(context, new ApiListener<ConfigData>() {

            @Override
            public void onDataLoad(ConfigData result, Throwable error) {
                if (error != null || result == null) {
                    return;
                }

                SettingsApp settings = new SettingsApp(context);
                // The previous config must be read before setConfig overwrites it, otherwise the
                // banner id comparison below would compare the new config with itself.
                ConfigData currentConfig = settings.getConfig();
                settings.setConfig(result);
                Boolean gmvDisabled = result.getGmvDisabled();
                // A null value leaves the previously stored flag in place rather than clearing it.
                if (gmvDisabled != null) {
                    settings.setGmvDisabled(gmvDisabled.booleanValue());
                }
                String gmvToken = result.getGmvToken();
                // Empty or null tokens are ignored, so an earlier token survives a config that
                // omits it.
                if (!TextUtils.isEmpty(gmvToken)) {
                    settings.setGmvToken(gmvToken);
                }
                // Counters reset when there was no earlier config or banner, or when the id grew.
                // For example, old id 3 and new id 4 resets; new id 3 keeps the counters.
                if (result.getUpgrade() != null &&
                        (currentConfig == null
                        || currentConfig.getUpgrade() == null
                        || currentConfig.getUpgrade().getId() < result.getUpgrade().getId())) {
                    // newer upgrade banner, reset its counters
                    settings.setShowProBaner(0);
                    settings.setSaleStartTime(0);
                }
                // Images are handed to the cacher on every successful load that has a banner, not
                // only when the id changes.
                if (result.getUpgrade() != null) {
                    List<String> images = result.getUpgrade().getImages();
                    BaseApplication.getInstance().getProImagesCacher().cacheImages(images);
                }

                if (result.getFrConfig() != null) {
                    FrConfig frConfig = result.getFrConfig();
                    // The signature is checked again inside showAppOfTheDayDialog, so both calls
                    // depend on the same device id.
                    settings.setAllFree(frConfig.getStatusSigned(context));
                    showAppOfTheDayDialog(frConfig);
                }
            }
        }).getConfig();
    }

    private void showAppOfTheDayDialog(FrConfig config) {
        if (context == null || config == null || !config.getStatusSigned(context)) {
            return;
        }

        SettingsApp settings = new SettingsApp(context);
        boolean frConfigMessageShowed = settings.isFrConfigMessageShowed();
        // The flag makes the message appear at most once per stored settings.
        if (frConfigMessageShowed) {
            return;
        }

        try {
            AlertDialog.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                builder = new AlertDialog.Builder(context);
            } else {
                builder = new AlertDialog.Builder(context);
            }
            builder.setMessage(R.string.home_unlock_message);
            builder.setNeutralButton(R.string.home_app_update_dialog_applay,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
            builder.show();
            // Set only after show() returns. If show throws, the flag stays false and the dialog
            // is attempted again on the next config load.
            settings.setFrConfigMessageShowed(true);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
