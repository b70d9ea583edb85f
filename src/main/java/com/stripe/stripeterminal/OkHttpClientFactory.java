/*
 * Returns a new OkHttpClient with default settings on each create call.
 */
package com.stripe.stripeterminal;

import okhttp3.OkHttpClient;

public final class OkHttpClientFactory {
    public final OkHttpClient create() {
        return new OkHttpClient();
    }
}
