/*
 * Fetches UpdateData for a revision id, synchronously.
 */
package com.belderix.collages.api.invokers;

import android.content.Context;

import com.belderix.collages.api.invokers.retrofit.api.Api;
import com.belderix.collages.api.model.UpdateData;

public class UpdateInvoker extends BaseInvoker<UpdateData>{


  public UpdateInvoker(Context context, ApiListener<UpdateData> listener) {
    super(context, listener);
  }

  public void getUpdates(int id) {

   // executeCallSync blocks until the reply arrives, so this must run off the main thread, where
   // Android forbids network access.
   executeCallSync(Api.create().getUpdates(id));
  }

}
