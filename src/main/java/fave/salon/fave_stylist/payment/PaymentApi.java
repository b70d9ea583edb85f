/*
 * Declares the Retrofit endpoints that PaymentService calls: a connection token fetched as a raw
 * body, creating and updating a payment intent, and capturing a payment. The last three return
 * JSON parsed by the Gson converter, and each parameter is sent as a URL query parameter.
 */
package fave.salon.fave_stylist.payment;

import com.google.gson.JsonObject;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

public interface PaymentApi {

    /**
     * A leading slash makes each path resolve from the host root of the base URL, not from any
     * path the base URL carries.
     */
    @GET("/api/stripe/connection-token")
    Call<ResponseBody> fetchConnectionToken();

    @POST("/api/stripe/payment-intent?")
    Call<JsonObject> createPaymentIntent(
            @Query("access_token") String access_token,
            @Query("amount") String amount,
            @Query("user_type") String userType,
            @Query("client_id") String clientId
    );
    @PUT("/api/stripe/payment-intent?")
    Call<JsonObject> updatePaymentIntent(
            @Query("access_token") String access_token,
            @Query("amount") String amount,
            @Query("payment_intent_id") String intentId,
            @Query("client_id") String clientId
    );

    @GET("/api/sams/capture/payment/?")
    Call<JsonObject> capturePayment(
            @Query("access_token") String access_token,
            @Query("payment_intent_id") String intentId,
            @Query("client_id") int client_id
    );

}
