package com.stripe.stripeterminal.callback;

/**
 * The app's source of connection tokens: each call fetches one and hands it (or the error) to the
 * callback.
 */
public interface TokenProvider {
    /**
     * Returns nothing: the token or the error reaches the caller only through the callback.
     */
    void fetchConnectionToken(ConnectionTokenCallback callback);
}
