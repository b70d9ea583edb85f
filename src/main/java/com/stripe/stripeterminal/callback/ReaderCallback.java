/*
 * Delivers one Reader on success, or a TerminalException through the inherited onFailure.
 */
package com.stripe.stripeterminal.callback;

import com.stripe.stripeterminal.model.Reader;

public interface ReaderCallback extends FailureCallback {
    void onReader(Reader reader);
}
