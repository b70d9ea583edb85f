/*
 * Holds the session token and the RPC session token, and tells registered listeners each time the
 * session token is set. Only setSessionToken notifies anyone. The RPC token changes silently.
 */
package com.stripe.stripeterminal;

import java.util.ArrayList;
import java.util.List;

public class SessionTokenManager {
    private String sessionToken;

    private String rpcSessionToken;

    private final List<SessionTokenListener> listeners = new ArrayList<>();

    public final void reset() {
        // Going through the setter means listeners are told the token is now null.
        setSessionToken(null);
        this.rpcSessionToken = null;
    }

    public final String getRpcSessionToken() {
        return this.rpcSessionToken;
    }

    public final String getSessionToken() {
        return this.sessionToken;
    }

    /**
     * Throws for a null listener. A listener added twice is notified twice.
     */
    public final void addListener(SessionTokenListener listener) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(listener, "listener");
        this.listeners.add(listener);
    }

    public final void setRpcSessionToken(String rpcSessionToken) {
        this.rpcSessionToken = rpcSessionToken;
    }

    public final void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;

        // Listeners run in the order they were added, on the caller's thread, even when the value
        // has not changed.
        for (SessionTokenListener listener : listeners) {
            listener.onSessionTokenChanged(sessionToken);
        }
    }

    public interface SessionTokenListener {
        void onSessionTokenChanged(String sessionToken);
    }
}
