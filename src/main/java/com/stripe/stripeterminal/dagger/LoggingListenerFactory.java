/*
 * A Provider that hands out the LoggingReaderListener held by a TerminalModule and checks that it
 * is not null on the way out. TerminalModule.loggingListener returns its one stored object, so
 * each get with the same module yields the same instance. The static provideLoggingListener serves
 * callers that have no factory.
 */
package com.stripe.stripeterminal.dagger;

import com.stripe.stripeterminal.LoggingReaderListener;

import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Provides the LoggingReaderListener built by TerminalModule.loggingListener().
 */
public final class LoggingListenerFactory implements Provider<LoggingReaderListener> {
    private final TerminalModule module;

    public LoggingListenerFactory(TerminalModule module) {
        this.module = module;
    }

    @Override
    public LoggingReaderListener get() {
        return provideLoggingListener(module);
    }

    public static LoggingListenerFactory create(TerminalModule module) {
        return new LoggingListenerFactory(module);
    }

    public static LoggingReaderListener provideLoggingListener(TerminalModule module) {
        // Throws if loggingListener() returns null; the binding is non-nullable.
        return Preconditions.checkNotNull(module.loggingListener(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
