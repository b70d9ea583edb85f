package com.stripe.stripeterminal.callback;

import com.stripe.stripeterminal.TerminalSession.CancelableOperation;

/**
 * What the terminal's long-running calls return: a handle through which the caller cancels the
 * operation, hearing the outcome through a success callback.
 */
public final class Cancelable {
    /**
     * All cancel behaviour, including a second cancel call, belongs to the wrapped operation. This
     * handle keeps no state of its own.
     */
    private final CancelableOperation operation;

    public Cancelable(CancelableOperation operation) {
        this.operation = operation;
    }

    /**
     * Passes the callback on to the wrapped operation, which reports the outcome of the cancel.
     */
    public final void cancel(SuccessCallback callback) {
        operation.cancel(callback);
    }
}
