/*
 * Signals completion with no result, or a TerminalException through the inherited onFailure.
 */
package com.stripe.stripeterminal.callback;

public interface SuccessCallback extends FailureCallback {
    void onSuccess();
}
