package com.stripe.stripeterminal.callback;

import com.stripe.stripeterminal.model.external.TerminalError;

/**
 * Base for callbacks that can fail with a TerminalError.
 */
public interface FailureCallback {
    void onFailure(TerminalError error);
}
