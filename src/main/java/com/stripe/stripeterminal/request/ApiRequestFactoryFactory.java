/*
 * Provider that assembles an ApiRequestFactory from four injected providers. get asks each
 * provider for its current value (app info, location tracker, session token manager, reader state
 * machine) and hands them to newInstance. create builds this provider from the four providers, and
 * newInstance builds a factory straight from ready values.
 */
package com.stripe.stripeterminal.request;

import com.stripe.stripeterminal.LocationTracker;
import com.stripe.stripeterminal.ReaderStateMachine;
import com.stripe.stripeterminal.SessionTokenManager;
import com.stripe.stripeterminal.devicemodel.AppInfo;
import javax.inject.Provider;

/**
 * Holds providers rather than the values themselves, so each dependency is resolved only when get
 * runs.
 */
public final class ApiRequestFactoryFactory implements Provider<ApiRequestFactory> {
    private final Provider<AppInfo> appInfoProvider;
    private final Provider<LocationTracker> locationTrackerProvider;
    private final Provider<SessionTokenManager> sessionTokenManagerProvider;
    private final Provider<ReaderStateMachine> stateMachineProvider;

    public ApiRequestFactoryFactory(
            Provider<AppInfo> appInfoProvider,
            Provider<LocationTracker> locationTrackerProvider,
            Provider<SessionTokenManager> sessionTokenManagerProvider,
            Provider<ReaderStateMachine> stateMachineProvider
    ) {
        this.appInfoProvider = appInfoProvider;
        this.locationTrackerProvider = locationTrackerProvider;
        this.sessionTokenManagerProvider = sessionTokenManagerProvider;
        this.stateMachineProvider = stateMachineProvider;
    }

    public static ApiRequestFactoryFactory create(
            Provider<AppInfo> appInfoProvider,
            Provider<LocationTracker> locationTrackerProvider,
            Provider<SessionTokenManager> sessionTokenManagerProvider,
            Provider<ReaderStateMachine> stateMachineProvider
    ) {
        return new ApiRequestFactoryFactory(
                appInfoProvider,
                locationTrackerProvider,
                sessionTokenManagerProvider,
                stateMachineProvider
        );
    }

    /**
     * The argument order must match the ApiRequestFactory constructor: app info, location tracker,
     * session token manager, then state machine.
     */
    public static ApiRequestFactory newInstance(
            AppInfo appInfo,
            LocationTracker locationTracker,
            SessionTokenManager sessionTokenManager,
            ReaderStateMachine stateMachine
    ) {
        return new ApiRequestFactory(appInfo, locationTracker, sessionTokenManager, stateMachine);
    }

    @Override
    public ApiRequestFactory get() {
        // Every call resolves all four providers and returns a new ApiRequestFactory; nothing is
        // cached between calls.
        return newInstance(
                appInfoProvider.get(),
                locationTrackerProvider.get(),
                sessionTokenManagerProvider.get(),
                stateMachineProvider.get()
        );
    }
}
