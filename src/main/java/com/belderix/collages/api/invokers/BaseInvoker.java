/*
 * A common request runner for the typed invokers. A subclass builds a Retrofit call and hands it
 * to executeCall or executeCallSync. That method keeps the call, wraps the ApiListener in a new
 * RetrofitListener and runs the call. cancel acts only on the most recent call.
 */
package com.belderix.collages.api.invokers;

import android.content.Context;

import com.belderix.collages.api.invokers.retrofit.api.RetrofitListener;

import retrofit2.Call;
import retrofit2.Response;

public abstract class BaseInvoker<T> {
  private ApiListener<T> listener;
  private RetrofitListener<T> listenerRetrofit;
  private Call<HttpResponse<T>> call;

  public BaseInvoker(Context context, ApiListener<T> listener) {
    this.listener = listener;
  }

  /**
   * Both steps are needed. Flagging the RetrofitListener stops a late result from reaching the
   * listener, and cancelling the call stops the HTTP work.
   */
  public void cancel() {
    if (listenerRetrofit != null) {
      listenerRetrofit.cancel();
    }
    if (call != null) {
      call.cancel();
    }
  }

  protected void executeCall(Call<HttpResponse<T>> methodCall) {
    // A null call is ignored, and the listener is never called.
    if (methodCall != null) {
      try {
        this.call = methodCall;
        listenerRetrofit = new RetrofitListener<T>(listener);
        methodCall.enqueue(listenerRetrofit);
      } catch (Throwable tr) {
        if (listener != null) {
          listener.onDataLoad(null, tr);
        }
      }
    }
  }


  protected void executeCallSync(Call<HttpResponse<T>> methodCall) {
    if (methodCall != null) {
      try {
        this.call = methodCall;
        listenerRetrofit = new RetrofitListener<T>(listener);

        // Blocks the calling thread, then feeds the response through the same RetrofitListener
        // checks that an async reply goes through.
        Response<HttpResponse<T>> httpResponseResponse = methodCall.execute();
        listenerRetrofit.onResponse(methodCall, httpResponseResponse);

      } catch (Throwable tr) {
        if (listener != null) {
          listener.onDataLoad(null, tr);
        }
      }
    }
  }


}
