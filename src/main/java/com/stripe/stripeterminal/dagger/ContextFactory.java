/*
 * Provider that returns the module's Android Context on each get, through a static method usable
 * without an instance.
 */
package com.stripe.stripeterminal.dagger;

import android.content.Context;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ContextFactory implements Provider<Context> {
    private final ApplicationInfoModule module;

    public ContextFactory(ApplicationInfoModule module) {
        this.module = module;
    }

    @Override
    public Context get() {
        return provideContext(module);
    }

    public static ContextFactory create(ApplicationInfoModule module) {
        return new ContextFactory(module);
    }

    /**
     * Throws a NullPointerException with this message if the module's getContext returns null.
     */
    public static Context provideContext(ApplicationInfoModule module) {
        return Preconditions.checkNotNull(module.getContext(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
