/*
 * Retrofit endpoints whose bodies are read into a Gson JsonObject. The first lists the main
 * categories of an app id. The second lists the frames of one category, keyed by the
 * FrameCategory_Id query and filtered by a Status string.
 */
package com.landerex.nameart.piclab.retrofit;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The background changer's API: its background categories ("data": FrameCategory_Id,
 * Category_Name) and one category's backgrounds ("data": Child_Frame_Category_Id,
 * FrameCategory_Id, Status, Img_name, thumbnail_img, Img_full_url, IsHorizontal).
 */
public interface FrameApi {

    @GET("v1/getMainCategoryID")
    Call<JsonObject> getMainCategoryID(@Query("Application_Id") String appId);

    @GET("v1/getSubFrameList")
    Call<JsonObject> getSubFrameList(@Query("FrameCategory_Id") String categoryId, @Query("Status") String status);
}
