/*
 * One object can serve as any of the terminal callbacks a test passes in, turning the callback
 * into a blocking wait. Every callback completes one shared future, and only the first completion
 * counts; later success or failure calls leave the stored answer as it was. await returns that
 * answer or rethrows the failure, and awaitFailure insists that the call failed.
 */
package com.stripe.stripeterminal;

import com.stripe.stripeterminal.callback.ReaderSoftwareUpdateCallback;
import com.stripe.stripeterminal.callback.PaymentMethodCallback;
import com.stripe.stripeterminal.callback.ReaderCallback;
import com.stripe.stripeterminal.callback.PaymentIntentCallback;
import com.stripe.stripeterminal.callback.SuccessCallback;
import com.stripe.stripeterminal.model.PaymentIntent;
import com.stripe.stripeterminal.model.PaymentMethod;
import com.stripe.stripeterminal.model.Reader;
import com.stripe.stripeterminal.model.SoftwareUpdateEstimate;
import com.stripe.stripeterminal.model.TerminalException;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** Any of the terminal's callbacks in the tests: the first answer it gets, waited for. */
class Outcome<T> implements SuccessCallback, PaymentIntentCallback, ReaderCallback, PaymentMethodCallback, ReaderSoftwareUpdateCallback {
    /**
     * Holds "success" or a model object as its result, or a TerminalException as its failure,
     * depending on which callback came first.
     */
    private final CompletableFuture<Object> answer = new CompletableFuture<>();
    // How many times onSuccess or onFailure was called, for a cancel that must be answered once.
    final AtomicInteger answers = new AtomicInteger();

    @Override
    public void onSuccess() {
        answers.incrementAndGet();
        answer.complete("success");
    }

    @Override
    public void onStatus(PaymentIntent paymentIntent) {
        // onStatus, onReader, onPaymentMethod and onData complete the answer but leave the answers
        // count unchanged.
        answer.complete(paymentIntent);
    }

    @Override
    public void onReader(Reader reader) {
        answer.complete(reader);
    }

    @Override
    public void onPaymentMethod(PaymentMethod paymentMethod) {
        answer.complete(paymentMethod);
    }

    @Override
    public void onData(SoftwareUpdateEstimate estimate) {
        answer.complete(estimate);
    }

    @Override
    public void onFailure(TerminalException error) {
        answers.incrementAndGet();
        answer.completeExceptionally(error);
    }

    @SuppressWarnings("unchecked")
    T await() throws Exception {
        try {
            // The cast is unchecked, so a wrong T surfaces as a ClassCastException at the caller;
            // no answer within 60 seconds throws TimeoutException.
            return (T) answer.get(60, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            // Unwraps the failure so the caller sees the TerminalException itself.
            throw (Exception) e.getCause();
        }
    }

    TerminalException awaitFailure() throws Exception {
        try {
            answer.get(60, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            return (TerminalException) e.getCause();
        }
        // Reached only when the future held a normal answer.
        throw new AssertionError("the call succeeded");
    }
}
