/*
 * Requests ConfigData asynchronously and sends the current time in whole seconds.
 */
package com.belderix.collages.api.invokers;

import android.content.Context;

import com.belderix.collages.api.invokers.retrofit.api.Api;
import com.belderix.collages.api.model.ConfigData;

import java.util.Date;

public class ConfigInvoker extends BaseInvoker<ConfigData> {


  public ConfigInvoker(Context context, ApiListener<ConfigData> listener) {
    super(context, listener);
  }

  public void getConfig() {
    // Integer division truncates the milliseconds, e.g. 1700000000999 becomes 1700000000.
    long timeStamp = (new Date().getTime()) / 1000;

    executeCall(Api.create().getConfig(timeStamp));

  }

}
