/*
 * Checks a server-reported version against the installed one and, when a newer version exists,
 * shows a dialog whose positive button opens the market page. The time of the last showing is
 * stored in SettingsApp under a fixed key. That value gates the network request on later calls.
 * Dialog failures are caught and printed.
 */
package com.belderix.collages.managers;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.belderix.collages.R;
import com.belderix.collages.api.invokers.ApiListener;
import com.belderix.collages.api.invokers.VersionInvoker;
import com.belderix.collages.api.model.VersionData;
import com.belderix.collages.utils.SettingsApp;
import com.belderix.collages.utils.Utils;

public class VersionUpdateManager {
    private static final String KEY_LAST_TIME_OF_SHOW_VERSION_UPDATE_DIALOG =
            "KEY_LAST_TIME_OF_SHOW_VERSION_UPDATE_DIALOG";
    /**
     * With a period of 0, the gate below passes whenever the stored time is not later than the
     * current clock.
     */
    private static final int DIALOG_SHOW_PERIOD = 0;

    private void showUpdateDialog(final Context context) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.home_app_update_dialog_title);
            builder.setMessage(R.string.home_app_update_dialog_message);
            DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Utils.showMarketPage(context);
                    dialog.cancel();
                }
            };
            builder.setPositiveButton(R.string.home_app_update_dialog_applay, onClickListener);
            builder.setNeutralButton(R.string.home_app_update_dialog_cancel,
                    new SimpleDialogClickListener());
            builder.show();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void checkForUpdate(final Context context) {
        SettingsApp settingsApp = new SettingsApp(context);
        long lastTimeOfShowVersionUpdateMillis =
                settingsApp.getLong(KEY_LAST_TIME_OF_SHOW_VERSION_UPDATE_DIALOG, 0);
        long currentTime = System.currentTimeMillis();
        // The stored time defaults to 0, so the first call always proceeds to the request.
        boolean timeToShowVersionDialog = currentTime - lastTimeOfShowVersionUpdateMillis >= DIALOG_SHOW_PERIOD;
        if (!timeToShowVersionDialog) {
            return;
        }
        new VersionInvoker(context, new ApiListener<VersionData>() {
            @Override
            public void onDataLoad(VersionData result, Throwable error) {
                if (error == null && result != null) {
                    String avalableVersion = result.getVersion();
                    String currentVersion = Utils.getApplicationVersion(context);
                    int compareResult =
                            new VersionComparator().compare(currentVersion, avalableVersion);
                    // A negative result means the installed version is older. For example,
                    // installed "1.2" vs available "1.3" gives -1.
                    boolean haveUpdate = compareResult < 0;
                    if (haveUpdate) {
                        showUpdateDialog(context);
                        // The timestamp is written after showUpdateDialog returns, even if the
                        // dialog threw inside its own catch.
                        new SettingsApp(context).setLong(
                                KEY_LAST_TIME_OF_SHOW_VERSION_UPDATE_DIALOG,
                                System.currentTimeMillis());
                    }
                }
            }
        }).getVersion();
    }

    /**
     * Only dismisses the dialog; used for the cancel button.
     */
    private final class SimpleDialogClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
        }
    }
}
