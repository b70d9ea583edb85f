/*
 * Drives ReaderController end to end with a simulated Chipper reader, against the server that
 * StandIn starts. Each test grants location access in Robolectric, then discovers and connects,
 * runs a payment, reusable-card, update or error job, and disconnects. The terminal is a
 * process-wide singleton, initialised once with a shared recording listener and a token provider
 * that a static flag can switch to failing. Because of that, listener history piles up across
 * tests, and assertions look only at its tail or its membership. Callbacks complete Outcome
 * objects, whose await and awaitFailure block the test thread until the terminal answers.
 */
package com.stripe.stripeterminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.LocationManager;

import com.stripe.stripeterminal.callback.DeviceEventListener;
import com.stripe.stripeterminal.callback.TokenProvider;
import com.stripe.stripeterminal.callback.Cancelable;
import com.stripe.stripeterminal.logging.LogLevel;
import com.stripe.stripeterminal.model.CardInputOptions;
import com.stripe.stripeterminal.model.ConnectionState;
import com.stripe.stripeterminal.model.DeviceEvent;
import com.stripe.stripeterminal.model.DiscoveryConfiguration;
import com.stripe.stripeterminal.model.PaymentExtras;
import com.stripe.stripeterminal.model.PaymentIntent;
import com.stripe.stripeterminal.model.PaymentMethod;
import com.stripe.stripeterminal.model.Reader;
import com.stripe.stripeterminal.model.ReaderModel;
import com.stripe.stripeterminal.model.SoftwareUpdateEstimate;
import com.stripe.stripeterminal.model.ConnectionTokenException;
import com.stripe.stripeterminal.model.TerminalException.ErrorCode;
import com.stripe.stripeterminal.model.TransactionState;

