package com.stripe.stripeterminal.callback;

import com.stripe.stripeterminal.model.TerminalException;

/**
 * Base for callbacks that can fail with a TerminalException.
 */
public interface FailureCallback {
    void onFailure(TerminalException error);
}
