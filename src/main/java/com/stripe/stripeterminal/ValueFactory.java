package com.stripe.stripeterminal;

import okhttp3.OkHttpClient;

public final class ValueFactory {
    public final OkHttpClient create() {
        return new OkHttpClient();
    }
}
