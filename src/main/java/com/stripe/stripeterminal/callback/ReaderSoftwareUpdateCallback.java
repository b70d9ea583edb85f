/*
 * Delivers a software update estimate, or a TerminalException through the inherited onFailure
 * method.
 */
package com.stripe.stripeterminal.callback;

import com.stripe.stripeterminal.model.SoftwareUpdateEstimate;

public interface ReaderSoftwareUpdateCallback extends FailureCallback {
    void onData(SoftwareUpdateEstimate estimate);
}
