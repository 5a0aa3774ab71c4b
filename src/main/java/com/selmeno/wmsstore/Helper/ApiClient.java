/*
 * Builds the Retrofit instances that every screen uses to reach the WMS server: on the URL saved
 * by SettingsActivity in "WMS_PREFS" under "SERVER_URL", or on a URL given. Responses are read
 * with Gson, and callbacks run on the main thread, where the screens update their views. All
 * instances share one OkHttp client.
 */
package com.selmeno.wmsstore.Helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    private static final OkHttpClient httpClient = new OkHttpClient();

    public static Retrofit getClient(Context context) {
        String serverUrl = context.getSharedPreferences("WMS_PREFS", Context.MODE_PRIVATE)
                .getString("SERVER_URL", "");
        return getClient(serverUrl);
    }

    /**
     * A URL typed without a trailing slash gets one, as Retrofit requires it of a base URL.
     */
    public static Retrofit getClient(String serverUrl) {
        String baseUrl = serverUrl.endsWith("/") ? serverUrl : serverUrl + "/";
        Handler mainHandler = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(mainHandler::post)
                .build();
    }
}
