package com.stripe.stripeterminal.callback;

import com.stripe.stripeterminal.model.ConnectionTokenException;

/**
 * Receives either a connection token or the error that prevented one.
 */
public interface ConnectionTokenCallback {
    void onToken(String token);

    /**
     * Failures here use ConnectionTokenException rather than a FailureCallback path.
     */
    void onError(ConnectionTokenException e);
}
