package com.stripe.stripeterminal.callback;

import com.stripe.stripeterminal.model.TerminalException;

/**
 * Receives either a session token or the error that prevented one.
 */
public interface SessionListener {
    void onToken(String token);

    void onError(TerminalException e);
}
