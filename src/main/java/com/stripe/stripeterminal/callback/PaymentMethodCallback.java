/*
 * Delivers a payment method on success, or a TerminalException through the inherited onFailure.
 */
package com.stripe.stripeterminal.callback;

import com.stripe.stripeterminal.model.PaymentMethod;

public interface PaymentMethodCallback extends FailureCallback {
    void onPaymentMethod(PaymentMethod paymentMethod);
}
