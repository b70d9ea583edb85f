package com.stripe.stripeterminal;

import dagger.internal.Preconditions;
import okhttp3.OkHttpClient;

import javax.inject.Provider;

public final class ValueProvider implements Provider<OkHttpClient> {
    private final ValueFactory factory;

    public ValueProvider(ValueFactory factory) {
        this.factory = factory;
    }

    public static ValueProvider create(ValueFactory factory) {
        return new ValueProvider(factory);
    }

    public static OkHttpClient provideNonNull(ValueFactory factory) {
        return Preconditions.checkNotNull(factory.create(), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public OkHttpClient get() {
        return provideNonNull(this.factory);
    }
}
