package com.stripe.stripeterminal;

import javax.inject.Provider;

/**
 * Provider that builds a new ReaderController on every get() call and pulls a fresh value from
 * each of its three providers each time.
 */
public final class ReaderFactory implements Provider {
    private final Provider<ConnectionTokenManager> adapterProvider;
    private final Provider<LoggingReaderListener> readerProvider;
    private final Provider<TerminalSession> statusProvider;

    /**
     * The parameter order differs from the field order; the static helpers below keep this same
     * order.
     */
    public ReaderFactory(Provider<LoggingReaderListener> readerProvider, Provider<TerminalSession> statusProvider, Provider<ConnectionTokenManager> adapterProvider) {
        this.readerProvider = readerProvider;
        this.statusProvider = statusProvider;
        this.adapterProvider = adapterProvider;
    }

    public static ReaderFactory create(Provider<LoggingReaderListener> readerProvider, Provider<TerminalSession> statusProvider, Provider<ConnectionTokenManager> adapterProvider) {
        return new ReaderFactory(readerProvider, statusProvider, adapterProvider);
    }

    /**
     * Builds a controller straight from resolved dependencies, without going through providers.
     */
    public static ReaderController newInstance(LoggingReaderListener logger, TerminalSession status, ConnectionTokenManager adapter) {
        return new ReaderController(logger, status, adapter);
    }

    @Override
    public ReaderController get() {
        return newInstance(this.readerProvider.get(), this.statusProvider.get(), this.adapterProvider.get());
    }
}
