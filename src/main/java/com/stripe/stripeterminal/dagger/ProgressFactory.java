package com.stripe.stripeterminal.dagger;

import com.stripe.stripeterminal.LoggingReaderListener;

import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Provides the LoggingReaderListener built by TerminalModule.progress().
 */
public final class ProgressFactory implements Provider<LoggingReaderListener> {
    private final TerminalModule module;

    public ProgressFactory(TerminalModule module) {
        this.module = module;
    }

    @Override
    public LoggingReaderListener get() {
        return provideProgress(module);
    }

    public static ProgressFactory create(TerminalModule module) {
        return new ProgressFactory(module);
    }

    public static LoggingReaderListener provideProgress(TerminalModule module) {
        // Throws if progress() returns null; the binding is non-nullable.
        return Preconditions.checkNotNull(module.progress(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
