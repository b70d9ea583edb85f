package com.stripe.stripeterminal;

import android.content.Context;

public final class ContextBoundProvider implements j.a.a_2<LocationTracker> {
    private final j.a.a_2<Context> contextProvider;

    public ContextBoundProvider(j.a.a_2<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    public static ContextBoundProvider create(j.a.a_2<Context> contextProvider) {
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
