/*
 * Lazily builds one shared Retrofit instance with a Gson converter on the first request and
 * returns that same instance afterwards.
 */
package app.network;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit for the background changer's API (FrameApi).
 */
public class RetrofitClient {
    public static Retrofit retrofit = null;

    public static Retrofit getRetrofit() {
        // Built on the first call only; because the field is public, setting it to null makes the
        // next call build a new instance.
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    // The system property points the app at another server, such as this machine's.
                    .baseUrl(System.getProperty("nameart.api.url", "http://backend.example/master/api/"))
                    // Callbacks on the main thread, as Retrofit gives them on a device, also where the host is a plain JVM.
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
