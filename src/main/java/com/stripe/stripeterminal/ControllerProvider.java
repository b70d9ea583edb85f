package com.stripe.stripeterminal;

import com.stripe.stripeterminal.request.ApiClient;
import com.stripe.stripeterminal.request.ApiRequestFactory;

public final class ControllerProvider implements javax.inject.Provider<TerminalSession> {
    private final javax.inject.Provider<com.stripe.stripeterminal.adapter.Operation> readerProvider;
    private final javax.inject.Provider<ApiClient> configProvider;
    private final javax.inject.Provider<ApiRequestFactory> dataProvider;
    private final javax.inject.Provider<Initializable> initializerProvider;
    private final javax.inject.Provider<ReaderStateMachine> statusProvider;
    private final javax.inject.Provider<ConnectionTokenManager> listenerProvider;
    private final javax.inject.Provider<StatusNotifier> notifierProvider;

    public ControllerProvider(javax.inject.Provider<com.stripe.stripeterminal.adapter.Operation> readerProvider, javax.inject.Provider<ApiClient> configProvider, javax.inject.Provider<ApiRequestFactory> dataProvider, javax.inject.Provider<Initializable> initializerProvider, javax.inject.Provider<ReaderStateMachine> statusProvider, javax.inject.Provider<ConnectionTokenManager> listenerProvider, javax.inject.Provider<StatusNotifier> notifierProvider) {
        this.readerProvider = readerProvider;
        this.configProvider = configProvider;
        this.dataProvider = dataProvider;
        this.initializerProvider = initializerProvider;
        this.statusProvider = statusProvider;
        this.listenerProvider = listenerProvider;
        this.notifierProvider = notifierProvider;
    }

    public static ControllerProvider create(javax.inject.Provider<com.stripe.stripeterminal.adapter.Operation> readerProvider, javax.inject.Provider<ApiClient> configProvider, javax.inject.Provider<ApiRequestFactory> dataProvider, javax.inject.Provider<Initializable> initializerProvider, javax.inject.Provider<ReaderStateMachine> statusProvider, javax.inject.Provider<ConnectionTokenManager> listenerProvider, javax.inject.Provider<StatusNotifier> notifierProvider) {
        return new ControllerProvider(readerProvider, configProvider, dataProvider, initializerProvider, statusProvider, listenerProvider, notifierProvider);
    }

    public static TerminalSession provide(com.stripe.stripeterminal.adapter.Operation operation, ApiClient apiClient, ApiRequestFactory requestFactory, Initializable initializer, ReaderStateMachine stateMachine, ConnectionTokenManager tokenManager, StatusNotifier notifier) {
        return new TerminalSession(operation, apiClient, requestFactory, initializer, stateMachine, tokenManager, notifier);
    }

    @Override
    public TerminalSession get() {
        return provide(this.readerProvider.get(), this.configProvider.get(), this.dataProvider.get(), this.initializerProvider.get(), this.statusProvider.get(), this.listenerProvider.get(), this.notifierProvider.get());
    }
}
