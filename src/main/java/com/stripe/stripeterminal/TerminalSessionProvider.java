/*
 * A Provider that assembles a TerminalSession from seven collaborators: the reader adapter, the
 * API client and its request factory, the startup check, the reader state machine, the
 * connection-token manager and the session-token manager. get asks each provider for its object
 * and passes the results in that order to the TerminalSession constructor. The static provide does
 * the same for objects already built. Nothing is cached here, so TerminalComponent wraps this in
 * SingletonProvider.scoped. There the adapter is the ReaderRouter and the startup check is the
 * LocationValidator.
 */
package com.stripe.stripeterminal;

import com.stripe.stripeterminal.request.ApiClient;
import com.stripe.stripeterminal.request.ApiRequestFactory;

public final class TerminalSessionProvider implements javax.inject.Provider<TerminalSession> {
    private final javax.inject.Provider<com.stripe.stripeterminal.adapter.ReaderAdapter> adapterProvider;
    private final javax.inject.Provider<ApiClient> apiClientProvider;
    private final javax.inject.Provider<ApiRequestFactory> apiRequestFactoryProvider;
    /**
     * The Initializable the session is given. In TerminalComponent it comes from the same provider
     * that getInitializable reads for initTerminal's location check.
     */
    private final javax.inject.Provider<Initializable> initializerProvider;
    private final javax.inject.Provider<ReaderStateMachine> stateMachineProvider;
    private final javax.inject.Provider<ConnectionTokenManager> tokenManagerProvider;
    private final javax.inject.Provider<SessionTokenManager> sessionTokenManagerProvider;

    public TerminalSessionProvider(javax.inject.Provider<com.stripe.stripeterminal.adapter.ReaderAdapter> adapterProvider, javax.inject.Provider<ApiClient> apiClientProvider, javax.inject.Provider<ApiRequestFactory> apiRequestFactoryProvider, javax.inject.Provider<Initializable> initializerProvider, javax.inject.Provider<ReaderStateMachine> stateMachineProvider, javax.inject.Provider<ConnectionTokenManager> tokenManagerProvider, javax.inject.Provider<SessionTokenManager> sessionTokenManagerProvider) {
        this.adapterProvider = adapterProvider;
        this.apiClientProvider = apiClientProvider;
        this.apiRequestFactoryProvider = apiRequestFactoryProvider;
        this.initializerProvider = initializerProvider;
        this.stateMachineProvider = stateMachineProvider;
        this.tokenManagerProvider = tokenManagerProvider;
        this.sessionTokenManagerProvider = sessionTokenManagerProvider;
    }

    public static TerminalSessionProvider create(javax.inject.Provider<com.stripe.stripeterminal.adapter.ReaderAdapter> adapterProvider, javax.inject.Provider<ApiClient> apiClientProvider, javax.inject.Provider<ApiRequestFactory> apiRequestFactoryProvider, javax.inject.Provider<Initializable> initializerProvider, javax.inject.Provider<ReaderStateMachine> stateMachineProvider, javax.inject.Provider<ConnectionTokenManager> tokenManagerProvider, javax.inject.Provider<SessionTokenManager> sessionTokenManagerProvider) {
        return new TerminalSessionProvider(adapterProvider, apiClientProvider, apiRequestFactoryProvider, initializerProvider, stateMachineProvider, tokenManagerProvider, sessionTokenManagerProvider);
    }

    /**
     * All seven parameter types differ, so passing them in the wrong order does not compile.
     */
    public static TerminalSession provide(com.stripe.stripeterminal.adapter.ReaderAdapter operation, ApiClient apiClient, ApiRequestFactory requestFactory, Initializable initializer, ReaderStateMachine stateMachine, ConnectionTokenManager tokenManager, SessionTokenManager sessionTokenManager) {
        return new TerminalSession(operation, apiClient, requestFactory, initializer, stateMachine, tokenManager, sessionTokenManager);
    }

    @Override
    public TerminalSession get() {
        // Each get calls every provider's get once. Unscoped providers passed in would give each
        // new session fresh copies of those objects.
        return provide(this.adapterProvider.get(), this.apiClientProvider.get(), this.apiRequestFactoryProvider.get(), this.initializerProvider.get(), this.stateMachineProvider.get(), this.tokenManagerProvider.get(), this.sessionTokenManagerProvider.get());
    }
}
