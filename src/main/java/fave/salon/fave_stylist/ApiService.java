/*
 * Retrofit interface with one GET and one POST call, each taking its path at call time through
 * @Url and returning the reply parsed as a JSON object.
 */
package fave.salon.fave_stylist;

import com.google.gson.JsonObject;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface ApiService {
    @GET
    Call<JsonObject> get(@Url String path);
    @POST
    Call<JsonObject> post(@Url String path, @Body HashMap<String,Object> data);
}