import fave.salon.fave_stylist.payment.ConnectionTokenProvider;
import fave.salon.fave_stylist.payment.PaymentService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * The terminal's jobs through ReaderController with the simulated reader, against the stand-in
 * server for the payments API and the app backend.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderControllerTest {
    /**
     * Shared by every test because only the first initTerminal call registers a listener. Its
     * lists grow across tests, which is why the checks use sublists and containsAll.
     */
    private static final RecordingTerminalListener events = new RecordingTerminalListener();
    // The app's provider, which a test can make fail as a backend that is down would.
    private static volatile boolean tokenProviderFails;
    /**
     * The flag is read on each connection-token request, so flipping tokenProviderFails affects
     * the next connect without reinitialising the terminal. It is volatile so a write from the
     * test thread is seen by whichever thread calls the provider.
     */
    private static final TokenProvider tokenProvider = listener -> {
        if (tokenProviderFails) {
            listener.onError(new ConnectionTokenException("Creating connection token failed"));
        } else {
            new ConnectionTokenProvider().fetchConnectionToken(listener);
        }
    };

    private ReaderController terminal;
    /**
     * Records what the reader asks the customer to do, in order: DeviceEvent values as they are
     * and card input options as their toString text, so tests compare against one mixed list. A
     * concurrent list lets callbacks add while the test reads, without locking.
     */
    private final List<Object> display = new CopyOnWriteArrayList<>();
    private final DeviceEventListener displayListener = new DeviceEventListener() {
        @Override
        public void onDeviceEvent(DeviceEvent event) {
            display.add(event);
        }

        @Override
        public void onRequestCardInputOptions(CardInputOptions options) {
            display.add(options.toString());
        }
    };

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Location permission and an enabled GPS provider are set before any discovery runs.
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // initTerminal runs only once per process; later tests reuse the instance, which keeps the
        // listener and provider from the first call.
        if (!ReaderController.isInitialized()) {
            ReaderController.initTerminal(app, LogLevel.VERBOSE, tokenProvider, events);
        }
        terminal = ReaderController.getInstance();
        // Cleared here because a test that fails partway could leave the provider failing for the
        // next test.
        tokenProviderFails = false;
    }

    /**
     * Discovers the simulated reader (flag true; the Bluetooth jobs pass false) and connects to
     * the first reader reported. discovery.await comes after connectReader because discovery is
     * expected to end only once a reader is being connected. readers.get(0) assumes a non-empty
     * report; otherwise found never completes and the 30 s get times out.
     */
    private Reader discoverAndConnect() throws Exception {
        CompletableFuture<Reader> found = new CompletableFuture<>();
        Outcome<Object> discovery = new Outcome<>();
        terminal.discoverReaders(new DiscoveryConfiguration(0, ReaderModel.CHIPPER_2X, true), readers -> found.complete(readers.get(0)), discovery);
        Reader reader = found.get(30, TimeUnit.SECONDS);
        Outcome<Reader> connected = new Outcome<>();
        terminal.connectReader(reader, connected);
        discovery.await();
        return connected.await();
    }

    /**
     * Creates an intent through the app's PaymentService and turns its client secret into a
     * PaymentIntent via the terminal. The amount is a decimal string, so "15.00" comes back as
     * 1500 minor units, as the next test checks.
     */
    private PaymentIntent retrieveNewIntent(String amount) throws Exception {
        String clientSecret = PaymentService.createPaymentIntent("stylist-token", amount, "stylist", "7");
        Outcome<PaymentIntent> retrieved = new Outcome<>();
        terminal.retrievePaymentIntent(clientSecret, retrieved);
        return retrieved.await();
    }

    @Test
    public void discoversConnectsToAndDisconnectsFromTheSimulatedReader() throws Exception {
        Reader reader = discoverAndConnect();

        assertEquals("CHB20SIMULATOR", reader.getDeviceName());
        assertNotNull(reader.getActivationId());
        assertEquals(ConnectionState.CONNECTED, terminal.getConnectionStatus());
        assertEquals(reader, terminal.getConnectedReader());

        Outcome<Object> disconnected = new Outcome<>();
        terminal.disconnectReader(disconnected);
        disconnected.await();
        assertNull(terminal.getConnectedReader());
        // Only the last three connection statuses are compared, since earlier tests leave their
        // own statuses in the shared list.
        assertEquals(List.of(ConnectionState.CONNECTING, ConnectionState.CONNECTED, ConnectionState.NOT_CONNECTED),
                events.connectionStatuses.subList(events.connectionStatuses.size() - 3, events.connectionStatuses.size()));
    }

    @Test
    public void collectsConfirmsAndCancelsPaymentIntents() throws Exception {
        discoverAndConnect();
        PaymentIntent intent = retrieveNewIntent("15.00");
        assertEquals(1500, intent.getAmount());

        Outcome<PaymentIntent> collected = new Outcome<>();
        terminal.collectPaymentIntent(intent, displayListener, collected);
        assertNotNull(collected.await().getPaymentMethodData());
        // The display gets the input-options text first, then REMOVE_CARD, and nothing else.
        assertEquals(List.of("Insert / Swipe / Tap", DeviceEvent.REMOVE_CARD), display);

        Outcome<PaymentIntent> confirmed = new Outcome<>();
        terminal.confirmPaymentIntent(intent, confirmed);
        PaymentIntent paid = confirmed.await();
        assertEquals(intent.getId(), paid.getId());
        // Confirming leaves exactly one charge on the intent.
        assertEquals(1, paid.getCharges().size());

        Outcome<PaymentIntent> canceled = new Outcome<>();
        // A second, fresh intent is canceled without ever being collected.
        terminal.cancelPaymentIntent(retrieveNewIntent("9.00"), canceled);
        assertNotNull(canceled.await());

        // containsAll ignores order and any entries that earlier tests left in the shared list.
        assertTrue(events.paymentStatuses.containsAll(List.of(TransactionState.WAITING_FOR_INPUT, TransactionState.PROCESSING, TransactionState.READY)));
        disconnect();
    }

    @Test
    public void readsAReusableCardIntoAPaymentMethod() throws Exception {
        discoverAndConnect();
        Outcome<PaymentMethod> read = new Outcome<>();
        terminal.collectPaymentMethod(PaymentExtras.Companion.empty(), displayListener, read);
        assertNotNull(read.await().getId());
        // The first prompt for a reusable card offers no tap, unlike "Insert / Swipe / Tap" when
        // collecting a payment intent.
        assertEquals("Insert / Swipe", display.get(0));
        // The last payment status recorded shows the terminal back at READY after the read.
        assertEquals(TransactionState.READY, events.paymentStatuses.get(events.paymentStatuses.size() - 1));
        disconnect();
    }

    @Test
    public void checksForAndInstallsAnUpdate() throws Exception {
        discoverAndConnect();
        Outcome<SoftwareUpdateEstimate> check = new Outcome<>();
        terminal.checkForUpdate(check);
        SoftwareUpdateEstimate update = check.await();
        assertNotNull(update);

        List<Float> progress = new CopyOnWriteArrayList<>();
        Outcome<Object> installed = new Outcome<>();
        terminal.installUpdate(update, progress::add, installed);
        installed.await();
        // The simulated install reports eleven progress values, and the last one is exactly 1.0.
        assertEquals(11, progress.size());
        assertEquals(1.0f, progress.get(10), 0f);
        disconnect();
    }

    @Test
    public void reportsErrorsToTheFailureCallback() throws Exception {
        Outcome<PaymentMethod> unconnected = new Outcome<>();
        terminal.collectPaymentMethod(PaymentExtras.Companion.empty(), displayListener, unconnected);
        // Collecting with no reader connected fails with NOT_CONNECTED_TO_READER.
        assertEquals(ErrorCode.NOT_CONNECTED_TO_READER, unconnected.awaitFailure().getErrorCode());

        // With the provider failing, discovery still reports readers, but connecting fails with
        // CONNECTION_TOKEN_PROVIDER_ERROR and the status falls back to NOT_CONNECTED.
        tokenProviderFails = true;
        CompletableFuture<Reader> found = new CompletableFuture<>();
        terminal.discoverReaders(new DiscoveryConfiguration(0, ReaderModel.CHIPPER_2X, true), readers -> found.complete(readers.get(0)), new Outcome<>());
        Outcome<Reader> refused = new Outcome<>();
        terminal.connectReader(found.get(30, TimeUnit.SECONDS), refused);
        assertEquals(ErrorCode.CONNECTION_TOKEN_PROVIDER_ERROR, refused.awaitFailure().getErrorCode());
        assertEquals(ConnectionState.NOT_CONNECTED, terminal.getConnectionStatus());
        // Restored before the next connect so that connect can fetch a token.
        tokenProviderFails = false;

        Reader reader = discoverAndConnect();
        Outcome<Reader> again = new Outcome<>();
        terminal.connectReader(reader, again);
        // A second connect while connected is refused with ALREADY_CONNECTED_TO_READER.
        assertEquals(ErrorCode.ALREADY_CONNECTED_TO_READER, again.awaitFailure().getErrorCode());

        Outcome<PaymentMethod> read = new Outcome<>();
        Cancelable collection = terminal.collectPaymentMethod(PaymentExtras.Companion.empty(), displayListener, read);
        read.await();
        Outcome<Object> tooLate = new Outcome<>();
        collection.cancel(tooLate);
        // Cancelling after the read has already finished answers CANCEL_FAILED through the cancel
        // callback.
        assertEquals(ErrorCode.CANCEL_FAILED, tooLate.awaitFailure().getErrorCode());
        disconnect();
    }

    /**
     * Operations run one at a time. An operation queued behind a running one can be canceled
     * before it starts: the cancel is answered once, and the queued operation's own callback later
     * fails with CANCELED instead of running.
     */
    @Test
    public void aCancelIsAnsweredOnceAndACanceledQueuedOperationDoesNotRun() throws Exception {
        DiscoveryConfiguration config = new DiscoveryConfiguration(0, ReaderModel.CHIPPER_2X, true);
        CompletableFuture<Reader> found = new CompletableFuture<>();
        Outcome<Object> discovery = new Outcome<>();
        terminal.discoverReaders(config, readers -> found.complete(readers.get(0)), discovery);
        Outcome<Object> queuedDiscovery = new Outcome<>();
        Outcome<Object> discoveryCancel = new Outcome<>();
        terminal.discoverReaders(config, readers -> { }, queuedDiscovery).cancel(discoveryCancel);
        // The assertion follows the cancel call with no wait, so the cancel has already been
        // answered exactly once while the first discovery is still running.
        assertEquals(1, discoveryCancel.answers.get());
        Outcome<Reader> connected = new Outcome<>();
        terminal.connectReader(found.get(30, TimeUnit.SECONDS), connected);
        discovery.await();
        // The queued discovery never ran; its own callback gets CANCELED.
        assertEquals(ErrorCode.CANCELED, queuedDiscovery.awaitFailure().getErrorCode());
        connected.await();

        Outcome<SoftwareUpdateEstimate> check = new Outcome<>();
        terminal.checkForUpdate(check);
        SoftwareUpdateEstimate update = check.await();
        PaymentIntent intent = retrieveNewIntent("5.00");
        // Reading the card takes about 4 s, so the two operations queued after it are canceled before they start.
        Outcome<PaymentMethod> read = new Outcome<>();
        Cancelable reading = terminal.collectPaymentMethod(PaymentExtras.Companion.empty(), displayListener, read);
        Outcome<PaymentIntent> collected = new Outcome<>();
        Outcome<Object> collectCancel = new Outcome<>();
        // This collection waits behind the card read of about 4 s, so it is canceled while still
        // queued.
        terminal.collectPaymentIntent(intent, displayListener, collected).cancel(collectCancel);
        assertEquals(1, collectCancel.answers.get());
        List<Float> progress = new CopyOnWriteArrayList<>();
        Outcome<Object> installed = new Outcome<>();
        // The install is canceled the same way; the Outcome for that cancel is not checked.
        terminal.installUpdate(update, progress::add, installed).cancel(new Outcome<>());
        read.await();
        Outcome<Object> tooLate = new Outcome<>();
        reading.cancel(tooLate);
        assertEquals(ErrorCode.CANCEL_FAILED, tooLate.awaitFailure().getErrorCode());
        // A cancel that comes too late is also answered only once.
        assertEquals(1, tooLate.answers.get());
        assertEquals(ErrorCode.CANCELED, collected.awaitFailure().getErrorCode());
        assertEquals(ErrorCode.CANCELED, installed.awaitFailure().getErrorCode());
        // An empty progress list shows the canceled install never started.
        assertTrue(progress.isEmpty());
        disconnect();
    }

    /**
     * Connected tests end here so the next test, which shares the singleton terminal, starts
     * unconnected.
     */
    private void disconnect() throws Exception {
        Outcome<Object> disconnected = new Outcome<>();
        terminal.disconnectReader(disconnected);
        disconnected.await();
    }
}
