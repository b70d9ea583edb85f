/*
 * Discovers readers by getting a connection token from ConnectionTokenManager and passing it,
 * together with the configured location, to ReaderFetcher. As in CotsProxyAdapter, discovery runs
 * as a DiscoverReadersOperation installed as the adapter's state. cancelDiscoverReaders either
 * records the cancel when nothing is running or resolves the waiting operation.
 */
package com.stripe.stripeterminal.adapter

import com.stripe.stripeterminal.ConnectionTokenManager
import com.stripe.stripeterminal.callback.DeviceEventListener
import com.stripe.stripeterminal.callback.ListCallback
import com.stripe.stripeterminal.callback.PercentListener
import com.stripe.stripeterminal.devicemodel.PaymentData
import com.stripe.stripeterminal.discovery.ReaderFetcher
import com.stripe.stripeterminal.logging.Logger
import com.stripe.stripeterminal.model.DiscoveryConfiguration
import com.stripe.stripeterminal.model.PaymentIntent
import com.stripe.stripeterminal.model.Reader
import com.stripe.stripeterminal.model.SoftwareUpdateEstimate
import com.stripe.stripeterminal.model.TerminalException

internal class IpReaderAdapter(
    private val readerFetcher: ReaderFetcher,
    private val connectionTokenManager: ConnectionTokenManager
) : ReaderAdapter() {
    companion object {
        private val logger: Logger = Logger.forClass(IpReaderAdapter::class.java)
    }

    /**
     * Discovery fetches a connection token first, then the readers for the configured location. It
     * blocks until cancelDiscoverReaders resolves it.
     */
    private inner class DiscoverReadersOperation(
        private val config: DiscoveryConfiguration,
        private val listener: ListCallback
    ) : ResultHolder<Void?>() {
        override fun compute(): Void? {
            // The token fetch runs first and its result feeds fetchReaders. The fetched list goes
            // to the listener before awaitResult, so results are delivered while compute is still
            // waiting.
            listener.onResults(readerFetcher.fetchReaders(connectionTokenManager.fetchConnectionToken(), config.location))
            return awaitResult()
        }

        /**
         * Unlike the COTS version, there is no device to disconnect here. A true flag ends the
         * wait with a null result, and a false flag fails it with CANCELED.
         */
        fun cancel(cancelled: Boolean) {
            if (cancelled) {
                setResult(null)
            } else {
                onError(
                    TerminalException(
                        TerminalException.ErrorCode.CANCELED,
                        "DiscoverReaders was canceled by the user"
                    )
                )
            }
        }
    }

    override fun cancel(): Unit = TODO("not implemented")

    override fun cancelDiscoverReaders(active: Boolean) {
        logger.logVerbose("cancelDiscoverReaders")
        // A call with no running operation only records DiscoverReadersOperation in
        // canceledOperationClass. A call during discovery passes active straight through as the
        // cancelled flag.
        if (state.javaClass == VoidResult::class.java) {
            canceledOperationClass = DiscoverReadersOperation::class.java
        } else if (verifyState(DiscoverReadersOperation::class.java)) {
            (state as DiscoverReadersOperation).cancel(active)
        }
    }

    override fun checkForUpdate(): SoftwareUpdateEstimate = TODO("not implemented")

    override fun collectPaymentMethod(
        paymentIntent: PaymentIntent,
        listener: DeviceEventListener
    ): PaymentData = TODO("not implemented")

    override fun connectReader(reader: Reader): Reader = TODO("not implemented")

    override fun disconnectReader(): Unit = TODO("not implemented")

    override fun discoverReaders(
        config: DiscoveryConfiguration,
        listener: ListCallback
    ) {
        logger.logVerbose("discoverReaders")
        // setOperation must come before compute so that a concurrent cancelDiscoverReaders call can see the
        // running discovery.
        setOperation(DiscoverReadersOperation(config, listener))
        state.compute()
    }

    override fun installUpdate(
        update: SoftwareUpdateEstimate,
        listener: PercentListener
    ): Unit = TODO("not implemented")

    override fun readReusableCard(listener: DeviceEventListener): PaymentData = TODO("not implemented")
}
