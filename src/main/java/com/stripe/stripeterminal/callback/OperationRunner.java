package com.stripe.stripeterminal.callback;

import com.stripe.stripeterminal.TerminalSession.CancelableOperation;

/**
 * Adapts a cancelable operation so it can be run with a success callback.
 */
public final class OperationRunner {
    private final CancelableOperation operation;

    public OperationRunner(CancelableOperation operation) {
        this.operation = operation;
    }

    /**
     * Passes the callback on to the wrapped operation.
     */
    public final void execute(SuccessCallback callback) {
        // Executing here means cancelling the wrapped operation; the callback reports that
        // outcome.
        operation.cancel(callback);
    }
}
