/*
 * Builds the record of how a logged terminal operation ended, in a form Gson can serialize.
 * Callers get instances only through the shared static factory, whose methods pick one Outcome and
 * at most one related object. The private constructor copies just the ids and reader name from
 * that object, so the serialized form never carries the model objects themselves. A failure's
 * TerminalException stays available in-process through getError, but it is transient, so Gson
 * leaves it out.
 */
package com.stripe.stripeterminal.logging;

import com.google.gson.annotations.SerializedName;
import com.stripe.stripeterminal.model.PaymentIntent;
import com.stripe.stripeterminal.model.PaymentMethod;
import com.stripe.stripeterminal.model.Reader;
import com.stripe.stripeterminal.model.TerminalException;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Representation of a response from an operation
 */
public final class OperationResponse {
    /**
     * A single stateless factory shared by all callers; the null argument only selects the marker
     * constructor.
     */
    public static final ResultFactory factory = new ResultFactory(null);

    /**
     * Gson serializes this under the field name outcome, as the enum constant name such as
     * FAILURE.
     */
    private final Outcome outcome;
    @SerializedName("payment_intent_id")
    private String paymentIntentId;
    @SerializedName("reader_name")
    private String readerName;
    @SerializedName("reader_id")
    private String readerId;
    /**
     * Non-null only for responses built by failure; transient keeps it out of the JSON.
     */
    private final transient TerminalException error;
    @SerializedName("payment_method_id")
    private String paymentMethodId;

    /**
     * Each related object is reduced to its ids, and any argument left null leaves the matching
     * fields null. For example, successForReader sets readerId and readerName, while
     * paymentIntentId and paymentMethodId stay unset.
     */
    private OperationResponse(Outcome outcome, PaymentIntent paymentIntent, PaymentMethod paymentMethod, Reader reader, TerminalException e) {
        this.outcome = outcome;
        this.error = e;
        if (paymentIntent != null) {
            this.paymentIntentId = paymentIntent.getId();
        }
        if (paymentMethod != null) {
            this.paymentMethodId = paymentMethod.getId();
        }
        if (reader != null) {
            this.readerId = reader.getActivationId();
            this.readerName = reader.getDeviceName();
        }
    }

    /**
     * Ignores the marker and delegates, which lets code outside the class reach the private
     * constructor.
     */
    public OperationResponse(Outcome outcome, PaymentIntent paymentIntent, PaymentMethod paymentMethod, Reader reader, TerminalException e, DefaultConstructorMarker marker) {
        this(outcome, paymentIntent, paymentMethod, reader, e);
    }

    public final TerminalException getError() {
        return this.error;
    }

    private enum Outcome {
        SUCCESS,
        FAILURE,
        INTERRUPTED
    }

    /**
     * Factory for creating OperationResponse objects
     */
    public static final class ResultFactory {
        private ResultFactory() {
        }

        public ResultFactory(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Internal response for failures
         * @return The operation response
         */
        public final OperationResponse failure(TerminalException e) {
            // Rejects a null exception up front, so a FAILURE response built here always has an
            // error for getError to return.
            Intrinsics.checkParameterIsNotNull(e, "e");
            return new OperationResponse(Outcome.FAILURE, null, null, null, e);
        }

        /**
         * Internal response for interruptions
         * @return The operation response
         */
        public final OperationResponse interrupted() {
            // Carries no ids and no error, so getError returns null, as it does for every success
            // variant.
            return new OperationResponse(Outcome.INTERRUPTED, null, null, null, null);
        }

        /**
         * Internal response for generic operations
         * @return The operation response
         */
        public final OperationResponse success() {
            return new OperationResponse(Outcome.SUCCESS, null, null, null, null);
        }

        /**
         * Internal response for payment intents
         * @return The operation response
         */
        public final OperationResponse successForIntent(PaymentIntent intent) {
            Intrinsics.checkParameterIsNotNull(intent, "intent");
            return new OperationResponse(Outcome.SUCCESS, intent, null, null, null);
        }

        /**
         * Internal response for payment methods
         * @return The operation response
         */
        public final OperationResponse successForMethod(PaymentMethod method) {
            Intrinsics.checkParameterIsNotNull(method, "method");
            return new OperationResponse(Outcome.SUCCESS, null, method, null, null);
        }

        /**
         * Internal response for readers
         * @return The operation response
         */
        public final OperationResponse successForReader(Reader reader) {
            Intrinsics.checkParameterIsNotNull(reader, "reader");
            return new OperationResponse(Outcome.SUCCESS, null, null, reader, null);
        }
    }
}
