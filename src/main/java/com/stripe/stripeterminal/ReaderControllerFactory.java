/*
 * A Provider that builds a ReaderController from three other providers, calling each one's get and
 * passing the results to the controller constructor. It does not cache, so each get makes a new
 * controller. TerminalComponent wraps it in SingletonProvider.scoped.
 */
package com.stripe.stripeterminal;

import javax.inject.Provider;

/**
 * Implements the raw Provider type, so only through this class is get's return type known to be
 * ReaderController.
 */
public final class ReaderControllerFactory implements Provider {
    private final Provider<ConnectionTokenManager> tokenManagerProvider;
    private final Provider<LoggingReaderListener> listenerProvider;
    private final Provider<TerminalSession> sessionProvider;

    public ReaderControllerFactory(Provider<LoggingReaderListener> listenerProvider, Provider<TerminalSession> sessionProvider, Provider<ConnectionTokenManager> tokenManagerProvider) {
        this.listenerProvider = listenerProvider;
        this.sessionProvider = sessionProvider;
        this.tokenManagerProvider = tokenManagerProvider;
    }

    public static ReaderControllerFactory create(Provider<LoggingReaderListener> listenerProvider, Provider<TerminalSession> sessionProvider, Provider<ConnectionTokenManager> tokenManagerProvider) {
        return new ReaderControllerFactory(listenerProvider, sessionProvider, tokenManagerProvider);
    }

    /**
     * Lets a controller be made from objects that are already built, without going through
     * providers.
     */
    public static ReaderController newInstance(LoggingReaderListener listener, TerminalSession session, ConnectionTokenManager tokenManager) {
        return new ReaderController(listener, session, tokenManager);
    }

    @Override
    public ReaderController get() {
        return newInstance(this.listenerProvider.get(), this.sessionProvider.get(), this.tokenManagerProvider.get());
    }
}
