/*
 * Requests version.check asynchronously with no parameters and delivers VersionData to the
 * listener.
 */
package com.belderix.collages.api.invokers;

import android.content.Context;

import com.belderix.collages.api.invokers.retrofit.api.Api;
import com.belderix.collages.api.model.VersionData;

public class VersionInvoker extends BaseInvoker<VersionData> {

  public VersionInvoker(Context context, ApiListener<VersionData> listener) {
    super(context, listener);
  }

  public void getVersion() {
    executeCall(Api.create().getVersion());
  }

}
