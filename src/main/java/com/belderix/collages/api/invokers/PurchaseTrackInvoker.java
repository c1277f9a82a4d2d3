/*
 * Posts an order id and a SKU id to order.track asynchronously; the listener gets a reply with a
 * nullable Boolean status.
 */
package com.belderix.collages.api.invokers;

import android.content.Context;

import com.belderix.collages.api.invokers.retrofit.api.Api;

public class PurchaseTrackInvoker extends BaseInvoker<PurchaseTrackInvoker.Response> {

  public PurchaseTrackInvoker(Context context, ApiListener<Response> listener) {
    super(context, listener);
  }

  public void send(String orderId, String skuId) {
    executeCall(Api.create().orderTrack(orderId,skuId));
  }

  public  static class Response{
    public Boolean status;
  }

}
