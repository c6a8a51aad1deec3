package com.landerex.nameart.piclab.keyboard.Utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import keyboard.model.ThemeResponse;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Holds one Retrofit instance, built on the first call and reused by every later call.
 */
public class APIClient {
    public static Retrofit retrofit = null;

    public static Retrofit getClient(Context context) {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    // The system property points the app at another server, such as this machine's.
                    .baseUrl(System.getProperty("nameart.keyboard.api.url", "https://themes-server.example/master/api/"))
                    // Callbacks on the main thread, as Retrofit gives them on a device, also where the host is a plain JVM.
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }

    public interface ApiInterface {
        /**
         * The app id is sent as the Application_Id query parameter.
         */
        @GET("v1/getAllCategoryOfFullScreenTheme")
        Call<ThemeResponse> doGetKeyboard(@Query("Application_Id") String Application_Id);
    }
}
