/*
 * Records in SettingsApp that sending old purchases to the server did not succeed.
 */
package com.belderix.collages.api.invokers;

import android.content.Context;

import com.belderix.collages.utils.SettingsApp;

public class PurchaseTrackListenr implements ApiListener<PurchaseTrackInvoker.Response>
{
    private Context context;

    public PurchaseTrackListenr(Context context) {
        this.context = context;
    }

    @Override
    public void onDataLoad(PurchaseTrackInvoker.Response data, Throwable th) {
        // Only an explicit true status counts as success. An error, a missing reply or a null
        // status clears the flag, and success writes nothing.
        if (th != null || data==null || data.status ==null || !data.status) {
            //запись в настройки что не отработал
            new SettingsApp(context).setOldPurchasesSendToServer(false);
        }
    }
}
