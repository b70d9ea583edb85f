/*
 * Builds and wires the Bluetooth card reader objects: the reader controller, the over-the-air
 * update controller bound to it, the command object and the adapter. Every one of them uses the
 * application context captured at construction, not whatever context the caller passed. The steps
 * depend on each other in order: the controller must exist before the update controller and the
 * commands can take it, and createAdapter needs the commands and update controller, then registers
 * the finished adapter with both the reader event handler and the update listener.
 */
package com.stripe.stripeterminal.dagger;

import android.content.Context;

import com.stripe.stripeterminal.ReaderStateMachine;
import com.stripe.stripeterminal.adapter.BbposBluetoothAdapter;
import com.stripe.stripeterminal.bluetooth.BluetoothReaderCommands;
import com.stripe.stripeterminal.bluetooth.OtaListener;
import com.stripe.stripeterminal.bluetooth.ReaderCommands;
import com.stripe.stripeterminal.bluetooth.ReaderEventHandler;
import com.stripe.stripeterminal.logging.Logger;

import audio.bluetooth.CardReaderListener;
import vendor.cardreader.device.sdk.ota.BbDeviceOtaController;
import vendor.cardreader.device.sdk.ota.OtaBindException;

public final class ControllerModule {
    public static final Companion Companion = new Companion();
    /**
     * Shared logger; here it records only a failed bind of the update controller.
     */
    private static final Logger LOG = Logger.Companion.forClass(ControllerModule.class);
    private final Context appContext;

    public ControllerModule(Context context) {
        // Keeps the application context instead of the passed one, so the module never holds on to
        // a shorter-lived context such as an Activity.
        this.appContext = context.getApplicationContext();
    }

    public final CardReaderListener createController(ReaderEventHandler listener) {
        return CardReaderListener.create(appContext, listener);
    }

    public final BbDeviceOtaController createOtaController(CardReaderListener controller, OtaListener listener) {
        final BbDeviceOtaController otaController = BbDeviceOtaController.getInstance(appContext, listener);
        otaController.setOtaServerUrl("https://tms.bbpos.com:63357/HSMKeyWebService.svc/");
        try {
            // An OtaBindException from binding is logged, and the unbound controller is still returned.
            otaController.setBBDeviceController(controller);
        } catch (OtaBindException e) {
            LOG.logError(e);
        }
        return otaController;
    }

    public final ReaderCommands createReaderCommands(CardReaderListener controller, ReaderEventHandler listener)
    {
        // Installs new Bluetooth commands on the handler and returns whatever the handler then
        // reports through getController.
        listener.setController(new BluetoothReaderCommands(controller));
        return listener.getController();
    }

    /**
     * Builds the Bluetooth reader's adapter and points the reader and update listeners at it.
     */
    public final BbposBluetoothAdapter createAdapter(ReaderCommands commands, BbDeviceOtaController otaController,
            ReaderStateMachine stateMachine, ReaderEventHandler listener, OtaListener otaListener) {
        final BbposBluetoothAdapter adapter = new BbposBluetoothAdapter(commands, otaController, stateMachine);
        // Both listeners are pointed at the new adapter before it is returned, so events from the
        // reader and from updates reach it.
        listener.setAdapter(adapter);
        otaListener.setAdapter(adapter);
        return adapter;
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
