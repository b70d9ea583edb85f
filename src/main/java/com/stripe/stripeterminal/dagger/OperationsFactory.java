package com.stripe.stripeterminal.dagger;

import com.stripe.stripeterminal.callback.ReaderCommands;

import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Provides the ReaderCommands built by TerminalModule.operations().
 */
public final class OperationsFactory implements Provider<ReaderCommands> {
    private final TerminalModule module;

    public OperationsFactory(TerminalModule module) {
        this.module = module;
    }

    @Override
    public ReaderCommands get() {
        return provideOperations(module);
    }

    public static OperationsFactory create(TerminalModule module) {
        return new OperationsFactory(module);
    }

    public static ReaderCommands provideOperations(TerminalModule module) {
        // Throws if operations() returns null; the binding is non-nullable.
        return Preconditions.checkNotNull(module.operations(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
