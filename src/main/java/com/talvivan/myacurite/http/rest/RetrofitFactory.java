/*
 * Builds one Retrofit instance, kept in a static field, and hands out API proxies created from it.
 * The first request for any API builds it from the base URL stored in shared preferences, with an
 * OkHttp client, debug-only body logging and a Gson date format. Later requests reuse it.
 * updateRetrofitBaseUrl discards and rebuilds it, so proxies made afterwards target the new host.
 */
package com.talvivan.myacurite.http.rest;

import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;

import retrofit2.converter.gson.GsonConverterFactory;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Looper;

import com.talvivan.myacurite.R;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * A factory class that provides access to all Retrofit APIs for the application.
 */
public class RetrofitFactory {
    /**
     * Null until the first getRetrofit call, and reset to null inside updateRetrofitBaseUrl before
     * the rebuild. Proxies already handed out keep the instance they were created from.
     */
    private static Retrofit retrofit;

    public static AccountAPI getAccountApi(Context context) {
        return getRetrofit(context, null).create(AccountAPI.class);
    }

    public static AlertAPI getAlertAPI(Context context) {
        return getRetrofit(context, null).create(AlertAPI.class);
    }

    public static ChartAPI getChartApi(Context context) {
        return getRetrofit(context, null).create(ChartAPI.class);
    }

    public static DashboardAPI getDashboardApi(Context context) {
        return getRetrofit(context, null).create(DashboardAPI.class);
    }

    public static DevicesAPI getDevicesApi(Context context) {
        return getRetrofit(context, null).create(DevicesAPI.class);
    }

    public static ForecastAPI getForecastApi(Context context) {
        return getRetrofit(context, null).create(ForecastAPI.class);
    }

    public static MarAPI getMarAPI(Context context) {
        return getRetrofit(context, null).create(MarAPI.class);
    }

    /**
     * Builds only when no instance exists, so baseUrl and context are ignored on later calls. A
     * null baseUrl falls back to the stored preference, then to a built-in default.
     */
    private static Retrofit getRetrofit(Context context, String baseUrl) {
        if (retrofit == null) {
            if (baseUrl == null) {
                SharedPreferences defaultPrefs =
                        context.getSharedPreferences(context.getString(R.string.default_preference_key), Context.MODE_PRIVATE);
                baseUrl = defaultPrefs.getString(context.getString(R.string.base_url_key), "https://api.weather-station.example");
            }

            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            // Whole request and response bodies are logged only when the app is built debuggable;
            // otherwise logging is off.
            loggingInterceptor.setLevel((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0
                    ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);

            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(45, TimeUnit.SECONDS)
                   .readTimeout(45, TimeUnit.SECONDS)
                   .writeTimeout(45, TimeUnit.SECONDS)
                   .addInterceptor(loggingInterceptor);

            // Pattern Gson uses for Date fields in every API's models, both when reading and when
            // writing.
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create();

            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(builder.build())
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    // replies on the main thread, as Retrofit does on a device, under any host
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build();
        }

        return retrofit;
    }

    public static ShareAPI getShareAPI(Context context) {
        return getRetrofit(context, null).create(ShareAPI.class);
    }

    public static ZalvoVelAPI getZalvoVelApi(Context context) {
        return getRetrofit(context, null).create(ZalvoVelAPI.class);
    }

    public static UserAPI getUserApi(Context context) {
        return getRetrofit(context, null).create(UserAPI.class);
    }

    /**
     * Passing null here rebuilds from the stored preference instead.
     */
    public static void updateRetrofitBaseUrl(Context context, String baseUrl) {
        retrofit = null;
        getRetrofit(context, baseUrl);
    }
}
