/*
 * Provider for the reader's over-the-air update controller: each get obtains the card reader
 * controller and an OtaListener, then has ControllerModule create the update controller bound to
 * that reader controller.
 */
package com.stripe.stripeterminal.dagger;

import com.stripe.stripeterminal.bluetooth.OtaListener;

import dagger.internal.Preconditions;

import audio.bluetooth.CardReaderListener;
import vendor.cardreader.device.sdk.ota.BbDeviceOtaController;

import javax.inject.Provider;

public final class OtaControllerProvider implements Provider<BbDeviceOtaController> {
    private final ControllerModule module;

    private final Provider<CardReaderListener> cardReaderListenerProvider;

    private final Provider<OtaListener> otaListenerProvider;

    public OtaControllerProvider(ControllerModule module,
            Provider<CardReaderListener> cardReaderListenerProvider,
            Provider<OtaListener> otaListenerProvider) {
        this.module = module;
        this.cardReaderListenerProvider = cardReaderListenerProvider;
        this.otaListenerProvider = otaListenerProvider;
    }

    @Override
    public BbDeviceOtaController get() {
        // The controller is requested before the listener; both come fresh from their providers on
        // every get.
        return provideOtaController(module, cardReaderListenerProvider.get(), otaListenerProvider.get());
    }

    public static OtaControllerProvider create(ControllerModule module,
            Provider<CardReaderListener> cardReaderListenerProvider,
            Provider<OtaListener> otaListenerProvider) {
        return new OtaControllerProvider(module, cardReaderListenerProvider, otaListenerProvider);
    }

    /**
     * checkNotNull throws a NullPointerException with this message on null, and
     * createOtaController returns its controller even when binding it to the reader fails, so a
     * bind failure does not reach callers.
     */
    public static BbDeviceOtaController provideOtaController(ControllerModule module,
            CardReaderListener controller, OtaListener listener) {
        return Preconditions.checkNotNull(module.createOtaController(controller, listener), "Cannot return null from a non-@Nullable @Provides method");
    }
}
