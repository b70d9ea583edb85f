/*
 * Adapts the reader interface to a COTS device by calling a com.stripe.cots.CotsAdapter instance
 * through reflection, and it resolves the classes and methods by name on every call. Discovery
 * runs as a DiscoverReadersOperation installed as the adapter's state, so cancelDiscoverReaders
 * can reach it while it waits. Connecting and disconnecting call the COTS object first and update
 * the ReaderStateMachine only after that call returns. Payment collection turns the COTS
 * contactless result into PaymentData or a TerminalException, and updates, readReusableCard and
 * cancel throw UNSUPPORTED_OPERATION.
 */
package com.stripe.stripeterminal.adapter

import com.google.common.collect.Lists
import com.stripe.stripeterminal.ReaderStateMachine
import com.stripe.stripeterminal.callback.DeviceEventListener
import com.stripe.stripeterminal.callback.ListCallback
import com.stripe.stripeterminal.callback.PercentListener
import com.stripe.stripeterminal.devicemodel.PaymentData
import com.stripe.stripeterminal.logging.Logger
import com.stripe.stripeterminal.model.DiscoveryConfiguration
import com.stripe.stripeterminal.model.PaymentIntent
import com.stripe.stripeterminal.model.Reader
import com.stripe.stripeterminal.model.ReaderModel
import com.stripe.stripeterminal.model.SoftwareUpdateEstimate
import com.stripe.stripeterminal.model.TerminalException
import java.lang.reflect.Method

/**
 * An internal adapter that proxies calls to the COTS SDK implementation through reflection.
 */
