package com.stripe.stripeterminal;

import com.stripe.stripeterminal.callback.ReaderCommands;
import com.stripe.stripeterminal.model.CardEvent;
import com.stripe.stripeterminal.model.ConnectionState;
import com.stripe.stripeterminal.model.Reader;
import com.stripe.stripeterminal.model.TransactionState;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The app's terminal listener in the tests: keeps the connection and payment statuses it hears. */
class RecordingTerminalListener implements ReaderCommands {
    final List<ConnectionState> connectionStatuses = new CopyOnWriteArrayList<>();
    final List<TransactionState> paymentStatuses = new CopyOnWriteArrayList<>();

    @Override
    public void start() {
    }

    @Override
    public void sendReader(Reader reader) {
    }

    @Override
    public void setHandler(CardEvent event) {
    }

    @Override
    public void setOptions(TransactionState status) {
        paymentStatuses.add(status);
    }

    @Override
    public void setControllerOptions(ConnectionState status) {
        connectionStatuses.add(status);
    }
}
