/*
 * Turns the app's callback-based TokenProvider into a blocking call. fetchConnectionToken hands
 * the provider a callback that completes a Guava SettableFuture, then waits on that future. A
 * token comes back as the return value. A provider error or an interrupted wait comes out as a
 * TerminalException with CONNECTION_TOKEN_PROVIDER_ERROR.
 */
package com.stripe.stripeterminal;

import com.google.common.util.concurrent.SettableFuture;
import com.stripe.stripeterminal.callback.TokenProvider;
import com.stripe.stripeterminal.callback.ConnectionTokenCallback;
import com.stripe.stripeterminal.model.ConnectionTokenException;
import com.stripe.stripeterminal.model.TerminalException;

import java.util.concurrent.ExecutionException;

/**
 * Asks the app's connection-token provider for a token and waits for its answer. It runs on the
 * session's worker thread, so the provider may answer on that thread or on any other.
 */
public class ConnectionTokenManager {
    private final TokenProvider tokenProvider;

    public ConnectionTokenManager(TokenProvider tokenProvider) {
        this.tokenProvider = tokenProvider;
    }

    public String fetchConnectionToken() throws TerminalException {
        // Whichever callback method runs first completes the future once. A SettableFuture ignores
        // later set or setException calls, so a provider that answers twice cannot change the
        // result.
        final SettableFuture<String> token = SettableFuture.create();
        tokenProvider.fetchConnectionToken(new ConnectionTokenCallback() {
            @Override
            public void onToken(String connectionToken) {
                token.set(connectionToken);
            }

            @Override
            public void onError(ConnectionTokenException e) {
                token.setException(e);
            }
        });
        try {
            // Blocks with no timeout until one of the callback methods runs. If the provider
            // answers before its fetchConnectionToken call returns, the future is already done and
            // get returns at once.
            return token.get();
        } catch (ExecutionException e) {
            // The cause is the ConnectionTokenException passed to onError, so its message is
            // appended to the text.
            throw new TerminalException(TerminalException.ErrorCode.CONNECTION_TOKEN_PROVIDER_ERROR,
                    "Failed to fetch a connection token: " + e.getCause().getMessage());
        } catch (InterruptedException e) {
            throw new TerminalException(TerminalException.ErrorCode.CONNECTION_TOKEN_PROVIDER_ERROR,
                    "Interrupted while waiting for a connection token");
        }
    }
}
