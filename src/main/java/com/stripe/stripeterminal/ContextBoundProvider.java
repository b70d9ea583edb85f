package com.stripe.stripeterminal;

import android.content.Context;

import javax.inject.Provider;

public final class ContextBoundProvider implements Provider<LocationTracker> {
    private final Provider<Context> contextProvider;

    public ContextBoundProvider(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    public static ContextBoundProvider create(Provider<Context> contextProvider) {
        return new ContextBoundProvider(contextProvider);
    }

    public static LocationTracker provide(Context context) {
        return new LocationTracker(context);
    }

    @Override
    public LocationTracker get() {
        return provide(this.contextProvider.get());
    }
}
