package com.stripe.stripeterminal.callback;

import com.stripe.stripeterminal.model.ConnectionTokenException;

/**
 * Receives either a session token or the error that prevented one.
 */
public interface SessionListener {
    void onToken(String token);

    void onError(ConnectionTokenException e);
}
