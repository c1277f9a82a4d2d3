/*
 * Turns a Retrofit callback into exactly one ApiListener result. onResponse checks the call, the
 * response, its body and the body's error, in that order, and sends any problem through onFailure.
 * A usable body goes to showDataLoaded. That method lets only the first result through and swaps
 * null data for a ResponseIsNull error. onDataLoad then drops the result if cancel was called.
 */
package com.belderix.collages.api.invokers.retrofit.api;

import android.util.Log;

import com.drew.lang.annotations.NotNull;
import com.belderix.collages.api.errors.ResponseError;
import com.belderix.collages.api.errors.ResponseIsNull;
import com.belderix.collages.api.invokers.ApiListener;
import com.belderix.collages.api.invokers.HttpResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RetrofitListener<T> implements Callback<HttpResponse<T>> {

  private static final String TAG = "RetrofitListener";
  private ApiListener<T> apiListener;
  private boolean isCanceled = false;

  public RetrofitListener(ApiListener<T> apiListener) {
    this.apiListener = apiListener;
  }

  /**
   * Set on the first delivery; results from later onResponse or onFailure calls are ignored.
   */
  private boolean isDataLoadShow = false;

  private void showDataLoaded(T data, Throwable th) {
    if (isDataLoadShow == false) {
      isDataLoadShow = true;

      // The listener never gets both arguments null: a success whose data is null is reported as
      // an error instead.
      if (data == null && th == null) {
        th = new ResponseIsNull("Response body is null");
      }

      onDataLoad(data, th);
    }
  }

  /**
   * This only stops delivery; the HTTP call keeps running unless it is cancelled separately.
   */
  public void cancel() {
    isCanceled = true;
  }

  @NotNull
  public void log(Throwable th) {
    if (th != null) {
      th.printStackTrace();
    }
  }

  public void onDataLoad(T data, Throwable th) {
    if (isCanceled) {
      Log.i(TAG, "request is canceled");
      return;
    }

    if (apiListener != null) {
      apiListener.onDataLoad(data, th);
    } else {
      Log.e(TAG, "ApiListener is null");
    }
  }

  @Override
  public void onFailure(Call<HttpResponse<T>> call, Throwable th) {
    showDataLoaded(null, th);
  }

  @Override
  public void onResponse(Call<HttpResponse<T>> call, Response<HttpResponse<T>> response) {
    if (call == null) {
      onFailure(call, new ResponseIsNull("Call is null"));
      return;
    }

    if (response == null) {
      onFailure(call, new ResponseIsNull("Response is null"));
    } else if (response.body() == null) {
      onFailure(call, new ResponseIsNull("Response body is null"));

    } else if (response.body().getError() != null && response.body().getError().getCode() != 0) {
      HttpResponse.Error error = response.body().getError();
      onFailure(call, new ResponseError(error.getMessage(), error.getCode()));
    } else {
      showDataLoaded(response.body().getData(), null);
    }
  }


}
