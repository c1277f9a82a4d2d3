/*
 * Declares the HTTP endpoints as Retrofit calls. Every reply is parsed into an HttpResponse that
 * wraps the typed data, and RetrofitListener then unpacks it.
 */
package com.belderix.collages.api.invokers.retrofit.api;

import com.belderix.collages.api.invokers.GcmTokenInvoker;
import com.belderix.collages.api.invokers.HttpResponse;
import com.belderix.collages.api.invokers.PurchaseTrackInvoker;
import com.belderix.collages.api.model.ConfigData;
import com.belderix.collages.api.model.UpdateData;
import com.belderix.collages.api.model.VersionData;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface BelderixService {


  /**
   * The absolute URL in the annotation overrides the base URL, so this request goes to a different
   * host from all the others.
   */
  @FormUrlEncoded
  @POST("http://push.server.example/api/set")
  Call<HttpResponse<GcmTokenInvoker.Response>> sendToken(@Field("token") String token, @Field("service_id") int serviceId);

  @FormUrlEncoded
  @POST("order.track")
  Call<HttpResponse<PurchaseTrackInvoker.Response>> orderTrack(@Field("oid") String orderId, @Field("sku") String skuId);

  @GET("version.check")
  Call<HttpResponse<VersionData>> getVersion();

  /**
   * The value is sent as a plain query parameter, for example t=1700000000; sync.get adds id the
   * same way.
   */
  @GET("config.get")
  Call<HttpResponse<ConfigData>> getConfig(@Query("t") long timestamp_sec);


  @GET("sync.get")
  Call<HttpResponse<UpdateData>> getUpdates(@Query("id") int revision_id);


}
