/*
 * Provider for the card reader controller: each get first obtains a ReaderEventHandler from its
 * provider, then asks ControllerModule to create a controller that reports to that handler.
 */
package com.stripe.stripeterminal.dagger;

import com.stripe.stripeterminal.bluetooth.ReaderEventHandler;

import dagger.internal.Preconditions;

import audio.bluetooth.CardReaderListener;

import javax.inject.Provider;

public final class ControllerProvider implements Provider<CardReaderListener> {
    private final ControllerModule module;

    private final Provider<ReaderEventHandler> readerEventHandlerProvider;

    public ControllerProvider(ControllerModule module,
            Provider<ReaderEventHandler> readerEventHandlerProvider) {
        this.module = module;
        this.readerEventHandlerProvider = readerEventHandlerProvider;
    }

    @Override
    public CardReaderListener get() {
        // The handler is fetched on every call, so each get builds a new controller around
        // whatever handler the provider gives.
        return provideController(module, readerEventHandlerProvider.get());
    }

    public static ControllerProvider create(ControllerModule module,
            Provider<ReaderEventHandler> readerEventHandlerProvider) {
        return new ControllerProvider(module, readerEventHandlerProvider);
    }

    /**
     * Throws a NullPointerException with this message when createController returns null.
     */
    public static CardReaderListener provideController(ControllerModule module,
            ReaderEventHandler listener) {
        return Preconditions.checkNotNull(module.createController(listener), "Cannot return null from a non-@Nullable @Provides method");
    }
}
