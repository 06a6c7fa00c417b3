package com.ralbevex.yelo.retrofit2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ralbevex.yelo.BuildConfig;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the merchant API client. The system property yelo.base_url, when set, replaces
 * BuildConfig.BASE_URL.
 */
public class RestClient {
    public static final String BASE_URL_PROPERTY = "yelo.base_url";

    public static String getBaseUrl() {
        return System.getProperty(BASE_URL_PROPERTY, BuildConfig.BASE_URL);
    }

    public static ApiInterface getApiInterface(Context context) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(getBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                // callbacks run on the main thread, as the screens that get them need
                .callbackExecutor(mainHandler::post)
                .build()
                .create(ApiInterface.class);
    }
}
