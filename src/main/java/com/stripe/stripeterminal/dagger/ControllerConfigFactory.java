package com.stripe.stripeterminal.dagger;

import com.stripe.stripeterminal.devicemodel.AppInfo;

import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Provides the AppInfo from ApplicationInfoModule, despite the controller-config name.
 */
public final class ControllerConfigFactory implements Provider<AppInfo> {
    private final ApplicationInfoModule module;

    public ControllerConfigFactory(ApplicationInfoModule module) {
        this.module = module;
    }

    @Override
    public AppInfo get() {
        return provideControllerOptions(module);
    }

    public static ControllerConfigFactory create(ApplicationInfoModule module) {
        return new ControllerConfigFactory(module);
    }

    public static AppInfo provideControllerOptions(ApplicationInfoModule module) {
        // Throws if the application information is null; the binding is non-nullable.
        return Preconditions.checkNotNull(module.provideApplicationInformation(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
