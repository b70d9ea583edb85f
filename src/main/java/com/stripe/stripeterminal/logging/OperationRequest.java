package com.stripe.stripeterminal.logging;

import com.google.gson.annotations.SerializedName;
import com.stripe.stripeterminal.model.DiscoveryConfiguration;
import com.stripe.stripeterminal.model.PaymentIntent;
import com.stripe.stripeterminal.model.PaymentUtils;
import com.stripe.stripeterminal.model.Reader;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Representation of a request for an operation
 */
public final class OperationRequest {
    /**
     * Shared, stateless factory; every request is built through it.
     */
    public static final CommandFactory factory = new CommandFactory(null);

    /**
     * Transient, so the operation name stays in memory and is never written by Gson.
     */
    private transient final String name;
    @SerializedName("payment_intent_id")
    private String paymentIntentId;
    @SerializedName("reader_name")
    private String readerName;
    @SerializedName("reader_id")
    private String readerId;
    @SerializedName("discovery_configuration")
    private DiscoveryConfiguration discoveryConfiguration;

    /**
     * Ids are copied out at construction, so later changes to the reader or intent don't reach the
     * request. Fields stay null when their argument is null.
     */
    private OperationRequest(String name, Reader reader, PaymentIntent paymentIntent, PaymentUtils paymentUtils, DiscoveryConfiguration config) {
        this.name = name;
        this.discoveryConfiguration = config;
        if (reader != null) {
            this.readerName = reader.getDeviceName();
            this.readerId = reader.getActivationId();
        }
        if (paymentIntent != null) {
            this.paymentIntentId = paymentIntent.getId();
        }
    }

    /**
     * The marker is ignored; this only forwards to the private constructor.
     */
    public OperationRequest(String name, Reader reader, PaymentIntent paymentIntent, PaymentUtils paymentUtils, DiscoveryConfiguration config, DefaultConstructorMarker marker) {
        this(name, reader, paymentIntent, paymentUtils, config);
    }

    /**
     * Get the operation name
     *
     * @return The operation name
     */
    public final String getName() {
        return this.name;
    }

    /**
     * Factory for creating OperationRequest objects
     */
    public static final class CommandFactory {
        private CommandFactory() {
        }

        /**
         * The marker is ignored; it only gives this public constructor a distinct signature.
         */
        public CommandFactory(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Internal command to cancel a payment intent
         * @return The operation request
         */
        public final OperationRequest cancelPaymentIntent(PaymentIntent intent) {
            // Rejects a null intent, since its id is the only payload of this request.
            Intrinsics.checkParameterIsNotNull(intent, "intent");
            return new OperationRequest("cancelPaymentIntent", null, intent, null, null);
        }

        /**
         * Internal command to check for an update
         * @return The operation request
         */
        public final OperationRequest checkForUpdate() {
            // Requests built without arguments carry only the name, which is transient, so their
            // JSON has no fields set.
            return new OperationRequest("checkForUpdate", null, null, null, null);
        }

        /**
         * Internal command to collect a payment method
         * @return The operation request
         */
        public final OperationRequest collectPaymentMethod(PaymentIntent intent) {
            Intrinsics.checkParameterIsNotNull(intent, "intent");
            return new OperationRequest("collectPaymentMethod", null, intent, null, null);
        }

        /**
         * Internal command to process a payment
         * @return The operation request
         */
        public final OperationRequest processPayment(PaymentIntent intent) {
            Intrinsics.checkParameterIsNotNull(intent, "intent");
            return new OperationRequest("processPayment", null, intent, null, null);
        }

        /**
         * Internal command to connect a reader
         * @return The operation request
         */
        public final OperationRequest connectReader(Reader reader) {
            // The reader supplies both reader_name and reader_id.
            Intrinsics.checkParameterIsNotNull(reader, "reader");
            return new OperationRequest("connectReader", reader, null, null, null);
        }

        /**
         * Internal command to disconnect a reader
         * @return The operation request
         */
        public final OperationRequest disconnectReader() {
            return new OperationRequest("disconnectReader", null, null, null, null);
        }

        /**
         * Internal command to discover readers
         * @return The operation request
         */
        public final OperationRequest discoverReaders(DiscoveryConfiguration config) {
            // The whole configuration object is serialized under discovery_configuration.
            Intrinsics.checkParameterIsNotNull(config, "config");
            return new OperationRequest("discoverReaders", null, null, null, config);
        }

        /**
         * Internal command to install an update
         * @return The operation request
         */
        public final OperationRequest installUpdate() {
            return new OperationRequest("installUpdate", null, null, null, null);
        }

        /**
         * Internal command to read a reusable card
         * @return The operation request
         */
        public final OperationRequest readReusableCard() {
            return new OperationRequest("readReusableCard", null, null, null, null);
        }

        /**
         * Internal command to retrieve a payment intent
         * @return The operation request
         */
        public final OperationRequest retrievePaymentIntent() {
            // No intent is passed, so payment_intent_id stays null for this request.
            return new OperationRequest("retrievePaymentIntent", null, null, null, null);
        }
    }
}
