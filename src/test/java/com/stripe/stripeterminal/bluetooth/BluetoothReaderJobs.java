/*
 * Shared base for the Bluetooth reader tests. startTerminal starts the test services, grants
 * location access, initialises or reuses the ReaderController singleton, resets the device and
 * puts the named reader in range. connect then discovers over Bluetooth and connects, and the
 * @After hook disconnects. Terminal callbacks complete CompletableFutures, and await idles the
 * Robolectric main looper while polling so that callbacks posted there can run. startTerminal must
 * be called before connect.
 */
package com.stripe.stripeterminal.bluetooth;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import com.stripe.bbpos.bbdevice001.Device;
import com.stripe.stripeterminal.ReaderController;
import com.stripe.stripeterminal.callback.TerminalListener;
import com.stripe.stripeterminal.callback.ReaderCallback;
import com.stripe.stripeterminal.callback.SuccessCallback;
import com.stripe.stripeterminal.logging.LogLevel;
import com.stripe.stripeterminal.model.CardEvent;
import com.stripe.stripeterminal.model.ConnectionState;
import com.stripe.stripeterminal.model.DiscoveryConfiguration;
import com.stripe.stripeterminal.model.Reader;
import com.stripe.stripeterminal.model.ReaderModel;
import com.stripe.stripeterminal.model.TerminalException;
import com.stripe.stripeterminal.model.TransactionState;

import fave.salon.fave_stylist.payment.ConnectionTokenProvider;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;

import start.Start;

/** The terminal with a real (not simulated) Bluetooth reader in range, driven through ReaderController. */
abstract class BluetoothReaderJobs {
    /**
     * The name the reader is put in range under; tests compare the discovered device name to it.
     */
    static final String READER_NAME = "CHB2099900001";
    /**
     * Completed by the listener passed to initTerminal, which is built only when the terminal was
     * not yet initialised.
     */
    final CompletableFuture<Reader> lostReader = new CompletableFuture<>();
    ReaderController terminal;

    void startTerminal() throws Exception {
        Start.startStandIns();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLocationEnabled(true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // initTerminal runs only once per process; later calls reuse the instance and the listener
        // it was given.
        terminal = ReaderController.isInitialized() ? ReaderController.getInstance() : ReaderController.initTerminal(app, LogLevel.NONE, new ConnectionTokenProvider(), new TerminalListener() {
            public void onReportLowBatteryWarning() {
            }

            public void onUnexpectedReaderDisconnect(Reader reader) {
                lostReader.complete(reader);
            }

            public void onReportReaderEvent(CardEvent event) {
            }

            public void onPaymentStatusChange(TransactionState status) {
            }

            public void onConnectionStatusChange(ConnectionState status) {
            }
        });
        // The device is reset before it is made discoverable, so each test starts from the same
        // reader state.
        Device.READER.reset();
        Start.readerInRange(READER_NAME);
    }

    /** Discovers the stand-in reader over Bluetooth and connects to it. */
    Reader connect() throws Exception {
        CompletableFuture<List<? extends Reader>> found = new CompletableFuture<>();
        // false asks for real Bluetooth discovery. The future passed for discovery's own success
        // is never awaited.
        terminal.discoverReaders(new DiscoveryConfiguration(0, ReaderModel.CHIPPER_2X, false), found::complete,
                succeeded(new CompletableFuture<>()));
        // The first reader found is used; await fails the test if none is reported within 20 s.
        Reader reader = await(found).get(0);
        CompletableFuture<Reader> connected = new CompletableFuture<>();
        terminal.connectReader(reader, new ReaderCallback() {
            public void onReader(Reader reader) {
                connected.complete(reader);
            }

            public void onFailure(TerminalException error) {
                connected.completeExceptionally(error);
            }
        });
        return await(connected);
    }

    /** The terminal lives on through the tests of a class: each ends with the reader disconnected. */
    @After
    public void disconnect() throws Exception {
        // Disconnects only when a reader is still connected, since a test may already have lost or
        // dropped it.
        if (terminal.getConnectedReader() != null) {
            CompletableFuture<Boolean> disconnected = new CompletableFuture<>();
            terminal.disconnectReader(succeeded(disconnected));
            await(disconnected);
        }
    }

    /**
     * Adapts a SuccessCallback to a future: success completes it with true, and failure completes
     * it exceptionally with the TerminalException.
     */
    static SuccessCallback succeeded(CompletableFuture<Boolean> done) {
        return new SuccessCallback() {
            public void onSuccess() {
                done.complete(true);
            }

            public void onFailure(TerminalException error) {
                done.completeExceptionally(error);
            }
        };
    }

    /** Waits for a result while the main looper runs, as the app's would. */
    static <T> T await(CompletableFuture<T> future) throws Exception {
        // Polls for up to 20 s, idling the main looper every 10 ms so callbacks posted there run.
        // The 1 ms get then throws TimeoutException if the future is still not done, or
        // ExecutionException wrapping the callback's error. A null value fails assertNotNull.
        long end = System.currentTimeMillis() + 20000;
        while (!future.isDone() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        T value = future.get(1, TimeUnit.MILLISECONDS);
        assertNotNull(value);
        return value;
    }
}
