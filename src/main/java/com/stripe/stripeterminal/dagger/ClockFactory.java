/*
 * Provider that returns the module's Clock on each get, through a static method that can also be
 * called without a factory instance.
 */
package com.stripe.stripeterminal.dagger;

import com.stripe.stripeterminal.devicemodel.Clock;

import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Provides the Clock from ApplicationInfoModule.
 */
public final class ClockFactory implements Provider<Clock> {
    private final ApplicationInfoModule module;

    public ClockFactory(ApplicationInfoModule module) {
        this.module = module;
    }

    @Override
    public Clock get() {
        return provideClock(module);
    }

    public static ClockFactory create(ApplicationInfoModule module) {
        return new ClockFactory(module);
    }

    /**
     * Fails fast with a NullPointerException carrying this message if the module's getClock
     * returns null.
     */
    public static Clock provideClock(ApplicationInfoModule module) {
        return Preconditions.checkNotNull(module.getClock(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
