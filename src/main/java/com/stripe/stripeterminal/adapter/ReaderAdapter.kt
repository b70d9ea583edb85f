package com.stripe.stripeterminal.adapter

import com.google.common.util.concurrent.SettableFuture
import com.stripe.stripeterminal.callback.DeviceEventListener
import com.stripe.stripeterminal.callback.ListCallback
import com.stripe.stripeterminal.callback.PercentListener
import com.stripe.stripeterminal.logging.Logger
import com.stripe.stripeterminal.model.DiscoveryConfiguration
import com.stripe.stripeterminal.model.PaymentIntent
import com.stripe.stripeterminal.model.Reader
import com.stripe.stripeterminal.model.SoftwareUpdateEstimate
import com.stripe.stripeterminal.model.TerminalException
import com.stripe.stripeterminal.devicemodel.PaymentData
import java.util.concurrent.ExecutionException

/**
 * Base class of the reader adapters, whose operations run asynchronously.
 *
 * The result of the operation in progress is held in [state], which is backed by a future.
 * [checkState] and [verifyState] check that the expected kind of operation is the one in progress.
 */
internal abstract class ReaderAdapter(private val listener: Logger? = null) {

    /**
     * One holder per operation. SettableFuture completes only once, so whichever of setResult and
     * onError comes first wins, and later calls have no effect.
     */
    protected abstract class ResultHolder<T>() {

        abstract fun compute(): T
        /**
         * Each holder makes its own future, so a finished operation's result never reaches the
         * next one.
         */
        val future = SettableFuture.create<T>()

        /**
         * The default error path completes the future, so a caller blocked in awaitResult wakes
         * with this exception.
         */
        open fun onError(e: TerminalException) {
            future.setException(e)
        }
        /**
         * Completes the future with t and wakes any caller blocked in awaitResult.
         */
        fun setResult(t: T) {
            future.set(t)
        }

        @Throws(TerminalException::class)
        fun awaitResult(): T {
            return try {
                // Blocks the calling thread until setResult or onError completes the future; a
                // result or error set before this call is returned at once.
                future.get()
            } catch (e: InterruptedException) {
                // An interrupt while waiting reaches the caller as UNEXPECTED_SDK_ERROR, never as
                // InterruptedException.
                throw TerminalException(TerminalException.ErrorCode.UNEXPECTED_SDK_ERROR, "Operation was interrupted")
            } catch (e: ExecutionException) {
                // Only a TerminalException cause is rethrown as is; any other failure is wrapped
                // so callers only ever see TerminalException.
                throw (e.cause as? TerminalException)
                    ?: TerminalException(TerminalException.ErrorCode.UNEXPECTED_SDK_ERROR, "Exception thrown during execution")
            }
        }
    }

    // Placeholder state while no operation is running; errors are only reported to the listener.
    protected inner class VoidResult(): ResultHolder<Nothing?>() {

        /**
         * Nothing? admits only null, so this holder never carries a value.
         */
        override fun compute(): Nothing? {
            return null
        }

        /**
         * No caller awaits this placeholder, so the error is logged instead of stored in a future
         * nobody reads.
         */
        override fun onError(e: TerminalException) {
            listener?.logWarning(e)
        }
    }

    protected var canceledOperationClass: Class<*>? = null;

    /**
     * Starts as the placeholder, so a check before any operation starts fails against VoidResult
     * and only logs.
     */
    protected var state: ResultHolder<*> = VoidResult()

    // Installs the holder of the operation that starts now, so cancel and cancelDiscoverReaders can reach it.
    protected fun setOperation(operation: ResultHolder<*>) {
        state = operation
    }

    abstract fun cancel()

    abstract fun cancelDiscoverReaders(active: Boolean)

    // Fails the current state with an error if it is not of the expected class.
    protected fun checkState(clazz: Class<*>): Boolean {
        // The comparison uses the exact runtime class, so a subclass of the expected holder counts
        // as a mismatch.
        if (state.javaClass != clazz) {
            // The message names both runtime classes, so the log shows which operation was
            // expected and which was in progress.
            val x = TerminalException(TerminalException.ErrorCode.UNEXPECTED_SDK_ERROR, "Unexpected operation in progress. Expected: $clazz, found: ${state.javaClass}").also {
                // On mismatch the holder in progress is the one failed, ending its wait with the
                // error rather than leaving it blocked.
                state.onError(it)
            }
        }
        // Returns false on every mismatch, after the holder in progress has been failed.
        return state.javaClass == clazz
    }

    // Only reports to the listener if the current state is not of the expected class.
    protected fun verifyState(clazz: Class<*>): Boolean {
        // Unlike checkState, a mismatch here leaves the holder in progress untouched, so its
        // waiter keeps waiting.
        if (state.javaClass != clazz) {
            listener?.logWarning(TerminalException(TerminalException.ErrorCode.UNEXPECTED_SDK_ERROR, "Unexpected operation in progress. Expected: $clazz, found: ${state.javaClass}"))
        }
        return state.javaClass == clazz
    }

    @Throws(TerminalException::class)
    abstract fun checkForUpdate(): SoftwareUpdateEstimate?

    @Throws(TerminalException::class)
    abstract fun discoverReaders(configuration: DiscoveryConfiguration, callback: ListCallback)

    @Throws(TerminalException::class)
    abstract fun connectReader(reader: Reader): Reader

    @Throws(TerminalException::class)
    abstract fun installUpdate(update: SoftwareUpdateEstimate, listener: PercentListener)

    @Throws(TerminalException::class)
    abstract fun collectPaymentMethod(
        paymentIntent: PaymentIntent,
        listener: DeviceEventListener
    ): PaymentData

    @Throws(TerminalException::class)
    abstract fun readReusableCard(listener: DeviceEventListener): PaymentData

    @Throws(TerminalException::class)
    abstract fun disconnectReader()
}
