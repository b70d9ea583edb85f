/*
 * A Provider that hands out the TerminalListener held by a TerminalModule and checks that it is
 * not null. The module's terminalListener returns the same LoggingReaderListener object as its
 * loggingListener, so the state machine built on this provider and the ReaderController share one
 * listener.
 */
package com.stripe.stripeterminal.dagger;

import com.stripe.stripeterminal.callback.TerminalListener;

import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Provides the TerminalListener built by TerminalModule.terminalListener().
 */
public final class TerminalListenerFactory implements Provider<TerminalListener> {
    private final TerminalModule module;

    public TerminalListenerFactory(TerminalModule module) {
        this.module = module;
    }

    @Override
    public TerminalListener get() {
        return provideTerminalListener(module);
    }

    public static TerminalListenerFactory create(TerminalModule module) {
        return new TerminalListenerFactory(module);
    }

    public static TerminalListener provideTerminalListener(TerminalModule module) {
        // Throws if terminalListener() returns null; the binding is non-nullable.
        return Preconditions.checkNotNull(module.terminalListener(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
