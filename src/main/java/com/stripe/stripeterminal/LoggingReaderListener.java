/*
 * A TerminalListener decorator that writes a verbose log entry for every callback and then
 * forwards the same call to the wrapped listener. Null arguments are rejected by the Kotlin
 * intrinsic checks before anything is logged or forwarded. Logging happens first, so an entry
 * exists even when the delegate throws.
 */
package com.stripe.stripeterminal;

import com.stripe.stripeterminal.model.CardEvent;
import com.stripe.stripeterminal.model.Reader;

import java.util.Locale;

public final class LoggingReaderListener implements com.stripe.stripeterminal.callback.TerminalListener {
    private com.stripe.stripeterminal.callback.TerminalListener delegate;

    /**
     * One logger shared by all instances and tagged with this class.
     */
    private static final com.stripe.stripeterminal.logging.Logger logger = com.stripe.stripeterminal.logging.Logger.Companion.forClass(LoggingReaderListener.class);

    /**
     * Holds no members and exists only as this static instance.
     */
    public static final Companion Companion = new Companion(null);

    public LoggingReaderListener(com.stripe.stripeterminal.callback.TerminalListener listener) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(listener, "listener");
        delegate = listener;
    }

    @Override
    public void onReportLowBatteryWarning() {
        logger.logVerbose("onReportLowBatteryWarning");
        delegate.onReportLowBatteryWarning();
    }

    @Override
    public void onUnexpectedReaderDisconnect(Reader reader) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(reader, "reader");
        logger.logVerbose("onUnexpectedReaderDisconnect(" + reader.getDeviceId() + ')');
        delegate.onUnexpectedReaderDisconnect(reader);
    }

    @Override
    public void onReportReaderEvent(CardEvent event) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(event, "event");

        // Locale.US keeps the message format the same whatever the device locale is.
        logger.logVerbose(String.format(Locale.US, "onReportReaderEvent(%s)", event.toString()));

        delegate.onReportReaderEvent(event);
    }

    @Override
    public void onPaymentStatusChange(com.stripe.stripeterminal.model.TransactionState status) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(status, "status");
        logger.logVerbose("onPaymentStatusChange(" + status + ')');
        delegate.onPaymentStatusChange(status);
    }

    @Override
    public void onConnectionStatusChange(com.stripe.stripeterminal.model.ConnectionState status) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(status, "status");

        logger.logVerbose("onConnectionStatusChange(" + status + ')');
        delegate.onConnectionStatusChange(status);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }
    }
}
