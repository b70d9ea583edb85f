/*
 * An injection provider that creates a new LocationTracker on each get call, using the Context the
 * wrapped provider supplies at that time; provide builds one directly from a given Context.
 */
package com.stripe.stripeterminal;

import android.content.Context;

import javax.inject.Provider;

public final class LocationTrackerProvider implements Provider<LocationTracker> {
    private final Provider<Context> contextProvider;

    public LocationTrackerProvider(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    public static LocationTrackerProvider create(Provider<Context> contextProvider) {
        return new LocationTrackerProvider(contextProvider);
    }

    public static LocationTracker provide(Context context) {
        return new LocationTracker(context);
    }

    @Override
    public LocationTracker get() {
        return provide(this.contextProvider.get());
    }
}
