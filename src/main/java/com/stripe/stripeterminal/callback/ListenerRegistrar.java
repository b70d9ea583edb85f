package com.stripe.stripeterminal.callback;

/**
 * Lets a caller install the one session listener to notify.
 */
public interface ListenerRegistrar {
    void setListener(SessionListener listener);
}
