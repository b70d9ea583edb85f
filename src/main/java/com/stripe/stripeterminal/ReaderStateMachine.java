/*
 * Tracks the current reader, its connection state and its transaction state, and reports changes
 * to a TerminalListener. The two private setters notify only when a value actually changes, so
 * calling setReady twice fires one callback. Connecting does not make the reader ready:
 * updateReadyState must be called afterwards to derive READY or NOT_READY from the connection
 * state.
 */
package com.stripe.stripeterminal;

import com.stripe.stripeterminal.model.CardEvent;
import com.stripe.stripeterminal.model.ConnectionState;
import com.stripe.stripeterminal.model.Reader;
import com.stripe.stripeterminal.model.TransactionState;

public final class ReaderStateMachine {
    private Reader currentReader;

    private ConnectionState connectionState;

    private TransactionState readerStatus;

    private final com.stripe.stripeterminal.callback.TerminalListener listener;

    public ReaderStateMachine(com.stripe.stripeterminal.callback.TerminalListener listener) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(listener, "listener");
        this.listener = listener;
        this.connectionState = ConnectionState.NOT_CONNECTED;
        this.readerStatus = TransactionState.NOT_READY;
    }

    private final void setConnectionState(ConnectionState connectionState) {
        if (connectionState != this.connectionState) {
            this.connectionState = connectionState;
            listener.onConnectionStatusChange(connectionState);
        }
    }

    private final void setReaderStatus(TransactionState status) {
        if (status != this.readerStatus) {
            this.readerStatus = status;
            listener.onPaymentStatusChange(status);
        }
    }

    /**
     * Replacing the reader while already CONNECTED updates currentReader but sends no callback.
     */
    public final void onConnected(Reader reader) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(reader, "reader");

        currentReader = reader;
        setConnectionState(ConnectionState.CONNECTED);
    }

    public final void onConnecting(Reader reader) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(reader, "reader");

        currentReader = reader;
        setConnectionState(ConnectionState.CONNECTING);
    }

    /**
     * After onConnecting, connectionState is CONNECTING, so this yields NOT_READY; after
     * onConnected it yields READY.
     */
    public final void updateReadyState() {
        setReaderStatus(connectionState == ConnectionState.CONNECTED ? TransactionState.READY : TransactionState.NOT_READY);
    }

    /**
     * Clears all state without the unexpected-disconnect callback, unlike onReaderDisconnected.
     */
    public final void onDisconnected() {
        currentReader = null;
        setConnectionState(ConnectionState.NOT_CONNECTED);
        setReaderStatus(TransactionState.NOT_READY);
    }

    public final Reader getCurrentReader() {
        return currentReader;
    }

    public final ConnectionState getConnectionState() {
        return connectionState;
    }

    public final void startProcessing() {
        setReaderStatus(TransactionState.PROCESSING);
    }

    public final void setReady() {
        setReaderStatus(TransactionState.READY);
    }

    public final void reportLowBattery() {
        listener.onReportLowBatteryWarning();
    }

    public final void onReaderEvent(CardEvent event) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(event, "event");
        listener.onReportReaderEvent(event);
    }

    /**
     * Acts only if a reader was held, so a repeated call, or a call after onDisconnected, reports
     * nothing. The state callbacks fire before onUnexpectedReaderDisconnect, which receives the
     * reader that was current.
     */
    public final void onReaderDisconnected() {
        Reader reader = currentReader;
        currentReader = null;

        if (reader != null) {
            setConnectionState(ConnectionState.NOT_CONNECTED);
            setReaderStatus(TransactionState.NOT_READY);

            listener.onUnexpectedReaderDisconnect(reader);
        }
    }

    public final void waitForInput() {
        setReaderStatus(TransactionState.WAITING_FOR_INPUT);
    }
}
