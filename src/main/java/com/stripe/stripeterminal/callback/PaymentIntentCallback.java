/*
 * Reports a payment intent's status, or a TerminalException through the inherited onFailure.
 */
package com.stripe.stripeterminal.callback;

import com.stripe.stripeterminal.model.PaymentIntent;

public interface PaymentIntentCallback extends FailureCallback {
    void onStatus(PaymentIntent paymentIntent);
}
