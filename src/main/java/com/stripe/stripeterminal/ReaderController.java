/*
 * Exposes the terminal to the app as one process-wide object. initTerminal builds the dependency
 * graph through TerminalComponent, installs logging, runs the location check and stores the
 * resulting controller in a static field that getInstance returns. Each instance method forwards
 * to the TerminalSession given at construction and returns whatever the session returns, so reader
 * and payment state live in the session. The three static methods are synchronized on the class,
 * so they share one lock around that field.
 */
package com.stripe.stripeterminal;

import android.content.Context;

import com.stripe.stripeterminal.callback.ReaderSoftwareUpdateCallback;
import com.stripe.stripeterminal.callback.DeviceEventListener;
import com.stripe.stripeterminal.callback.ListCallback;
import com.stripe.stripeterminal.callback.TokenProvider;
import com.stripe.stripeterminal.callback.Cancelable;
import com.stripe.stripeterminal.callback.PercentListener;
import com.stripe.stripeterminal.callback.PaymentMethodCallback;
import com.stripe.stripeterminal.callback.ReaderCallback;
import com.stripe.stripeterminal.callback.TerminalListener;
import com.stripe.stripeterminal.callback.PaymentIntentCallback;
import com.stripe.stripeterminal.callback.SuccessCallback;
import com.stripe.stripeterminal.dagger.TerminalComponent;
import com.stripe.stripeterminal.logging.LogLevel;
import com.stripe.stripeterminal.model.ConnectionState;
import com.stripe.stripeterminal.model.DiscoveryConfiguration;
import com.stripe.stripeterminal.model.PaymentExtras;
import com.stripe.stripeterminal.model.PaymentIntent;
import com.stripe.stripeterminal.model.Reader;
import com.stripe.stripeterminal.model.SoftwareUpdateEstimate;
import com.stripe.stripeterminal.model.TerminalException;

/**
 * The terminal as the app sees it: one instance, made by initTerminal, whose calls each hand on to
 * the TerminalSession.
 */
public final class ReaderController {
    /**
     * Null until initTerminal succeeds. Only initTerminal assigns it and nothing resets it, so a
     * process gets at most one controller.
     */
    private static ReaderController instance;

    /**
     * The LoggingReaderListener that TerminalModule wraps around the app's TerminalListener. The
     * reader state machine is built on the same object.
     */
    private final LoggingReaderListener listener;
    private final TerminalSession session;
    private final ConnectionTokenManager connectionTokenManager;

    /**
     * ReaderControllerFactory.newInstance calls this with the component's shared session and token
     * manager.
     */
    public ReaderController(LoggingReaderListener listener, TerminalSession session, ConnectionTokenManager connectionTokenManager) {
        this.listener = listener;
        this.session = session;
        this.connectionTokenManager = connectionTokenManager;
    }

    public static synchronized boolean isInitialized() {
        return instance != null;
    }

    /**
     * Builds the terminal once for the application. The app must hold location permission with
     * location services on, or this throws LOCATION_SERVICES_DISABLED.
     */
    public static synchronized ReaderController initTerminal(Context context, LogLevel logLevel, TokenProvider tokenProvider, TerminalListener listener) throws TerminalException {
        // A second call throws even with different arguments, so callers who are unsure check
        // isInitialized first.
        if (instance != null) {
            throw new IllegalStateException("The terminal has already been initialized.");
        }
        TerminalComponent component = new TerminalComponent(context, tokenProvider, listener);
        // The logger is installed before the location check, so it is already in place when
        // initialize throws.
        component.installLogger(logLevel);
        // If this throws, instance stays null and the exception reaches the caller. A later
        // initTerminal then builds a new component from scratch.
        component.getInitializable().initialize();
        // Getting the controller from the component's provider also builds, through the provider
        // chain, the session, reader router and adapters it depends on.
        instance = component.getReaderController();
        return instance;
    }

    public static synchronized ReaderController getInstance() {
        if (instance == null) {
            // Calls made before initTerminal fail here with a clear message rather than on a null
            // instance.
            throw new IllegalStateException("initTerminal must be called before the terminal is used.");
        }
        return instance;
    }

    public ConnectionState getConnectionStatus() {
        return session.getConnectionStatus();
    }

    public Reader getConnectedReader() {
        return session.getConnectedReader();
    }

    /**
     * Returns the session's Cancelable unchanged, so Cancelable.cancel reaches the session's own
     * operation.
     */
    public Cancelable discoverReaders(DiscoveryConfiguration config, ListCallback listener, SuccessCallback callback) {
        return session.discoverReaders(config, listener, callback);
    }

    public void connectReader(Reader reader, ReaderCallback callback) {
        session.connectReader(reader, callback);
    }

    public void disconnectReader(SuccessCallback callback) {
        session.disconnectReader(callback);
    }

    public void retrievePaymentIntent(String clientSecret, PaymentIntentCallback callback) {
        session.retrievePaymentIntent(clientSecret, callback);
    }

    public Cancelable collectPaymentIntent(PaymentIntent intent, DeviceEventListener listener, PaymentIntentCallback callback) {
        return session.collectPaymentIntent(intent, listener, callback);
    }

    public void confirmPaymentIntent(PaymentIntent intent, PaymentIntentCallback callback) {
        session.confirmPaymentIntent(intent, callback);
    }

    public void cancelPaymentIntent(PaymentIntent intent, PaymentIntentCallback callback) {
        session.cancelPaymentIntent(intent, callback);
    }

    public Cancelable collectPaymentMethod(PaymentExtras params, DeviceEventListener listener, PaymentMethodCallback callback) {
        return session.collectPaymentMethod(params, listener, callback);
    }

    public Cancelable checkForUpdate(ReaderSoftwareUpdateCallback callback) {
        return session.checkForUpdate(callback);
    }

    public Cancelable installUpdate(SoftwareUpdateEstimate update, PercentListener listener, SuccessCallback callback) {
        return session.installUpdate(update, listener, callback);
    }
}
