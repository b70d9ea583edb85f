package fave.salon.fave_stylist.payment;

import okhttp3.OkHttpClient;

public class HttpClientFactory {

    /**
     * Returns the HTTP client used for backend requests, with the platform's default
     * certificate and hostname checks.
     */
    public static OkHttpClient createClient() {
        // Each call builds a new client. PaymentService calls this only once.
        return new OkHttpClient.Builder().build();
    }
}
