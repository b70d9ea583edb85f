package com.stripe.stripeterminal.request;

import com.stripe.stripeterminal.LocationTracker;
import com.stripe.stripeterminal.ReaderStateMachine;
import com.stripe.stripeterminal.SessionTokenManager;
import com.stripe.stripeterminal.devicemodel.AppInfo;
import javax.inject.Provider;

/**
 * Builds a new ApiRequestFactory on every get(); all four dependencies are fetched again from
 * their providers each time.
 */
public final class ApiRequestFactoryFactory implements Provider<ApiRequestFactory> {
    private final Provider<AppInfo> appInfoProvider;
    private final Provider<LocationTracker> locationHandlerProvider;
    private final Provider<SessionTokenManager> sessionTokenManagerProvider;
    private final Provider<ReaderStateMachine> statusManagerProvider;

    public ApiRequestFactoryFactory(
            Provider<AppInfo> appInfoProvider,
            Provider<LocationTracker> locationHandlerProvider,
            Provider<SessionTokenManager> sessionTokenManagerProvider,
            Provider<ReaderStateMachine> statusManagerProvider
    ) {
        this.appInfoProvider = appInfoProvider;
        this.locationHandlerProvider = locationHandlerProvider;
        this.sessionTokenManagerProvider = sessionTokenManagerProvider;
        this.statusManagerProvider = statusManagerProvider;
    }

    /**
     * Static entry point that only wraps the given providers; nothing is resolved until get() is
     * called.
     */
    public static ApiRequestFactoryFactory create(
            Provider<AppInfo> appInfoProvider,
            Provider<LocationTracker> locationHandlerProvider,
            Provider<SessionTokenManager> sessionTokenManagerProvider,
            Provider<ReaderStateMachine> statusManagerProvider
    ) {
        return new ApiRequestFactoryFactory(
                appInfoProvider,
                locationHandlerProvider,
                sessionTokenManagerProvider,
                statusManagerProvider
        );
    }

    /**
     * Builds the factory directly from resolved values, bypassing the providers.
     */
    public static ApiRequestFactory newInstance(
            AppInfo appInfo,
            LocationTracker locationHandler,
            SessionTokenManager sessionTokenManager,
            ReaderStateMachine statusManager
    ) {
        return new ApiRequestFactory(appInfo, locationHandler, sessionTokenManager, statusManager);
    }

    @Override
    public ApiRequestFactory get() {
        // Each get() call resolves a fresh set of dependencies from the four providers.
        return newInstance(
                appInfoProvider.get(),
                locationHandlerProvider.get(),
                sessionTokenManagerProvider.get(),
                statusManagerProvider.get()
        );
    }
}
