/*
 * Runs each terminal request (discovery, connection, updates, payment collection and the server
 * calls on payment intents) as an operation object that is submitted to one single-thread
 * executor, so operations begin one at a time in the order they were requested. When an
 * operation's task runs, enqueue first retires the current operation: an idle placeholder is
 * completed quietly, and anything else is failed with UNEXPECTED_SDK_ERROR. Each begin() does its
 * work synchronously on the executor thread through the adapter, the API client, the state machine
 * and the token managers. It then calls succeed/finish or fail, which log the result, reset the
 * current operation to idle and answer the caller's callback. Cancelable operations return a
 * Cancelable whose cancel runs on the caller's thread and may land before, during or after
 * begin().
 */
package com.stripe.stripeterminal

import com.stripe.stripeterminal.adapter.ReaderAdapter
import com.stripe.stripeterminal.callback.SuccessCallback as Callback
import com.stripe.stripeterminal.callback.DeviceEventListener
import com.stripe.stripeterminal.callback.FailureCallback
import com.stripe.stripeterminal.callback.ListCallback
import com.stripe.stripeterminal.callback.Cancelable
import com.stripe.stripeterminal.callback.PaymentIntentCallback
import com.stripe.stripeterminal.callback.PaymentMethodCallback
import com.stripe.stripeterminal.callback.PercentListener
import com.stripe.stripeterminal.callback.ReaderCallback
import com.stripe.stripeterminal.callback.ReaderSoftwareUpdateCallback
import com.stripe.stripeterminal.logging.Logger
import com.stripe.stripeterminal.logging.OperationRequest
import com.stripe.stripeterminal.logging.OperationResponse
import com.stripe.stripeterminal.model.ConnectionState
import com.stripe.stripeterminal.model.DiscoveryConfiguration
import com.stripe.stripeterminal.model.PaymentExtras
import com.stripe.stripeterminal.model.PaymentIntent
import com.stripe.stripeterminal.model.PaymentMethod
import com.stripe.stripeterminal.model.Reader
import com.stripe.stripeterminal.model.SoftwareUpdateEstimate
import com.stripe.stripeterminal.model.TerminalException
import com.stripe.stripeterminal.model.TerminalException.ErrorCode
import com.stripe.stripeterminal.devicemodel.PaymentData
import com.stripe.stripeterminal.request.ApiClient
import com.stripe.stripeterminal.request.ApiRequestFactory
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Represents a single terminal session and serially manages operations on a [ReaderAdapter] implementation.
 */
