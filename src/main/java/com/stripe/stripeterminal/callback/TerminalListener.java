package com.stripe.stripeterminal.callback;

import com.stripe.stripeterminal.model.CardEvent;
import com.stripe.stripeterminal.model.ConnectionState;
import com.stripe.stripeterminal.model.Reader;
import com.stripe.stripeterminal.model.TransactionState;

/**
 * The app's listener for the terminal's own events: low battery, a reader lost, reader events,
 * payment and connection status.
 */
public interface TerminalListener {
    void onReportLowBatteryWarning();

    /**
     * Passes the reader that was lost, so the app need not keep its own record of which reader was
     * connected.
     */
    void onUnexpectedReaderDisconnect(Reader reader);

    void onReportReaderEvent(CardEvent event);

    void onPaymentStatusChange(TransactionState status);

    void onConnectionStatusChange(ConnectionState status);
}
