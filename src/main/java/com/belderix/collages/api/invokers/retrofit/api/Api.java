/*
 * Builds the Retrofit service that every invoker uses. Each call to create builds a new
 * OkHttpClient and a new Retrofit instance. Each request gets identity headers and optional
 * logging, the client has fixed timeouts and a cookie jar kept in shared preferences, and Gson
 * uses one date pattern. The base URL comes from a string resource, with a built-in fallback.
 * Nothing is cached, so every invoker request pays for building a new client.
 */
package com.belderix.collages.api.invokers.retrofit.api;

import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.franmontiel.persistentcookiejar.ClearableCookieJar;
import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.belderix.collages.BuildConfig;
import com.belderix.collages.R;
import com.belderix.collages.ui.base.BaseApplication;
import com.belderix.collages.utils.SettingsApp;
import com.belderix.collages.utils.Utils;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class Api {

  /**
   * All timeouts are in seconds: 10 to connect, 30 to read and 30 to write.
   */
  public static final int CONNECTION_TIMEOUT = 10;
  public static final int READ_TIMEOUT = 30;
  public static final int WRITE_TIMEOUT = 30;


  /**
   * Endpoints in BelderixService with relative paths resolve against this base URL.
   */
  public static BelderixService create() {
    String baseUrl = getBaseUrl();
    OkHttpClient client = getOkHttpClient();

    Retrofit retrofit = new Retrofit.Builder()
        .baseUrl(baseUrl)
        .addConverterFactory(GsonConverterFactory.create(gson()))
        .client(client)
        .build();

    return retrofit.create(BelderixService.class);
  }

  @NonNull
  private static String getBaseUrl() {
    String serverUrl = BaseApplication.getInstance().getString(R.string.server_url);
    // Retrofit rejects a base URL that does not end in a slash. The fallback has one, and a
    // resource value must have one too.
    if (TextUtils.isEmpty(serverUrl)) serverUrl = "http://server.example/api/";
    return serverUrl;
  }


  @NonNull
  private static ClearableCookieJar getCookieManager() {
    // Besides building the jar, this replaces the process-wide default CookieHandler with one that
    // accepts all cookies; OkHttp itself uses only the returned jar.
    CookieManager cookieManager = new CookieManager();
    cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
    CookieHandler.setDefault(cookieManager);

    BaseApplication baseApplication = BaseApplication.getInstance();
    // Cookies are cached in memory and persisted to shared preferences, so they survive app
    // restarts.
    return new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(baseApplication));
  }

  @NonNull
  private static Interceptor getHeadersInterceptor() {
    // Header values are read again for each request, so a changed locale or device id shows on the
    // next call without rebuilding the client.
    return new Interceptor() {
      @Override
      public okhttp3.Response intercept(Chain chain) throws IOException {
        BaseApplication baseApplication = BaseApplication.getInstance();
        String deviceLanguage = Utils.getLocale();
        String applicationId = baseApplication.getString(R.string.x_app_id);
        String applicationVersion = Utils.getApplicationVersion(baseApplication);
        String userAgent = getUserAgent();
        // Accept-Language and X-App-Language carry the same locale string, and uid carries the
        // SettingsApp device id.
        Request request = chain.request()
            .newBuilder()
            .addHeader("User-Agent", userAgent)
            .addHeader("Accept-Language", deviceLanguage)
            .addHeader("X-App-Id", applicationId)
            .addHeader("X-App-Version", applicationVersion)
            .addHeader("X-App-Language", deviceLanguage)
            .addHeader("uid", new SettingsApp(baseApplication).getDeviceId())
            .build();
        return chain.proceed(request);
      }
    };
  }

  @NonNull
  private static HttpLoggingInterceptor getLoggingInterceptor() {
    HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
    // Full request/response logging (cookies, device id) only in debug builds
    loggingInterceptor.setLevel(BuildConfig.DEBUG
        ? HttpLoggingInterceptor.Level.BODY
        : HttpLoggingInterceptor.Level.NONE);
    return loggingInterceptor;
  }


  @NonNull
  private static OkHttpClient getOkHttpClient() {
    // Interceptors run in the order they are added, so the logging interceptor sees the headers
    // added before it.
    return new OkHttpClient.Builder()
        .addInterceptor(getHeadersInterceptor())
        .addInterceptor(getLoggingInterceptor())
        .connectTimeout(CONNECTION_TIMEOUT, TimeUnit.SECONDS)
        .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
        .writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS)
        .cookieJar(getCookieManager())
        .build();
  }

  /**
   * Example: name App, version 2.0, code 11, release 9, a 1080 by 1920 display, model M and locale
   * L give App 2.0 (11) (Android; Android 9; M; 1080x1920; L).
   */
  private static String getUserAgent() {
    BaseApplication baseApplication = BaseApplication.getInstance();
    String appName = baseApplication.getString(R.string.app_name_for_useragent);
    String version = Utils.getApplicationVersion(baseApplication);
    int versionCode = Utils.getApplicationVersionCode(baseApplication);
    String osRelease = Build.VERSION.RELEASE;
    String model = Build.MODEL;
    Rect screenRect = Utils.getDisplaySize(baseApplication);
    String resolution = screenRect.width() + "x" + screenRect.height();
    String locale = Utils.getLocale();
    return String.format("%s %s (%s) (Android; Android %s; %s; %s; %s)",
        appName,
        version,
        versionCode,
        osRelease,
        model,
        resolution,
        locale);
  }

  /**
   * Dates are read and written with the pattern yyyy-MM-dd'T'HH:mm:ssZ, where Z is a numeric
   * offset such as +0300. A new Gson is built on each call.
   */
  public static Gson gson() {
    return new GsonBuilder()
        .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
        .create();
  }

}
