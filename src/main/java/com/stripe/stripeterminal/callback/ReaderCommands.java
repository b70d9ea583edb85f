package com.stripe.stripeterminal.callback;

import com.stripe.stripeterminal.model.CardEvent;
import com.stripe.stripeterminal.model.ConnectionState;
import com.stripe.stripeterminal.model.Reader;
import com.stripe.stripeterminal.model.TransactionState;

/**
 * Commands sent to a reader: start, target reader, event handler and options.
 */
public interface ReaderCommands {
    void start();

    void sendReader(Reader reader);

    void setHandler(CardEvent handler);

    void setOptions(TransactionState options);

    void setControllerOptions(ConnectionState options);
}
