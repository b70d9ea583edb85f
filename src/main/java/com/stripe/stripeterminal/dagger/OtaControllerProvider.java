package com.stripe.stripeterminal.dagger;

import com.stripe.stripeterminal.bluetooth.OtaListener;

import dagger.internal.Preconditions;

import audio.bluetooth.a_2;
import e.h.a.b.h0.d_2;

import javax.inject.Provider;

/**
 * Provides the OTA controller bound to a reader controller and OtaListener.
 */
public final class OtaControllerProvider implements Provider<d_2> {
    private final ControllerModule module;

    private final Provider<a_2> cardReaderListenerProvider;

    private final Provider<OtaListener> otaListenerProvider;

    public OtaControllerProvider(ControllerModule module,
            Provider<a_2> cardReaderListenerProvider,
            Provider<OtaListener> otaListenerProvider) {
        this.module = module;
        this.cardReaderListenerProvider = cardReaderListenerProvider;
        this.otaListenerProvider = otaListenerProvider;
    }

    @Override
    public d_2 get() {
        // Each call takes both dependencies from their providers; unscoped providers build new
        // ones.
        return provideOtaController(module, cardReaderListenerProvider.get(), otaListenerProvider.get());
    }

    public static OtaControllerProvider create(ControllerModule module,
            Provider<a_2> cardReaderListenerProvider,
            Provider<OtaListener> otaListenerProvider) {
        return new OtaControllerProvider(module, cardReaderListenerProvider, otaListenerProvider);
    }

    public static d_2 provideOtaController(ControllerModule module,
            a_2 controller, OtaListener listener) {
        // Throws on null, so callers always get an OTA controller, even when binding failed and
        // was only logged.
        return Preconditions.checkNotNull(module.createOtaController(controller, listener), "Cannot return null from a non-@Nullable @Provides method");
    }
}
