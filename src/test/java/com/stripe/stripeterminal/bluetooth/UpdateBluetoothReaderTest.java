/*
 * Checks a connected Bluetooth reader for an update and installs it while collecting progress,
 * then verifies that the device's firmware version matches the target held by
 * BbDeviceOtaController. A second test installs an estimate that reports no changed component and
 * expects the install callback to fail with UNEXPECTED_SDK_ERROR.
 */
package com.stripe.stripeterminal.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.stripe.bbpos.bbdevice001.Device;
import com.stripe.stripeterminal.callback.ReaderSoftwareUpdateCallback;
import com.stripe.stripeterminal.model.SoftwareUpdateEstimate;
import com.stripe.stripeterminal.model.TerminalException;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vendor.cardreader.device.sdk.ota.BbDeviceOtaController;

@RunWith(RobolectricTestRunner.class)
public class UpdateBluetoothReaderTest extends BluetoothReaderJobs {
    @Test
    public void checksForAnUpdateAndInstallsItWithProgress() throws Exception {
        startTerminal();
        connect();
        CompletableFuture<SoftwareUpdateEstimate> checked = new CompletableFuture<>();
        terminal.checkForUpdate(new ReaderSoftwareUpdateCallback() {
            public void onData(SoftwareUpdateEstimate estimate) {
                checked.complete(estimate);
            }

            public void onFailure(TerminalException error) {
                checked.completeExceptionally(error);
            }
        });
        SoftwareUpdateEstimate update = await(checked);
        // The check must report a changed primary component.
        assertTrue(update.isPrimaryChanged());

        List<Float> progress = new CopyOnWriteArrayList<>();
        // The future hands itself to succeeded in its initializer, so await waits on the install's
        // result.
        await(new CompletableFuture<Boolean>() {{ terminal.installUpdate(update, progress::add, succeeded(this)); }});
        // Progress is a fraction, not a percent, and its last value is 1.0 within 0.001.
        assertEquals(1.0f, progress.get(progress.size() - 1), 0.001f);
        assertEquals(BbDeviceOtaController.TARGET.get("firmwareVersion"), Device.READER.firmwareVersion);
    }

    @Test
    public void installingAnUpdateWithNothingChangedFailsWithATerminalError() throws Exception {
        startTerminal();
        connect();
        // All three changed flags are false, so the estimate lists nothing to install.
        SoftwareUpdateEstimate nothingChanged = new SoftwareUpdateEstimate(false, false, false,
                SoftwareUpdateEstimate.TimeEstimate.LESS_THAN_ONE_MINUTE, "1.00.03.32-SZZZ_Generic_v36-30000");

        CompletableFuture<Boolean> installed = new CompletableFuture<>();
        terminal.installUpdate(nothingChanged, percent -> {}, succeeded(installed));
        ExecutionException failure = assertThrows(ExecutionException.class, () -> await(installed));
        assertEquals(TerminalException.ErrorCode.UNEXPECTED_SDK_ERROR, ((TerminalException) failure.getCause()).getErrorCode());
    }
}