internal open class TerminalSession(
    private val adapter: ReaderAdapter,
    private val apiClient: ApiClient,
    private val apiRequestFactory: ApiRequestFactory,
    private val locationValidator: Initializable,
    private val stateMachine: ReaderStateMachine,
    private val connectionTokenManager: ConnectionTokenManager,
    private val sessionTokenManager: SessionTokenManager
) {
    /**
     * Holds no state of its own; the state machine is the single source for the reader and the
     * connection state.
     */
    val connectedReader: Reader?
        get() = stateMachine.currentReader

    val connectionStatus: ConnectionState
        get() = stateMachine.connectionState

    /**
     * Assigned only from the activation response in ConnectReaderOperation, after the adapter has
     * connected and the session token has been stored; it is null until a connect gets that far.
     */
    open var connectionId: String? = null

    /**
     * A single thread makes every begin() run serially; an adapter call that blocks inside begin()
     * holds back every operation queued after it.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()

    /**
     * Starts as an idle placeholder, so the first enqueued operation replaces it without an error;
     * finish and fail put a fresh idle placeholder back.
     */
    private var currentOperation: InternalOperation = IdleOperation()

    /**
     * The operation is submitted before the Cancelable is returned, so a cancel can reach it
     * before, during or after begin() on the executor.
     */
    fun checkForUpdate(callback: ReaderSoftwareUpdateCallback): Cancelable =
        SoftwareUpdateCheckOperation(callback).also { enqueue(it) }.let { Cancelable(it) }

    fun installUpdate(
        update: SoftwareUpdateEstimate,
        listener: PercentListener,
        callback: Callback
    ): Cancelable = InstallUpdateOperation(update, listener, callback).also { enqueue(it) }.let { Cancelable(it) }

    fun connectReader(reader: Reader, callback: ReaderCallback) {
        // Runs on the caller's thread rather than the executor, because a running discovery keeps
        // the executor thread blocked in the adapter and the queued connect could not begin until
        // discovery stops.
        adapter.cancelDiscoverReaders(true)
        enqueue(ConnectReaderOperation(reader, callback))
    }

    fun disconnectReader(callback: Callback) {
        enqueue(DisconnectOperation(callback))
    }

    fun discoverReaders(
        config: DiscoveryConfiguration,
        listener: ListCallback,
        callback: Callback
    ): Cancelable = DiscoverReadersOperation(config, listener, callback).also { enqueue(it) }.let { Cancelable(it) }

    fun collectPaymentIntent(
        intent: PaymentIntent,
        listener: DeviceEventListener,
        callback: PaymentIntentCallback
    ): Cancelable = CollectPaymentIntentOperation(intent, listener, callback).also { enqueue(it) }.let { Cancelable(it) }

    /**
     * Not cancelable, unlike collection: the caller gets no Cancelable, only the callback.
     */
    fun confirmPaymentIntent(
        intent: PaymentIntent,
        callback: PaymentIntentCallback
    ) = enqueue(ConfirmIntentOperation(intent, callback))

    fun retrievePaymentIntent(
        clientSecret: String,
        callback: PaymentIntentCallback
    ) = enqueue(RetrievePaymentIntentOperation(clientSecret, callback))

    fun cancelPaymentIntent(
        intent: PaymentIntent,
        callback: PaymentIntentCallback
    ) = enqueue(CancelIntentOperation(intent, callback))

    fun collectPaymentMethod(
        params: PaymentExtras,
        listener: DeviceEventListener,
        callback: PaymentMethodCallback
    ): Cancelable = CollectPaymentMethodOperation(params, listener, callback).also { enqueue(it) }.let { Cancelable(it) }

    /**
     * The replacement check runs when the task executes, not at submit time, so it sees whatever
     * the previous task left behind; since begin() normally ends in finish or fail, that is
     * usually an idle placeholder.
     */
    private fun enqueue(operation: InternalOperation) {
        executor.submit(Runnable {
            when (val found = currentOperation) {
                is ReadyOperation -> found.complete()
                else -> found.fail(
                    TerminalException(
                        ErrorCode.UNEXPECTED_SDK_ERROR,
                        "Operation in progress wasn't completed before starting new operation"
                    )
                )
            }

            // Assigned before begin() so that finish or fail called inside begin() resets it to
            // idle afterwards; in the reverse order the finished operation would stay current and
            // the next enqueue would fail it.
            currentOperation = operation
            currentOperation.begin()
        })
    }

    // The reader operations need a connected reader; without one they fail before the adapter runs.
    private fun requireConnectedReader() {
        // Any state other than CONNECTED, including one still in progress, is rejected here.
        if (connectionStatus != ConnectionState.CONNECTED) {
            throw TerminalException(ErrorCode.NOT_CONNECTED_TO_READER, "You must connect to a reader before this operation.")
        }
    }

    /**
     * Errors from the adapter are only logged, so the exception that triggered the cleanup is the
     * one the operation's callback receives.
     */
    private fun disconnectAdapter() {
        try {
            adapter.disconnectReader()
        } catch (x: TerminalException) {
            logger.logWarning(x)
        }
    }

    /**
     * Represents a single async operation
     */
    abstract inner class InternalOperation {
        /**
         * Set by start() on the executor thread and read by cancel() on the caller's thread to
         * decide which cancel branch applies.
         */
        var isStarted = false
            private set

        var isFinished = false
            private set

        open fun begin() {
            isStarted = true
        }

        /**
         * Subclasses reach this through CallbackOperation.succeed, which calls it non-virtually,
         * so overriding finish in a subclass does not recurse.
         */
        open fun finish() {
            isFinished = true
            currentOperation = IdleOperation()
        }

        /**
         * Only marks, logs and resets; answering the caller is left to CallbackOperation.fail.
         */
        open fun fail(x: TerminalException) {
            isFinished = true
            logger.logError(x)
            currentOperation = IdleOperation()
        }
    }

    /**
     * Represents an operation that can be replaced by a new one without reporting an error
     */
    open inner class ReadyOperation : InternalOperation() {
        /**
         * A no-op; enqueue calls it instead of fail so that replacing a ready operation reports
         * nothing.
         */
        fun complete() {}
    }

    /**
     * Never begun; it only marks that no real operation is in progress.
     */
    private inner class IdleOperation : ReadyOperation()

    /**
     * Represents an operation during which the caller can cancel
     */
    abstract inner class CancelableOperation(callback: FailureCallback) : CallbackOperation(callback) {
        var isCanceled = false
            private set

        /**
         * The callback of the cancel request, separate from the operation's own callback; it stays
         * set until notifySuccess, notifyFailure or succeed answers it.
         */
        private var successCallback: Callback? = null

        /**
         * Cancel runs on the caller's thread, not the executor, so it can race with begin().
         * Before begin() has started the operation, cancel only sets isCanceled and reports
         * success, and begin() then fails the operation with CANCELED instead of doing its work.
         * After the operation has finished or failed, the caller gets CANCEL_FAILED. While the
         * operation is running, cancelRunning decides the outcome.
         */
        fun cancel(callback: Callback) {
            // Stored before branching, so later notify calls have a callback to answer even when
            // cancelRunning replies asynchronously.
            successCallback = callback

            if (!isStarted) {
                isCanceled = true
                successCallback!!.onSuccess()
            } else if (isFinished) {
                successCallback!!.onFailure(
                    TerminalException(
                        ErrorCode.CANCEL_FAILED,
                        "Operation completed before it could be canceled"
                    )
                )
            } else {
                cancelRunning()
            }
        }

        /** Cancels the running operation and answers the stored callback; by default nothing is reported. */
        protected open fun cancelRunning() {}

        /** The error of an operation whose cancel landed before begin(). */
        fun canceledBeforeStart() = TerminalException(ErrorCode.CANCELED, "The operation was canceled before it started.")

        /**
         * Has the executor reset the current operation to idle if this one is still current, so
         * the next queued task replaces it without reporting an error. notifySuccess and
         * notifyFailure both require cancel() to have stored a callback first, or the assertion
         * throws; they clear it, so succeed() does not answer the same cancel again.
         */
        fun notifySuccess() {
            // The reset is posted rather than done inline because this usually runs on the
            // caller's thread while begin() still occupies the executor; it runs after that
            // begin() returns, and is a no-op if finish or fail has already moved on to a new idle
            // placeholder.
            executor.execute { if (currentOperation === this) currentOperation = IdleOperation() }
            successCallback!!.also { successCallback = null }.onSuccess()
        }

        fun notifyFailure(x: TerminalException) {
            successCallback!!.also { successCallback = null }.onFailure(x)
        }

        /**
         * A cancel request that arrived while the operation was still running is answered with
         * CANCEL_FAILED once the operation succeeds. If no cancel was requested, or it has
         * already been answered, successCallback is null and nothing extra is reported.
         */
        override fun succeed(response: OperationResponse) {
            // CallbackOperation.succeed finishes and logs first, so the operation is idle before
            // the late cancel is told it failed.
            super.succeed(response)
            successCallback?.onFailure(
                TerminalException(ErrorCode.CANCEL_FAILED, "Operation completed before it could be canceled")
            )
        }
    }

    /**
     * Keeps the caller's callback as a FailureCallback; each subclass takes its specific callback
     * type in the constructor and casts back to that type to report success.
     */
    abstract inner class CallbackOperation(val callback: FailureCallback) : InternalOperation() {
        /**
         * Every begin() override calls this first, so the operation counts as started and its
         * request is logged even when it then fails immediately.
         */
        fun start(request: OperationRequest) {
            super.begin()
            logger.startOperation(request)
        }

        /**
         * Does not invoke the callback; each subclass reports its own result after this returns,
         * once the operation is already idle.
         */
        open fun succeed(response: OperationResponse) {
            super.finish()
            logger.finishOperation(response)
        }

        /**
         * The order is reset and log the error, clear the session on expiry, log the failed
         * response, and only then call back, so a callback that enqueues new work finds the
         * session idle.
         */
        override fun fail(x: TerminalException) {
            super.fail(x)
            when (x.errorCode) {
                ErrorCode.SESSION_EXPIRED -> {
                    // Server-side session has expired, so reset the session token and disconnect the reader.
                    sessionTokenManager.reset()
                    // An expired server session makes the reader connection unusable, so the
                    // adapter is disconnected as well; its own failure is only logged.
                    disconnectAdapter()
                }
                else -> {}
            }
            logger.finishOperation(OperationResponse.factory.failure(x))
            callback.onFailure(x)
        }
    }

    private inner class CollectPaymentIntentOperation(
        private val intent: PaymentIntent,
        private val listener: DeviceEventListener,
        callback: PaymentIntentCallback
    ) : CancelableOperation(callback) {
        override fun begin() {
            // The start is logged even on the canceled path, so a cancel before start still
            // produces a start entry and a CANCELED failure.
            super.start(OperationRequest.factory.collectPaymentMethod(intent))

            // A cancel that landed before begin() fails the operation with CANCELED.
            if (!isCanceled) {
                try {
                    // Order matters: connection check, location initialization and the
                    // waiting-for-input state all come before the blocking read, so any failure
                    // among them never reaches the reader.
                    requireConnectedReader()
                    locationValidator.initialize()
                    stateMachine.waitForInput()
                    completeWithPaymentMethod(adapter.collectPaymentMethod(intent, listener))
                } catch (x: TerminalException) {
                    fail(x)
                }
            } else {
                fail(canceledBeforeStart())
            }
        }

        override fun fail(x: TerminalException) {
            // Runs before super.fail, so the state machine has left the waiting state before the
            // caller's failure callback; it also runs on paths that never reached waitForInput.
            stateMachine.updateReadyState()
            super.fail(x)
        }

        /**
         * Cancelling a running collection stops it on the adapter and reports success through
         * notifySuccess. Before the start or after the end the base method has already answered.
         */
        override fun cancelRunning() {
            // Called on the caller's thread while begin() is blocked in
            // adapter.collectPaymentMethod.
            adapter.cancel()
            stateMachine.updateReadyState()
            notifySuccess()
        }

        fun completeWithPaymentMethod(paymentMethodData: PaymentData) {
            // Succeeding first finishes the operation and answers any pending cancel with
            // CANCEL_FAILED before the intent is handed back through onStatus.
            super.succeed(OperationResponse.factory.successForIntent(intent))
            // The collected payment data is attached to the intent. ConfirmIntentOperation later
            // rejects any intent whose paymentMethodData is still null.
            intent.attachPaymentMethodData(paymentMethodData)
            (callback as PaymentIntentCallback).onStatus(intent)
        }
    }

    /**
     * Has no reader connection check and is not cancelable; it only needs collected payment data
     * and the API client.
     */
    private inner class ConfirmIntentOperation(
        private val intent: PaymentIntent,
        callback: PaymentIntentCallback
    ) : CallbackOperation(callback) {
        override fun begin() {
            super.start(OperationRequest.factory.processPayment(intent))

            try {
                // A null value means no collection has completed for this intent, so processing is
                // refused before the state machine or the server is touched.
                if (intent.paymentMethodData == null) {
                    throw TerminalException(
                        ErrorCode.PROCESS_INVALID_PAYMENT_INTENT,
                        "The PaymentIntent is not ready for processing."
                    )
                }
                // The processing state is entered before the network call; both fail and
                // notifyConfirmed restore it with updateReadyState, even when the failure happened
                // before this line.
                stateMachine.startProcessing()
                val processedIntent = apiClient.processPayment(apiRequestFactory.createProcessPaymentRequest(intent))
                notifyConfirmed(processedIntent)
            } catch (x: TerminalException) {
                fail(x)
            }
        }

        override fun fail(x: TerminalException) {
            // Unlike collection, the caller's failure callback runs before the ready state is
            // restored.
            super.fail(x)
            stateMachine.updateReadyState()
        }

        fun notifyConfirmed(confirmedIntent: PaymentIntent) {
            super.succeed(OperationResponse.factory.successForIntent(confirmedIntent))
            // Here the ready state is restored before onStatus, so the callback sees the reader
            // ready again.
            stateMachine.updateReadyState()
            (callback as PaymentIntentCallback).onStatus(confirmedIntent)
        }
    }

    /**
     * A server-only call: no reader connection check, no state-machine changes and no cancel
     * support.
     */
    private inner class CancelIntentOperation(
        private val intent: PaymentIntent,
        callback: PaymentIntentCallback
    ) : CallbackOperation(callback) {
        override fun begin() {
            super.start(OperationRequest.factory.cancelPaymentIntent(intent))

            try {
                val canceledIntent = apiClient.cancelPaymentIntent(
                    apiRequestFactory.createCancelPaymentIntentRequest(intent)
                )

                notifyIntentCanceled(canceledIntent)
            } catch (x: TerminalException) {
                fail(x)
            }
        }

        fun notifyIntentCanceled(canceledIntent: PaymentIntent) {
            super.succeed(OperationResponse.factory.successForIntent(canceledIntent))
            (callback as PaymentIntentCallback).onStatus(canceledIntent)
        }
    }

    private inner class RetrievePaymentIntentOperation(
        private val clientSecret: String,
        callback: PaymentIntentCallback
    ) : CallbackOperation(callback) {
        override fun begin() {
            // The logged request carries no arguments, so the client secret does not enter the
            // start log entry.
            super.start(OperationRequest.factory.retrievePaymentIntent())

            try {
                val retrievedIntent = apiClient.retrievePaymentIntent(
                    apiRequestFactory.createRetrievePaymentIntentRequest(clientSecret)
                )
                notifyRetrieved(retrievedIntent)
            } catch (x: TerminalException) {
                fail(x)
            }
        }

        fun notifyRetrieved(intent: PaymentIntent) {
            super.succeed(OperationResponse.factory.successForIntent(intent))
            (callback as PaymentIntentCallback).onStatus(intent)
        }
    }

    /**
     * Does not override cancelRunning, so canceling a running install does not interrupt the
     * adapter; the cancel is answered with CANCEL_FAILED only if the install then succeeds.
     */
    private inner class InstallUpdateOperation(
        private val update: SoftwareUpdateEstimate,
        private val listener: PercentListener,
        callback: Callback
    ) : CancelableOperation(callback) {
        override fun begin() {
            super.start(OperationRequest.factory.installUpdate())

            try {
                // Throwing inside the try sends a pre-begin cancel through the same fail path as
                // any other error.
                if (isCanceled) throw canceledBeforeStart()
                requireConnectedReader()
                adapter.installUpdate(update, listener)
                finish()
            } catch (x: TerminalException) {
                fail(x)
            }
        }

        override fun finish() {
            // super.succeed resolves to CancelableOperation.succeed, which calls
            // InternalOperation.finish directly, so this override is not entered again.
            super.succeed(OperationResponse.factory.success())
            (callback as Callback).onSuccess()
        }
    }

    private inner class SoftwareUpdateCheckOperation(callback: ReaderSoftwareUpdateCallback) : CancelableOperation(callback) {
        override fun begin() {
            super.start(OperationRequest.factory.checkForUpdate())

            try {
                if (isCanceled) throw canceledBeforeStart()
                requireConnectedReader()
                // A null result is passed unchanged to onData.
                val maybeUpdate = adapter.checkForUpdate()
                notifyUpdateAvailable(maybeUpdate)
            } catch (x: TerminalException) {
                fail(x)
            }
        }

        fun notifyUpdateAvailable(update: SoftwareUpdateEstimate?) {
            super.succeed(OperationResponse.factory.success())
            (callback as ReaderSoftwareUpdateCallback).onData(update)
        }
    }

    private inner class ConnectReaderOperation(
        private val reader: Reader,
        callback: ReaderCallback
    ) : CallbackOperation(callback) {
        override fun begin() {
            super.start(OperationRequest.factory.connectReader(reader))

            try {
                // Any state other than NOT_CONNECTED is rejected, not just an established
                // connection.
                if (connectionStatus != ConnectionState.NOT_CONNECTED) {
                    throw TerminalException(
                        ErrorCode.ALREADY_CONNECTED_TO_READER,
                        "You must disconnect from reader before starting a new connection."
                    )
                }

                // The adapter connects first; the token fetch, the RPC session and the activation
                // all follow it, so any later failure leaves an adapter connection that the catch
                // block tears down.
                val connectingReader = adapter.connectReader(reader)

                val connectionToken = connectionTokenManager.fetchConnectionToken()

                val sessionResponse = apiClient.generatePosRpcSession(
                    apiRequestFactory.createGeneratePosRpcSessionRequest(connectionToken)
                )
                // The RPC session token is stored before activation; activation reuses the same
                // connection token fetched above.
                sessionTokenManager.setRpcSessionToken(sessionResponse.sessionToken)

                val activationResponse = apiClient.activateReader(
                    apiRequestFactory.createActivateReaderRequest(connectingReader, connectionToken)
                )

                connectionId = activationResponse.connectionId
                sessionTokenManager.setSessionToken(activationResponse.sessionToken)
                connectingReader.applyActivateResponse(activationResponse)

                logger.logInfo(null, "reader_id", connectingReader.deviceId)

                notifyConnected(connectingReader)
            } catch (x: TerminalException) {
                when (x.errorCode) {
                    ErrorCode.ALREADY_CONNECTED_TO_READER -> {
                        // Leave the existing connection in place.
                    }
                    else -> {
                        // Every other error, including one from adapter.connectReader itself,
                        // disconnects the adapter so no half-built connection remains; a failure
                        // of that disconnect is only logged.
                        disconnectAdapter()
                    }
                }
                fail(x)
            }
        }

        fun notifyConnected(reader: Reader) {
            super.succeed(OperationResponse.factory.successForReader(reader))
            // The state machine is marked ready before onReader, so a caller that starts an
            // operation from the callback sees a connected reader.
            stateMachine.setReady()
            (callback as ReaderCallback).onReader(reader)
        }
    }

    /**
     * Performs no connection check; any adapter error goes to the caller's failure callback.
     */
    private inner class DisconnectOperation(callback: Callback) : CallbackOperation(callback) {
        override fun begin() {
            super.start(OperationRequest.factory.disconnectReader())

            try {
                adapter.disconnectReader()
                finish()
            } catch (x: TerminalException) {
                fail(x)
            }
        }

        override fun finish() {
            // Same pattern as InstallUpdateOperation.finish: the success is logged and the
            // operation made idle before onSuccess.
            super.succeed(OperationResponse.factory.success())
            (callback as Callback).onSuccess()
        }
    }

    private inner class DiscoverReadersOperation(
        private val config: DiscoveryConfiguration,
        private val listener: ListCallback,
        callback: Callback
    ) : CancelableOperation(callback) {
        override fun begin() {
            super.start(OperationRequest.factory.discoverReaders(config))

            if (!isCanceled) {
                try {
                    // Discovery is only allowed with no reader in any connection state.
                    if (connectionStatus != ConnectionState.NOT_CONNECTED) {
                        throw TerminalException(
                            ErrorCode.ALREADY_CONNECTED_TO_READER,
                            "You must disconnect from reader before discovering readers."
                        )
                    }

                    // This call is expected to block until discovery ends. finish() then reports
                    // success.
                    adapter.discoverReaders(config, listener)
                    finish()
                } catch (x: TerminalException) {
                    fail(x)
                }
            } else {
                fail(canceledBeforeStart())
            }
        }

        /**
         * Cancelling a running discovery deactivates the adapter, which is the counterpart of
         * cancelDiscoverReaders(true) in connectReader, and then reports success.
         */
        override fun cancelRunning() {
            adapter.cancelDiscoverReaders(false)
            notifySuccess()
        }

        override fun finish() {
            super.succeed(OperationResponse.factory.success())
            (callback as Callback).onSuccess()
        }
    }

    /**
     * Reads a card for reuse, then turns the card data into a payment method through the API; a
     * cancel can interrupt only the first of these steps.
     */
    private inner class CollectPaymentMethodOperation(
        private val params: PaymentExtras,
        private val listener: DeviceEventListener,
        callback: PaymentMethodCallback
    ) : CancelableOperation(callback) {

        /**
         * Written on the executor thread once the card has been read and read by cancelRunning on
         * the caller's thread; non-null marks that the reader part is done.
         */
        private var paymentMethodData: PaymentData? = null
        override fun begin() {
            super.start(OperationRequest.factory.readReusableCard())

            if (!isCanceled) {
                try {
                    requireConnectedReader()
                    locationValidator.initialize()
                    stateMachine.waitForInput()
                    paymentMethodData = adapter.readReusableCard(listener)

                    val paymentMethod = apiClient.createCardPaymentMethod(
                        apiRequestFactory.createCardPaymentMethodRequest(params, paymentMethodData!!)
                    )

                    notifyPaymentMethodCollected(paymentMethod)
                } catch (x: TerminalException) {
                    fail(x)
                }
            } else {
                fail(canceledBeforeStart())
            }
        }

        override fun fail(x: TerminalException) {
            // Reports the failure first, then restores the ready state.
            super.fail(x)
            stateMachine.updateReadyState()
        }

        /**
         * Example: a cancel while the reader waits for a card (field still null) stops the adapter
         * and reports success; a cancel after the card was read, during the API call, gets
         * CANCEL_FAILED at once, and because notifyFailure clears the stored callback, succeed
         * does not answer it a second time.
         */
        override fun cancelRunning() {
            if (paymentMethodData == null) {
                adapter.cancel()
                stateMachine.updateReadyState()
                notifySuccess()
            } else {
                val x = TerminalException(ErrorCode.CANCEL_FAILED, "Too late to cancel this operation")
                notifyFailure(x)
            }
        }

        fun notifyPaymentMethodCollected(paymentMethod: PaymentMethod) {
            // The operation finishes, the ready state is restored, and only then is the payment
            // method handed to the caller.
            super.succeed(OperationResponse.factory.successForMethod(paymentMethod))
            stateMachine.updateReadyState()
            (callback as PaymentMethodCallback).onPaymentMethod(paymentMethod)
        }
    }

    companion object {
        /**
         * One logger is shared by every session and all its inner operations.
         */
        private val logger = Logger.forClass(TerminalSession::class.java)
    }
}
