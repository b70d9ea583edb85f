/*
 * An injection provider that builds a new ReaderStateMachine on each get call, wired to the
 * TerminalListener the wrapped provider returns at that moment. Each call therefore gives an
 * independent machine starting NOT_CONNECTED and NOT_READY.
 */
package com.stripe.stripeterminal;

public final class ReaderStateMachineProvider implements javax.inject.Provider<ReaderStateMachine> {
    private final javax.inject.Provider<com.stripe.stripeterminal.callback.TerminalListener> provider;

    public ReaderStateMachineProvider(javax.inject.Provider<com.stripe.stripeterminal.callback.TerminalListener> provider) {
        this.provider = provider;
    }

    public static ReaderStateMachineProvider create(javax.inject.Provider<com.stripe.stripeterminal.callback.TerminalListener> provider) {
        return new ReaderStateMachineProvider(provider);
    }

    public static ReaderStateMachine provide(com.stripe.stripeterminal.callback.TerminalListener listener) {
        return new ReaderStateMachine(listener);
    }

    @Override
    public ReaderStateMachine get() {
        return provide(this.provider.get());
    }
}
