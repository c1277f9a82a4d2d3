/*
 * Posts a token asynchronously; the reply holds a nullable Boolean status.
 */
package com.belderix.collages.api.invokers;

import android.content.Context;

import com.belderix.collages.api.invokers.retrofit.api.Api;

public class GcmTokenInvoker extends BaseInvoker<GcmTokenInvoker.Response> {
  public GcmTokenInvoker(Context context, ApiListener<Response> listener) {
    super(context, listener);
  }

  public void sendToken(String token) {
    // The service id is always sent as 2.
    executeCall(Api.create().sendToken(token, 2));
  }

  public  static class Response{
    public Boolean status;
  }

}
