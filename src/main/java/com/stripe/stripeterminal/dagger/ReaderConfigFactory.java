package com.stripe.stripeterminal.dagger;

import com.stripe.stripeterminal.devicemodel.Clock;

import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Provides the Clock from ApplicationInfoModule, despite the reader-config name.
 */
public final class ReaderConfigFactory implements Provider<Clock> {
    private final ApplicationInfoModule module;

    public ReaderConfigFactory(ApplicationInfoModule module) {
        this.module = module;
    }

    @Override
    public Clock get() {
        return provideReaderOptions(module);
    }

    public static ReaderConfigFactory create(ApplicationInfoModule module) {
        return new ReaderConfigFactory(module);
    }

    public static Clock provideReaderOptions(ApplicationInfoModule module) {
        // Throws if getClock() returns null; the binding is non-nullable.
        return Preconditions.checkNotNull(module.getClock(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
