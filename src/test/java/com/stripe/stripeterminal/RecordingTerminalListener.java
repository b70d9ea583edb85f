/*
 * Records every connection and payment status the terminal reports, in arrival order, into two
 * concurrent lists that ReaderControllerTest reads. Battery, disconnect and card-event callbacks
 * are ignored. One instance serves the whole process and its lists are never cleared, so readers
 * of the lists must allow for entries from earlier tests.
 */
package com.stripe.stripeterminal;

import com.stripe.stripeterminal.callback.TerminalListener;
import com.stripe.stripeterminal.model.CardEvent;
import com.stripe.stripeterminal.model.ConnectionState;
import com.stripe.stripeterminal.model.Reader;
import com.stripe.stripeterminal.model.TransactionState;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The app's terminal listener in the tests: keeps the connection and payment statuses it hears. */
class RecordingTerminalListener implements TerminalListener {
    final List<ConnectionState> connectionStatuses = new CopyOnWriteArrayList<>();
    final List<TransactionState> paymentStatuses = new CopyOnWriteArrayList<>();

    @Override
    public void onReportLowBatteryWarning() {
    }

    @Override
    public void onUnexpectedReaderDisconnect(Reader reader) {
    }

    @Override
    public void onReportReaderEvent(CardEvent event) {
    }

    @Override
    public void onPaymentStatusChange(TransactionState status) {
        paymentStatuses.add(status);
    }

    @Override
    public void onConnectionStatusChange(ConnectionState status) {
        connectionStatuses.add(status);
    }
}
