/*
 * Reports a server-sent status as true only when it carries an MD5 signature that matches this
 * device's id.
 */
package com.belderix.collages.api.model;

import android.content.Context;
import android.text.TextUtils;

import com.belderix.collages.utils.SettingsApp;
import com.belderix.collages.utils.Utils;

public class FrConfig {
    private String sig;
    private Boolean status;

    public boolean getStatusSigned(Context context) {
        boolean result = false;
        if (status == null || TextUtils.isEmpty(sig)) {
            return result;
        }
        String deviceId = new SettingsApp(context).getDeviceId();
        // The status is folded in as 1 or 0, so a sig made for one value never matches the other.
        // For example, status true builds "belderixFrToken" + deviceId + "1".
        String signTemplate = "belderixFrToken" + deviceId + (status ? 1 : 0);
        String checkedSign = Utils.md5(signTemplate);
        boolean isSigned = checkedSign.equalsIgnoreCase(sig);
        // A matching signature for status false still yields false; only a signed true returns
        // true.
        result = isSigned && status;
        return result;
    }
}
