package com.stripe.stripeterminal.model;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ConnectionTokenException extends Exception {
    public ConnectionTokenException(String message, Throwable cause) {
        super(message, cause);
    }

    // bit 2 of mask means the cause was left at its default
    public ConnectionTokenException(String message, Throwable cause, int mask, DefaultConstructorMarker marker) {
        // For example, mask 2 gives a null cause whatever is passed, and mask 0 keeps the cause.
        this(message, (mask & 2) != 0 ? null : cause);
    }

    /**
     * Delegates with mask 2, so the cause ends up null.
     */
    public ConnectionTokenException(String message) {
        this(message, null, 2, null);
    }
}
