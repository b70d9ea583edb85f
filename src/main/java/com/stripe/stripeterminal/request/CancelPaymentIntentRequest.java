/*
 * Builds the POST that cancels a payment intent. The path embeds the intent id, the body only asks
 * the API to expand the source field, and the caller supplies the headers.
 */
package com.stripe.stripeterminal.request;

import kotlin.jvm.internal.DefaultConstructorMarker;
import okhttp3.FormBody;
import okhttp3.Headers;

import java.util.Locale;

public final class CancelPaymentIntentRequest extends PostRequest {
    public static final Companion Companion = new Companion(null);
    private final FormBody body;
    private final Headers headers;
    private final String path;

    public CancelPaymentIntentRequest(String intentId, Headers headers) {
        this.headers = headers;
        this.body = new FormBody.Builder().add("expand[]", "source").build();
        // Locale.US keeps the formatting fixed; for the id "pi_123" the path is
        // "/v1/payment_intents/pi_123/cancel".
        this.path = String.format(Locale.US, "/v1/payment_intents/%s/cancel", intentId);
    }

    @Override public Headers getHeaders() {
        return headers;
    }

    @Override public String getPath() {
        return path;
    }

    @Override public FormBody getBody() {
        return body;
    }

    public static final class Companion {
        private Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
