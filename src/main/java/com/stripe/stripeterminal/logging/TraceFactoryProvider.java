/*
 * Injection provider that builds a TraceFactory from a Clock taken from another provider. Each
 * get() asks the clock provider again and returns a new TraceFactory. of() and
 * createTraceFactory() are static shortcuts for the same construction.
 */
package com.stripe.stripeterminal.logging;

import com.stripe.stripeterminal.devicemodel.Clock;

import javax.inject.Provider;

public final class TraceFactoryProvider implements Provider<TraceFactory> {
    private final Provider<Clock> provider;

    public TraceFactoryProvider(Provider<Clock> clockProvider) {
        this.provider = clockProvider;
    }

    public static TraceFactoryProvider of(Provider<Clock> clockProvider) {
        return new TraceFactoryProvider(clockProvider);
    }

    public static TraceFactory createTraceFactory(Clock clock) {
        return new TraceFactory(clock);
    }

    @Override
    public TraceFactory get() {
        return createTraceFactory(this.provider.get());
    }
}
