/*
 * Sends GET or POST requests through Retrofit and returns a UTF-8 JSON body as bytes, catching
 * every exception instead of throwing. A successful reply with a body is serialized again; an
 * error status, an empty body or an exception becomes {"data": null, "message": ..., "status":
 * false}.
 */
package fave.salon.fave_stylist;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiRequester {
    /**
     * One shared client with 30-second connect, read and write timeouts for every request.
     */
    private static final OkHttpClient httpClient = new OkHttpClient().newBuilder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS).build();
    /**
     * serializeNulls keeps "data": null in the failure JSON instead of dropping the key.
     */
    private static final Gson gson = new GsonBuilder().serializeNulls().create();
    private static final Retrofit retrofit = new Retrofit.Builder()
            .baseUrl(System.getProperty("requester.base.url", "https://backend.example/api/"))
            .client(httpClient)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build();
    private static final ApiService apiService = retrofit.create(ApiService.class);


    public static byte[] request(String uri, String method, HashMap<String, Object> data) {


        try {
            Response<JsonObject> resp;
            // Only the exact string "GET" issues a GET; any other value, including "get", posts
            // data. A null method throws here and ends in the catch block.
            if (method.equals("GET")) {
                resp = apiService.get(uri).execute();
            } else {
                resp = apiService.post(uri, data).execute();
            }

            if (resp.isSuccessful() && resp.body() != null) {
                return new Gson().toJson(resp.body()).getBytes("UTF8");
            } else {
                HashMap<String, Object> failureData = new HashMap<>();
                failureData.put("data", null);
                failureData.put("message", resp.message());
                failureData.put("status", false);
                return gson.toJson(failureData).getBytes("UTF8");
            }
        } catch (Exception e) {
            HashMap<String, Object> errorData = new HashMap<>();
            errorData.put("data", null);
            // May be null for exceptions without a message, which serializeNulls writes as
            // "message": null.
            errorData.put("message", e.getLocalizedMessage());
            errorData.put("status", false);

            String errorJson = gson.toJson(errorData);

            // Stays empty if the encoding is not supported, so the caller then gets zero bytes.
            byte[] jsonStringAsBytes = new byte[0];
            try {
                jsonStringAsBytes = errorJson.getBytes("UTF8");
            } catch (UnsupportedEncodingException unsupportedEncodingException) {
                unsupportedEncodingException.printStackTrace();
            }

            return jsonStringAsBytes;
        }



    }
}
