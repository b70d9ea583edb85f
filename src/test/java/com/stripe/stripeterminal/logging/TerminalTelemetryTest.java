/*
 * Checks that the terminal SDK's logging writes logcat lines only at the configured level and
 * uploads each operation's trace and events to the telemetry endpoint of a StandInServer. setUp
 * starts one StandInServer for the whole class and points the api, backend and events base-URL
 * properties at it. It then grants location and enables GPS, and initialises the ReaderController
 * singleton at INFO only if nothing has initialised it yet. connect and disconnect drive a reader
 * through discovery, connection and disconnection, blocking on futures until each step reports
 * back. awaitReceived polls what the server has received until a named operation shows up, because
 * uploads arrive after the operations return.
 */
package com.stripe.stripeterminal.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.LocationManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.stripe.stripeterminal.ReaderController;
import com.stripe.stripeterminal.callback.ReaderCallback;
import com.stripe.stripeterminal.callback.TerminalListener;
import com.stripe.stripeterminal.callback.SuccessCallback;
import com.stripe.stripeterminal.model.CardEvent;
import com.stripe.stripeterminal.model.ConnectionState;
import com.stripe.stripeterminal.model.DiscoveryConfiguration;
import com.stripe.stripeterminal.model.Reader;
import com.stripe.stripeterminal.model.ReaderModel;
import com.stripe.stripeterminal.model.TerminalException;
import com.stripe.stripeterminal.model.TransactionState;

import fave.salon.fave_stylist.payment.ConnectionTokenProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import standin.StandInServer;

/**
 * The terminal's logging through the facade: logcat lines at the chosen level, and each
 * operation's request trace and API trace received by the stand-in telemetry service.
 */
@RunWith(RobolectricTestRunner.class)
public class TerminalTelemetryTest {
    /**
     * Static so that one server and its received traces outlive each test method; the null check
     * in setUp starts it only once.
     */
    private static StandInServer server;
    private ReaderController terminal;

    @Before
    public void setUp() throws Exception {
        // Because the server is shared, traces from earlier tests stay in its lists; this is why
        // awaitReceived takes a start index.
        if (server == null) {
            server = StandInServer.start(0);
            // The payments API, the app backend and the events upload all resolve to the same
            // server, and these properties are set before the terminal is first initialised.
            for (String property : new String[] {"api.base.url", "backend.base.url", "events.base.url"}) {
                System.setProperty(property, server.url());
            }
        }
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric starts with the permission not granted and the GPS provider disabled, so
        // both are set before the terminal is used.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // ReaderController is a process-wide singleton, so only the first setUp initialises it and
        // later ones reuse that instance and its log level.
        if (!ReaderController.isInitialized()) {
            // The token provider delegates to ConnectionTokenProvider, and the listener ignores
            // every event because these tests observe only logs and traces.
            ReaderController.initTerminal(app, LogLevel.INFO, listener -> new ConnectionTokenProvider().fetchConnectionToken(listener), new TerminalListener() {
                public void onReportLowBatteryWarning() {}
                public void onUnexpectedReaderDisconnect(Reader reader) {}
                public void onReportReaderEvent(CardEvent event) {}
                public void onPaymentStatusChange(TransactionState state) {}
                public void onConnectionStatusChange(ConnectionState state) {}
            });
        }
        terminal = ReaderController.getInstance();
    }

    /**
     * Blocks until a reader has been discovered (at most 30 s) and connected (at most 60 s); a
     * connect failure surfaces from get as an ExecutionException wrapping the TerminalException.
     */
    private void connect() throws Exception {
        CompletableFuture<Reader> found = new CompletableFuture<>();
        // Only the first reader list completes found, because later complete calls on a finished
        // future do nothing. An empty list would throw inside the callback and leave found
        // unfinished, so the get below would time out. The discovery's own success future is never
        // waited on.
        terminal.discoverReaders(new DiscoveryConfiguration(0, ReaderModel.CHIPPER_2X, true), readers -> found.complete(readers.get(0)), success(new CompletableFuture<>()));
        CompletableFuture<Object> connected = new CompletableFuture<>();
        terminal.connectReader(found.get(30, TimeUnit.SECONDS), new ReaderCallback() {
            public void onReader(Reader reader) { connected.complete(reader); }
            public void onFailure(TerminalException error) { connected.completeExceptionally(error); }
        });
        connected.get(60, TimeUnit.SECONDS);
    }

    private void disconnect() throws Exception {
        CompletableFuture<Object> done = new CompletableFuture<>();
        terminal.disconnectReader(success(done));
        done.get(60, TimeUnit.SECONDS);
    }

    /**
     * Adapts a SuccessCallback to a future: success completes it with true, and failure completes
     * it exceptionally so that the caller's get throws.
     */
    private static SuccessCallback success(CompletableFuture<Object> done) {
        return new SuccessCallback() {
            public void onSuccess() { done.complete(true); }
            public void onFailure(TerminalException error) { done.completeExceptionally(error); }
        };
    }

