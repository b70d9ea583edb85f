package com.stripe.stripeterminal.dagger;

import com.stripe.stripeterminal.bluetooth.ReaderController;
import com.stripe.stripeterminal.bluetooth.ReaderEventHandler;

import dagger.internal.Preconditions;

import audio.bluetooth.a_2;

import javax.inject.Provider;

/**
 * Provides the ReaderController exposed by the handler after commands are installed.
 */
public final class ListenerProvider implements Provider<ReaderController> {
    private final ControllerModule module;

    private final Provider<a_2> cardReaderListenerProvider;

    private final Provider<ReaderEventHandler> readerEventHandlerProvider;

    public ListenerProvider(ControllerModule module,
            Provider<a_2> cardReaderListenerProvider,
            Provider<ReaderEventHandler> readerEventHandlerProvider) {
        this.module = module;
        this.cardReaderListenerProvider = cardReaderListenerProvider;
        this.readerEventHandlerProvider = readerEventHandlerProvider;
    }

    @Override
    public ReaderController get() {
        // The controller and handler come from separate providers; they should share scope so
        // commands reach the matching handler.
        return provideListener(module, cardReaderListenerProvider.get(), readerEventHandlerProvider.get());
    }

    public static ListenerProvider create(ControllerModule module,
            Provider<a_2> cardReaderListenerProvider,
            Provider<ReaderEventHandler> readerEventHandlerProvider) {
        return new ListenerProvider(module, cardReaderListenerProvider, readerEventHandlerProvider);
    }

    public static ReaderController provideListener(ControllerModule module,
            a_2 controller, ReaderEventHandler listener) {
        // Throws if the handler exposes no controller after setController.
        return Preconditions.checkNotNull(module.createCallback(controller, listener), "Cannot return null from a non-@Nullable @Provides method");
    }
}
