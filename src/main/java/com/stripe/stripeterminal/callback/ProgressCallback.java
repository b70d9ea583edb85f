package com.stripe.stripeterminal.callback;

import com.stripe.stripeterminal.model.PaymentMethod;

/**
 * Delivers a PaymentMethod result, or a failure through onFailure.
 */
public interface ProgressCallback extends FailureCallback {
    void onProgress(PaymentMethod paymentMethod);
}
