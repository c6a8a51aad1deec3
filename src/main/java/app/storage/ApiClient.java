package app.storage;

import com.landerex.nameart.piclab.networkUtils.ApiInterface;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
    public static Retrofit retrofit = null;
    public static ApiInterface getApi(){
        if (retrofit == null){
            retrofit = new Retrofit.Builder()
                    .baseUrl("http://backend.example/master/api/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit.create(ApiInterface.class);
    }
}
