/*
 * Lists three connection states, in order NOT_CONNECTED, CONNECTING, CONNECTED.
 */
package com.stripe.stripeterminal.model;

public enum ConnectionState {
    NOT_CONNECTED,
    CONNECTING,
    CONNECTED
}