    /** The received traces' methods or events' names, once the one named has arrived. */
    private static List<String> awaitReceived(boolean traces, String name, int from) throws InterruptedException {
        // Makes at most 101 reads with 100 ms pauses, about 10 s in all, then returns whatever
        // names it has so that the caller's assertion fails with the partial list. For example,
        // from = 5 with 8 entries received looks at the last 3 only. Traces are named by
        // trace.method and events by event.event.
        for (int i = 0; ; i++) {
            // The list is read again on every pass because the server keeps appending to it while
            // the loop waits.
            List<JsonObject> received = traces ? server.telemetry.traces() : server.telemetry.events();
            List<String> names = received.subList(from, received.size()).stream()
                    .map(entry -> traces ? entry.getAsJsonObject("trace").get("method").getAsString() : entry.getAsJsonObject("event").get("event").getAsString())
                    .collect(Collectors.toList());
            if (names.contains(name) || i == 100) {
                return names;
            }
            Thread.sleep(100);
        }
    }

    @Test
    public void operationsLogAtTheChosenLevelAndTheirTracesReachTheTelemetryService() throws Exception {
        connect();
        disconnect();

        // Under Robolectric, ShadowLog captures the logcat output, here filtered to the SDK's tag.
        List<ShadowLog.LogItem> lines = ShadowLog.getLogsForTag("StripeTerminal");
        assertTrue(lines.stream().anyMatch(line -> line.msg.startsWith("class=ApiClient api_request_id=req_")));
        // Log.INFO is 4, so this fails if any VERBOSE (2) or DEBUG (3) line reached logcat at the
        // INFO level chosen in setUp.
        assertTrue(lines.stream().allMatch(line -> line.type >= Log.INFO));

        // Waiting for the disconnectReader trace first means that the earlier discover and connect
        // traces are expected to have arrived by then as well.
        assertTrue(awaitReceived(true, "disconnectReader", 0).containsAll(List.of("discoverReaders", "connectReader")));
        assertTrue(awaitReceived(false, "disconnectReader", 0).containsAll(List.of("discoverReaders", "connectReader")));
        // Searches every trace received since the server started, so a connectReader trace from an
        // earlier test can match; findFirst().get() throws if there is none.
        JsonObject trace = server.telemetry.traces().stream().map(entry -> entry.getAsJsonObject("trace"))
                .filter(t -> t.get("method").getAsString().equals("connectReader")).findFirst().get();
        assertEquals("Terminal", trace.get("source").getAsString());
        // The trace keeps every log point of the operation, below the logcat level too.
        assertTrue(trace.getAsJsonArray("logPoints").toString().contains("api_request_id=req_"));
        assertTrue(trace.getAsJsonArray("logPoints").toString().contains("\"level\":\"VERBOSE\""));
    }

    @Test
    public void errorTextIsSanitizedBeforeItIsUploaded() {
        // Going by the expected text, the 16-digit card number keeps only its last four digits,
        // and the text after "_secret_" and after "sk_test_" becomes ****.
        assertEquals("USER_ERROR.CANCELED: card ****4242 of pi_1_secret_****, key sk_test_****",
                Logger.sanitize("USER_ERROR.CANCELED: card 4242424242424242 of pi_1_secret_abc, key sk_test_123"));
        // Text with none of those shapes, such as an id and a plain number, comes back unchanged.
        assertEquals("reader_id=rdr_12 at 1200", Logger.sanitize("reader_id=rdr_12 at 1200"));
    }

    @Test
    public void logEntryIsSentWithItsLevel() {
        // Gson writes the level as the enum ordinal under log_point.log_level, so the expected
        // value follows the declaration order of LogLevel.
        JsonObject entry = new Gson().toJsonTree(new LogEntry("ApiClient", "request failed", LogLevel.ERROR, 12)).getAsJsonObject();
        assertEquals(LogLevel.ERROR.ordinal(), entry.getAsJsonObject("log_point").get("log_level").getAsInt());
    }

    @Test
    public void operationsRunOnWhileTheTelemetryServiceIsUnreachable() throws Exception {
        // Only traces received after this point count, because the server is shared with the other
        // tests.
        int tracesBefore = server.telemetry.traces().size();
        System.setProperty("events.base.url", "http://127.0.0.1:1");
        try {
            connect();
        } finally {
            System.setProperty("events.base.url", server.url());
        }
        disconnect();

        // The connectReader trace from the failed upload is expected to be absent, that is,
        // dropped rather than delivered later with disconnectReader's.
        List<String> received = awaitReceived(true, "disconnectReader", tracesBefore);
        assertTrue(received.contains("disconnectReader"));
        assertFalse(received.contains("connectReader"));
    }
}
