package com.stripe.stripeterminal.dagger;

import com.stripe.stripeterminal.LoggingReaderListener;
import com.stripe.stripeterminal.adapter.CotsProxyAdapter;
import com.stripe.stripeterminal.adapter.IpReaderAdapter;
import com.stripe.stripeterminal.adapter.ReaderAdapter;
import com.stripe.stripeterminal.adapter.ReaderRouter;
import com.stripe.stripeterminal.adapter.SimulatedBbposAdapter;
import com.stripe.stripeterminal.callback.TokenProvider;
import com.stripe.stripeterminal.callback.TerminalListener;

/**
 * Holds what the app hands to the terminal (its connection-token provider and its listener) and
 * builds the reader router over the four adapters.
 */
public final class TerminalModule {
    private final TokenProvider tokenProvider;
    private final LoggingReaderListener listener;

    public TerminalModule(TokenProvider tokenProvider, TerminalListener listener) {
        this.tokenProvider = tokenProvider;
        // The app's listener is wrapped once, so terminalListener() and loggingListener() always
        // return the same LoggingReaderListener instance.
        this.listener = new LoggingReaderListener(listener);
    }

    /**
     * A new ReaderRouter is built on every call over the adapters passed in; this module does not
     * keep one.
     */
    public final ReaderAdapter readerRouter(ReaderAdapter bbposAdapter, CotsProxyAdapter cotsAdapter, IpReaderAdapter ipAdapter, SimulatedBbposAdapter simulatedAdapter) {
        return new ReaderRouter(bbposAdapter, cotsAdapter, ipAdapter, simulatedAdapter);
    }

    // The terminal listener that the reader state machine reports to: the app's, behind the log.
    public final TerminalListener terminalListener() {
        return listener;
    }

    public final LoggingReaderListener loggingListener() {
        return listener;
    }

    /**
     * Returned as given to the constructor; nothing wraps or checks it.
     */
    public final TokenProvider tokenProvider() {
        return tokenProvider;
    }
}
