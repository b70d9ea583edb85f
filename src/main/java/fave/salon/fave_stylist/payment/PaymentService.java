/*
 * Wraps the backend payment calls in static methods that share one Retrofit client, built when the
 * class loads. Each request runs synchronously, so the caller blocks until the reply arrives. The
 * payment intent methods return the client secret or null, and capture returns a boolean. The
 * connection token method alone reports failure by throwing, and the Terminal token provider
 * forwards that to its callback.
 */
package fave.salon.fave_stylist.payment;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.stripe.stripeterminal.model.ConnectionTokenException;

import fave.salon.fave_stylist.model.ConnectionToken;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import org.jsoup.Jsoup;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class PaymentService {

    /**
     * One HTTP client and one Gson instance serve every request, and the Gson instance also
     * decodes the connection token text outside Retrofit.
     */
    private final static OkHttpClient client = HttpClientFactory.createClient();

    private final static Gson converter =
            new GsonBuilder().serializeNulls().create();

    /**
     * The base URL comes from the backend.base.url system property and falls back to a fixed
     * default when that property is unset.
     */
    private final static Retrofit retrofit =
            new Retrofit.Builder()
                    .baseUrl(System.getProperty("backend.base.url", "https://api.backend.example"))
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create(converter))
                    .build();

    private final static PaymentApi api = retrofit.create(PaymentApi.class);


    /**
     * Returns true only for a result that passes isSuccessful() and has a non-null body. Any other result and
     * any exception are logged and give false.
     */
    public static boolean capturePayment(String access_token, String intentId, int clientId) {
        try {
            Response<JsonObject> response = api.capturePayment(access_token, intentId, clientId).execute();
            if (response.isSuccessful() && response.body() != null) {
                JsonObject responseBody = response.body();
                // A successful reply without a data array throws here, and the catch then turns it
                // into false.
                Log.i("captureSuccess", responseBody.getAsJsonArray("data").toString());
                return true;
            } else {
                Log.e("captureError", (response.message() + " " + response.errorBody().string()));
            }
        } catch (Exception e) {
            Log.e("captureError", e.getLocalizedMessage());
        }

        return false;

    }

    public static String createConnectionToken() throws ConnectionTokenException {
        try {
            Response<ResponseBody> response = api.fetchConnectionToken().execute();

            if (response.isSuccessful() && response.body() != null) {
                String responseText = response.body().string();
                // The token JSON is taken from the "body" element of the response
                responseText = Jsoup.parse(responseText).getElementsByTag("body").first().text();
                ConnectionToken connectionToken = converter.fromJson(responseText, ConnectionToken.class);
                return connectionToken.getToken();
            }
            // This throw is caught by the block below and thrown again wrapped, so the caller gets
            // an exception whose cause is either this one or the original failure.
            throw new ConnectionTokenException("Creating connection token failed");
        } catch (Exception e) {
            throw new ConnectionTokenException("Creating connection token failed", e);
        }

    }

    public static String createPaymentIntent(String access_token, String amount, String userType, String client_id) {
        try {
            Response<JsonObject> response = api.createPaymentIntent(access_token, amount, userType, client_id).execute();
            if (response.isSuccessful() && response.body() != null) {
                JsonObject responseBody = response.body();
                // Expects a body shaped like {"data":[{"client_secret":...}]} and takes the secret
                // from the first element; a missing key or an empty array throws and ends in null.
                return responseBody.getAsJsonArray("data").get(0).getAsJsonObject().get("client_secret").getAsString();
            } else {
                Log.e("createPIError", (response.message() + " " + response.errorBody().string()));
            }
        } catch (Exception e) {
            Log.e("createPIError", e.getLocalizedMessage());
        }

        return null;
    }
    /**
     * Works like createPaymentIntent but for an existing intent ID, with the same reply shape and
     * the same null result on any failure.
     */
    public static String updatePaymentIntent(String access_token, String amount, String paymentIntentId, String client_id) {
        try {
            Response<JsonObject> response = api.updatePaymentIntent(access_token, amount, paymentIntentId, client_id).execute();
            if (response.isSuccessful() && response.body() != null) {
                JsonObject responseBody = response.body();
                return responseBody.getAsJsonArray("data").get(0).getAsJsonObject().get("client_secret").getAsString();
            } else {
                Log.e("createPIError", (response.message() + " " + response.errorBody().string()));
            }
        } catch (Exception e) {
            Log.e("createPIError", e.getLocalizedMessage());
        }

        return null;
    }
}
