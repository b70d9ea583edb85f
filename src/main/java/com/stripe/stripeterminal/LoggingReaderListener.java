package com.stripe.stripeterminal;

import com.stripe.stripeterminal.model.CardEvent;
import com.stripe.stripeterminal.model.Reader;

import java.util.Locale;

public final class LoggingReaderListener implements com.stripe.stripeterminal.callback.ReaderCommands {
    private com.stripe.stripeterminal.callback.ReaderCommands delegate;

    private static final com.stripe.stripeterminal.logging.Logger logger = com.stripe.stripeterminal.logging.Logger.Companion.forClass(LoggingReaderListener.class);

    public static final Companion Companion = new Companion(null);

    public LoggingReaderListener(com.stripe.stripeterminal.callback.ReaderCommands listener) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(listener, "listener");
        delegate = listener;
    }

    @Override
    public void start() {
        logger.logVerbose("onReportLowBatteryWarning");
        delegate.start();
    }

    @Override
    public void sendReader(Reader reader) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(reader, "reader");
        logger.logVerbose("onUnexpectedReaderDisconnect(" + reader.getDeviceId() + ')');
        delegate.sendReader(reader);
    }

    @Override
    public void setHandler(CardEvent event) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(event, "event");

        logger.logVerbose(String.format(Locale.US, "onReportReaderEvent(%s)", event.toString()));

        delegate.setHandler(event);
    }

    @Override
    public void setOptions(com.stripe.stripeterminal.model.TransactionState status) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(status, "status");
        logger.logVerbose("onPaymentStatusChange(" + status + ')');
        delegate.setOptions(status);
    }

    @Override
    public void setControllerOptions(com.stripe.stripeterminal.model.ConnectionState status) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(status, "status");

        logger.logVerbose("onConnectionStatusChange(" + status + ')');
        delegate.setControllerOptions(status);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }
    }
}
