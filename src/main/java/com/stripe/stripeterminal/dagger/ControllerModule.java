package com.stripe.stripeterminal.dagger;

import android.content.Context;

import com.stripe.stripeterminal.bluetooth.BluetoothReaderCommands;
import com.stripe.stripeterminal.bluetooth.OtaListener;
import com.stripe.stripeterminal.bluetooth.ReaderController;
import com.stripe.stripeterminal.bluetooth.ReaderEventHandler;
import com.stripe.stripeterminal.logging.Logger;

import audio.bluetooth.a_2;
import e.h.a.b.h0.b_2;
import e.h.a.b.h0.d_2;

/**
 * Builds the Bluetooth reader controller, its OTA controller and the command wrapper.
 */
public final class ControllerModule {
    public static final Companion Companion = new Companion();
    private static final Logger LOG = Logger.Companion.forClass(ControllerModule.class);
    private final Context appContext;

    public ControllerModule(Context context) {
        // Keeps the application context so the controllers do not hold an Activity alive.
        final Context applicationContext = context.getApplicationContext();
        this.appContext = applicationContext;
    }

    public final a_2 createController(ReaderEventHandler listener) {
        final a_2 controller = a_2.f3(appContext, listener);
        return controller;
    }

    /**
     * Creates the OTA controller, sets its service URL, then binds it to the reader controller.
     */
    public final d_2 createOtaController(a_2 controller, OtaListener listener) {
        final d_2 otaController = d_2.o(appContext, listener);
        otaController.u("https://tms.bbpos.com:63357/HSMKeyWebService.svc/");
        try {
            // lets the checked catch below compile
            if (false) {
                // Never runs; it exists only so the checked b_2 catch compiles.
                throw (b_2) null;
            }
            // A b_2 from binding is logged, and the unbound controller is still returned.
            otaController.t(controller);
        } catch (b_2 e) {
            LOG.logError(e);
        }
        return otaController;
    }

    /**
     * Installs Bluetooth commands on the handler and returns the controller it exposes.
     */
    public final ReaderController createCallback(a_2 controller, ReaderEventHandler listener)
    {
        listener.setController(new BluetoothReaderCommands(controller));
        return listener.getController();
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
