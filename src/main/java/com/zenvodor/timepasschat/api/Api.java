package com.zenvodor.timepasschat.api;

import android.os.Handler;
import android.os.Looper;

import com.zenvodor.timepasschat.util.Config;

import java.util.concurrent.Executor;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit services of the api/client interfaces. All of them share one OkHttpClient,
 * which adds the access token and user agent through ApiInterceptor; Picasso downloads through the
 * same client.
 */
public class Api {

    private static final OkHttpClient httpClient = new OkHttpClient.Builder()
            .addInterceptor(new ApiInterceptor())
            .build();

    /**
     * Callbacks run on the main thread, so ApiCallback can touch views and show dialogs.
     */
    private static final Executor mainThreadExecutor = new Executor() {
        @Override
        public void execute(Runnable command) {
            new Handler(Looper.getMainLooper()).post(command);
        }
    };

    /**
     * The base url is read from Config on every call, and ends in a slash because the ApiUrl paths
     * are relative.
     */
    public static <T> T build(Class<T> service) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Config.getApiBaseUrl() + "/")
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(mainThreadExecutor)
                .build();
        return retrofit.create(service);
    }

    public static OkHttpClient getHttpClient() {
        return httpClient;
    }
}
