package com.stripe.stripeterminal.logging;

import com.stripe.stripeterminal.SessionTokenManager;
import com.stripe.stripeterminal.devicemodel.AppInfo;
import com.stripe.stripeterminal.devicemodel.Clock;
import com.stripe.stripeterminal.model.TerminalException;
import com.stripe.stripeterminal.rpc.ReportEventRequest;
import com.stripe.stripeterminal.rpc.ReportTraceRequest;
import com.stripe.stripeterminal.rpc.RpcClient;
import com.stripe.stripeterminal.rpc.RpcRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends finished traces to the telemetry service: request traces as one reportTrace request and
 * API traces as one reportEvent request, with the RPC session token. Traces wait until a session
 * token exists and the flush interval has passed since the last upload. Uploads run on their own
 * thread and a failed one is dropped, so an operation never waits for telemetry or sees its
 * errors.
 */
public final class LogFlusher {
    private final AppInfo appInfo;
    private final Clock clock;
    private final RpcClient rpcClient;
    private final SessionTokenManager sessionTokens;
    private final long flushIntervalMs;
    private final List<RequestTrace> pendingTraces = new ArrayList<>();
    private final List<ApiTrace> pendingEvents = new ArrayList<>();
    /**
     * One daemon thread: uploads go out in the order they were queued, and the thread never keeps
     * the process alive.
     */
    private final ExecutorService sender = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "LogFlusher");
        thread.setDaemon(true);
        return thread;
    });
    private long lastUploadMs;
    private long nextRequestId;

    public LogFlusher(AppInfo appInfo, Clock clock, RpcClient rpcClient, SessionTokenManager sessionTokens, long flushIntervalMs) {
        this.appInfo = appInfo;
        this.clock = clock;
        this.rpcClient = rpcClient;
        this.sessionTokens = sessionTokens;
        this.flushIntervalMs = flushIntervalMs;
        // Request ids start at the construction time in milliseconds and go up by one per request,
        // e.g. 1000 for traces then 1001 for events.
        this.nextRequestId = clock.currentTimeMillis();
    }

    public synchronized void flushRequestTrace(RequestTrace trace) {
        pendingTraces.add(trace);
        upload();
    }

    public synchronized void flushApiTrace(ApiTrace trace) {
        pendingEvents.add(trace);
        upload();
    }

    private void upload() {
        // The RPC session token is the message of the session-token store.
        String sessionToken = sessionTokens.getRpcSessionToken();
        long now = clock.currentTimeMillis();
        // Traces pile up while there is no token or the interval has not passed. They go out with
        // the next trace that arrives, not on a timer. For example, with a 5000 ms interval and
        // the last upload at 10000, a trace at 12000 waits and one at 15000 sends both.
        if (sessionToken == null || now - lastUploadMs < flushIntervalMs) {
            return;
        }
        lastUploadMs = now;
        // Copies are taken before clearing, because the sender thread reads them after this lock
        // is released.
        RpcRequest traces = pendingTraces.isEmpty() ? null : new ReportTraceRequest(appInfo, nextRequestId++, sessionToken, new ArrayList<>(pendingTraces));
        RpcRequest events = pendingEvents.isEmpty() ? null : new ReportEventRequest(appInfo, nextRequestId++, sessionToken, new ArrayList<>(pendingEvents));
        pendingTraces.clear();
        pendingEvents.clear();
        // Traces go before events within one task; a TerminalException from the first send does
        // not stop the second.
        sender.execute(() -> {
            send(traces);
            send(events);
        });
    }

    private void send(RpcRequest request) {
        if (request == null) {
            return;
        }
        try {
            rpcClient.send(request);
        } catch (TerminalException e) {
            // Telemetry is best effort: a batch that could not be sent is dropped.
        }
    }
}
