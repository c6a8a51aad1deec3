/*
 * Retrofit endpoints that hand back the raw response body for the caller to parse: every theme
 * category of an app id, and the fullscreen themes of one category.
 */
package com.landerex.nameart.piclab.networkUtils;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The content API: category lists and each category's items of one app id, both
 * {"status":bool,"data":[...]}.
 */
public interface ApiInterface {

    @GET("v1/getAllThemeCategory")
    Call<ResponseBody> getAllThemeCategory(@Query("Application_Id") String appId);

    /**
     * The category goes out as the Cat_Id query parameter next to the app id.
     */
    @GET("v1/getFullscreenTheme")
    Call<ResponseBody> getFullscreenTheme(@Query("Application_Id") String appId, @Query("Cat_Id") String category);
}
