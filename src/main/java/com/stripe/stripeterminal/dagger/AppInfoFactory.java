/*
 * Provider that hands out the AppInfo from an ApplicationInfoModule, asking the module again on
 * every get rather than caching the first value.
 */
package com.stripe.stripeterminal.dagger;

import com.stripe.stripeterminal.devicemodel.AppInfo;

import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Provides the AppInfo from ApplicationInfoModule.
 */
public final class AppInfoFactory implements Provider<AppInfo> {
    private final ApplicationInfoModule module;

    public AppInfoFactory(ApplicationInfoModule module) {
        this.module = module;
    }

    @Override
    public AppInfo get() {
        return provideApplicationInformation(module);
    }

    public static AppInfoFactory create(ApplicationInfoModule module) {
        return new AppInfoFactory(module);
    }

    /**
     * Static path shared by get; Preconditions.checkNotNull throws a NullPointerException with
     * this message if the module returns null, so callers never receive null.
     */
    public static AppInfo provideApplicationInformation(ApplicationInfoModule module) {
        return Preconditions.checkNotNull(module.provideApplicationInformation(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
