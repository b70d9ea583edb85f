/*
 * An injection provider that asks OkHttpClientFactory for a new client on every get call.
 */
package com.stripe.stripeterminal;

import dagger.internal.Preconditions;
import okhttp3.OkHttpClient;

import javax.inject.Provider;

public final class OkHttpClientProvider implements Provider<OkHttpClient> {
    private final OkHttpClientFactory factory;

    public OkHttpClientProvider(OkHttpClientFactory factory) {
        this.factory = factory;
    }

    public static OkHttpClientProvider create(OkHttpClientFactory factory) {
        return new OkHttpClientProvider(factory);
    }

    public static OkHttpClient provideNonNull(OkHttpClientFactory factory) {
        // Dagger's checkNotNull throws with this message if the factory returns null, so callers
        // never receive null.
        return Preconditions.checkNotNull(factory.create(), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public OkHttpClient get() {
        return provideNonNull(this.factory);
    }
}
