package fave.salon.fave_stylist.payment;

import l.x;

public class HttpClientFactory {

    /**
     * Returns the HTTP client used for backend requests, with the platform's default
     * certificate and hostname checks.
     */
    public static x createClient() {
        // Each call builds a new client. PaymentService calls this only once.
        final x.a_2 builder = new x.a_2();
        return builder.a();
    }
}