internal class CotsProxyAdapter(
    private val stateMachine: ReaderStateMachine,
    private val adapter: Any
) : ReaderAdapter() {

    companion object {
        private val logger: Logger = Logger.forClass(CotsProxyAdapter::class.java)
    }

    /**
     * Reports the single COTS device to the listener, then blocks in awaitResult until cancelDiscoverReaders
     * resolves it with a result or a cancellation error.
     */
    private inner class DiscoverReadersOperation(
        private val listener: ListCallback
    ) : ResultHolder<Unit?>() {
        override fun compute() {
            discover()
        }

        /**
         * When cancelled is true, the wait ends with a null result. When it is false, the COTS
         * adapter is disconnected first and the wait then fails with CANCELED, so discovery ending
         * this way leaves the COTS device disconnected.
         */
        fun cancel(cancelled: Boolean) {
            if (cancelled) {
                setResult(null)
            } else {
                val disconnectReader = lookupMethod("disconnectReader")
                disconnectReader.invoke(adapter)
                onError(
                    TerminalException(
                        TerminalException.ErrorCode.CANCELED,
                        "DiscoverReaders was canceled by the user"
                    )
                )
            }
        }

        /**
         * The COTS side returns the device object itself, which is wrapped as a Reader of model
         * COTS_DEVICE. The one-element list reaches the listener before the block starts, so
         * results arrive while the operation is still pending.
         */
        fun discover() {
            val discoverReaders = lookupMethod("discoverReaders")
            val device = discoverReaders.invoke(adapter)
            // Only one device is discovered
            val devices = Lists.newArrayList(
                Reader(
                    null,
                    device,
                    ReaderModel.COTS_DEVICE,
                    null,
                    false
                )
            )
            listener.onResults(devices)
            awaitResult()
        }
    }

    override fun cancel() {
        throw TerminalException(
            TerminalException.ErrorCode.UNSUPPORTED_OPERATION,
            "Cancellation of a COTS transaction can only happen from the activity"
        )
    }

    override fun cancelDiscoverReaders(active: Boolean) {
        // With no operation running (state is a VoidResult), the cancel is only recorded in
        // canceledOperationClass. Otherwise it is forwarded only to a running
        // DiscoverReadersOperation, with active passed in as its cancelled flag.
        if (state.javaClass == ReaderAdapter.VoidResult::class.java) {
            canceledOperationClass = DiscoverReadersOperation::class.java
        } else if (verifyState(DiscoverReadersOperation::class.java)) {
            (state as DiscoverReadersOperation).cancel(active)
        }
    }

    override fun checkForUpdate(): SoftwareUpdateEstimate {
        throw TerminalException(
            TerminalException.ErrorCode.UNSUPPORTED_OPERATION,
            "The COTS adapter doesn't support updates"
        )
    }

    override fun collectPaymentMethod(
        paymentIntent: PaymentIntent,
        listener: DeviceEventListener
    ): PaymentData {
        val contactlessResultClass = Class.forName("com.stripe.cots.ContactlessResult")
        // The amount is passed as a primitive int, so the lookup has to use Int's primitive class;
        // getMethod matches parameter types exactly.
        val collectPaymentMethod = lookupMethod("collectPaymentMethod", Int::class.javaPrimitiveType!!)
        val result = collectPaymentMethod.invoke(
            adapter,
            paymentIntent.amount
        )
        val outcome = contactlessResultClass.getMethod("getOutcome").invoke(result)
        val emvBlob = contactlessResultClass.getMethod("getEmvBlob").invoke(result) as String?
        val encryptedTrack2 =
            contactlessResultClass.getMethod("getEncryptedTrack2").invoke(result) as String?
        val cryptogram =
            contactlessResultClass.getMethod("getCryptogram").invoke(result) as String?
        val contactlessOutcomeClass = Class.forName("com.stripe.cots.ContactlessOutcome")
        // The outcome object is matched against the ContactlessOutcome enum constants by equality
        // and then by name. CANCELED maps to a CANCELED error and ERROR maps to
        // UNEXPECTED_SDK_ERROR; any other outcome falls through to the field check below.
        for (contactlessOutcome in requireNotNull(contactlessOutcomeClass.enumConstants)) {
            if (outcome == contactlessOutcome) {
                when (contactlessOutcome.toString()) {
                    "CANCELED" -> throw TerminalException(
                        TerminalException.ErrorCode.CANCELED,
                        "Contactless transaction was canceled"
                    )
                    "ERROR" -> throw TerminalException(
                        TerminalException.ErrorCode.UNEXPECTED_SDK_ERROR,
                        "Contactless transaction failed"
                    )
                }
            }
        }
        // An outcome that is not a failure is still rejected unless all three strings are present.
        // For example, a result with emvBlob and cryptogram set but a null encryptedTrack2 throws
        // "Invalid contactless result".
        return if (emvBlob == null || encryptedTrack2 == null || cryptogram == null) {
            throw TerminalException(
                TerminalException.ErrorCode.UNEXPECTED_SDK_ERROR,
                "Invalid contactless result"
            )
        } else {
            PaymentData.fromEncryptedTrack(emvBlob, encryptedTrack2, cryptogram)
        }
    }

    @Throws(TerminalException::class)
    override fun connectReader(reader: Reader): Reader {
        // A Reader without a cotsReader has nothing to hand to the COTS side, so it is rejected
        // before any reflective call.
        if (reader.cotsReader == null) {
            throw TerminalException(
                TerminalException.ErrorCode.UNEXPECTED_SDK_ERROR,
                "Invalid reader"
            )
        } else {
            val cotsReaderClass = Class.forName("com.stripe.cots.CotsReader")
            val deviceConnectedMethod = lookupMethod("connectReader", cotsReaderClass)
            // If the reflective call throws, onConnected is never reached, so the state machine
            // records only connections the COTS side returned from.
            deviceConnectedMethod.invoke(adapter, reader.cotsReader)
            stateMachine.onConnected(reader)
            return reader
        }
    }

    override fun disconnectReader() {
        // onDisconnected likewise runs only after the COTS disconnect returns.
        lookupMethod("disconnectReader").invoke(adapter)
        stateMachine.onDisconnected()
    }

    override fun discoverReaders(
        config: DiscoveryConfiguration,
        listener: ListCallback
    ) {
        // The operation is installed before compute runs, which lets cancelDiscoverReaders find it through
        // state while compute is blocked.
        setOperation(DiscoverReadersOperation(listener))
        // Because compute waits for the operation to be resolved, discoverReaders returns only
        // after cancelDiscoverReaders settles it or discovery throws.
        state.compute()
    }

    override fun installUpdate(
        update: SoftwareUpdateEstimate,
        listener: PercentListener
    ) {
        throw TerminalException(
            TerminalException.ErrorCode.UNSUPPORTED_OPERATION,
            "The COTS adapter doesn't support updates"
        )
    }

    override fun readReusableCard(listener: DeviceEventListener): PaymentData {
        throw TerminalException(
            TerminalException.ErrorCode.UNSUPPORTED_OPERATION,
            "The COTS adapter doesn't support readReusableCard"
        )
    }

    /**
     * Class.forName throws ClassNotFoundException when the class cannot be loaded. getMethod sees
     * only public methods and throws NoSuchMethodException on a name or signature mismatch.
     */
    private fun lookupMethod(name: String, vararg paramTypes: Class<*>): Method {
        val cotsAdapterClass = Class.forName("com.stripe.cots.CotsAdapter")
        return cotsAdapterClass.getMethod(name, *paramTypes)
    }
}
