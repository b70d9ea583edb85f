package com.stripe.stripeterminal.callback;

import com.stripe.stripeterminal.model.TerminalException2;

/**
 * Base for callbacks that can fail with a TerminalException2.
 */
public interface FailureCallback {
    void onFailure(TerminalException2 error);
}
