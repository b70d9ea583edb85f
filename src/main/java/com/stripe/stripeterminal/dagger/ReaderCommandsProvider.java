/*
 * Provider for the reader command object: each get obtains the card reader controller and the
 * ReaderEventHandler, and ControllerModule installs new Bluetooth commands built on that
 * controller into the handler. As a side effect, every get replaces the handler's commands with a
 * fresh BluetoothReaderCommands, so repeated calls are not free of effects.
 */
package com.stripe.stripeterminal.dagger;

import com.stripe.stripeterminal.bluetooth.ReaderCommands;
import com.stripe.stripeterminal.bluetooth.ReaderEventHandler;

import dagger.internal.Preconditions;

import audio.bluetooth.CardReaderListener;

import javax.inject.Provider;

/**
 * Provides the ReaderCommands exposed by the handler after commands are installed.
 */
public final class ReaderCommandsProvider implements Provider<ReaderCommands> {
    private final ControllerModule module;

    private final Provider<CardReaderListener> cardReaderListenerProvider;

    private final Provider<ReaderEventHandler> readerEventHandlerProvider;

    public ReaderCommandsProvider(ControllerModule module,
            Provider<CardReaderListener> cardReaderListenerProvider,
            Provider<ReaderEventHandler> readerEventHandlerProvider) {
        this.module = module;
        this.cardReaderListenerProvider = cardReaderListenerProvider;
        this.readerEventHandlerProvider = readerEventHandlerProvider;
    }

    @Override
    public ReaderCommands get() {
        // The controller is fetched before the handler, and both are passed straight to the
        // module.
        return provideReaderCommands(module, cardReaderListenerProvider.get(), readerEventHandlerProvider.get());
    }

    public static ReaderCommandsProvider create(ControllerModule module,
            Provider<CardReaderListener> cardReaderListenerProvider,
            Provider<ReaderEventHandler> readerEventHandlerProvider) {
        return new ReaderCommandsProvider(module, cardReaderListenerProvider, readerEventHandlerProvider);
    }

    /**
     * Throws a NullPointerException with this message if the handler's getController yields null
     * after setController.
     */
    public static ReaderCommands provideReaderCommands(ControllerModule module,
            CardReaderListener controller, ReaderEventHandler listener) {
        return Preconditions.checkNotNull(module.createReaderCommands(controller, listener), "Cannot return null from a non-@Nullable @Provides method");
    }
}
