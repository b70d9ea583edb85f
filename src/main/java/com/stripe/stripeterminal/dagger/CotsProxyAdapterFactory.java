/*
 * Provider that builds the CotsProxyAdapter from the reader state machine and the raw COTS adapter
 * object, pulling both from providers on each get.
 */
package com.stripe.stripeterminal.dagger;

import com.stripe.stripeterminal.ReaderStateMachine;
import com.stripe.stripeterminal.adapter.CotsProxyAdapter;

import javax.inject.Provider;

public final class CotsProxyAdapterFactory implements Provider<CotsProxyAdapter> {
    private final CotsLoader module;

    private final Provider<ReaderStateMachine> readerStateMachineProvider;

    private final Provider<Object> cotsAdapterProvider;

    public CotsProxyAdapterFactory(CotsLoader module,
            Provider<ReaderStateMachine> readerStateMachineProvider,
            Provider<Object> cotsAdapterProvider) {
        this.module = module;
        this.readerStateMachineProvider = readerStateMachineProvider;
        this.cotsAdapterProvider = cotsAdapterProvider;
    }

    @Override
    public CotsProxyAdapter get() {
        // The adapter provider may yield null; createCotsProxyAdapter passes that on as null.
        return provideCotsProxyAdapter(module, readerStateMachineProvider.get(), cotsAdapterProvider.get());
    }

    public static CotsProxyAdapterFactory create(CotsLoader module,
            Provider<ReaderStateMachine> readerStateMachineProvider,
            Provider<Object> cotsAdapterProvider) {
        return new CotsProxyAdapterFactory(module, readerStateMachineProvider, cotsAdapterProvider);
    }

    /**
     * No null check, unlike the checked providers in this package, so a missing COTS SDK gives a
     * null CotsProxyAdapter instead of an exception.
     */
    public static CotsProxyAdapter provideCotsProxyAdapter(CotsLoader module,
            ReaderStateMachine stateMachine, Object cotsAdapter) {
        return module.createCotsProxyAdapter(stateMachine, cotsAdapter);
    }
}
