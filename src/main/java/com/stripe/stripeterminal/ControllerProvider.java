package com.stripe.stripeterminal;

import com.stripe.stripeterminal.request.ApiClient;
import com.stripe.stripeterminal.request.ApiRequestFactory;

public final class ControllerProvider implements j.a.a_2<TerminalSession> {
    private final j.a.a_2<com.stripe.stripeterminal.adapter.Operation> readerProvider;
    private final j.a.a_2<ApiClient> configProvider;
    private final j.a.a_2<ApiRequestFactory> dataProvider;
    private final j.a.a_2<Initializable> initializerProvider;
    private final j.a.a_2<ReaderStateMachine> statusProvider;
    private final j.a.a_2<ConnectionTokenManager> listenerProvider;
    private final j.a.a_2<StatusNotifier> notifierProvider;

    public ControllerProvider(j.a.a_2<com.stripe.stripeterminal.adapter.Operation> readerProvider, j.a.a_2<ApiClient> configProvider, j.a.a_2<ApiRequestFactory> dataProvider, j.a.a_2<Initializable> initializerProvider, j.a.a_2<ReaderStateMachine> statusProvider, j.a.a_2<ConnectionTokenManager> listenerProvider, j.a.a_2<StatusNotifier> notifierProvider) {
        this.readerProvider = readerProvider;
        this.configProvider = configProvider;
        this.dataProvider = dataProvider;
        this.initializerProvider = initializerProvider;
        this.statusProvider = statusProvider;
        this.listenerProvider = listenerProvider;
        this.notifierProvider = notifierProvider;
    }

    public static ControllerProvider create(j.a.a_2<com.stripe.stripeterminal.adapter.Operation> readerProvider, j.a.a_2<ApiClient> configProvider, j.a.a_2<ApiRequestFactory> dataProvider, j.a.a_2<Initializable> initializerProvider, j.a.a_2<ReaderStateMachine> statusProvider, j.a.a_2<ConnectionTokenManager> listenerProvider, j.a.a_2<StatusNotifier> notifierProvider) {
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
