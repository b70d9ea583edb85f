/*
 * Adapts a card reader's Bluetooth command controller and over-the-air update controller to
 * ReaderAdapter's call-and-return API by running each request as a ResultHolder operation. Each
 * public entry point installs a new operation with setOperation and then calls its compute, which
 * starts work on a controller and ends in awaitResult. The reader's callbacks arrive through the
 * adapter's other methods, which check that the current state is the expected operation class
 * before casting it and handing it data, a result or an error. Connection changes and reader
 * events are also forwarded to the shared ReaderStateMachine. The canceledOperationClass field
 * lets a discovery be canceled before it has started.
 */
package com.stripe.stripeterminal.adapter

import android.bluetooth.BluetoothDevice
import com.stripe.stripeterminal.ReaderStateMachine
import com.stripe.stripeterminal.bluetooth.ReaderCommands
import com.stripe.stripeterminal.callback.DeviceEventListener
import com.stripe.stripeterminal.callback.ListCallback
import com.stripe.stripeterminal.callback.PercentListener
import com.stripe.stripeterminal.logging.Logger
import com.stripe.stripeterminal.model.CardEvent
import com.stripe.stripeterminal.model.CardInputOptions
import com.stripe.stripeterminal.model.DeviceEvent
import com.stripe.stripeterminal.model.DiscoveryConfiguration
import com.stripe.stripeterminal.model.PaymentIntent
import com.stripe.stripeterminal.model.Reader
import com.stripe.stripeterminal.model.ReaderModel
import com.stripe.stripeterminal.model.SoftwareUpdateEstimate
import com.stripe.stripeterminal.model.TerminalException
import com.stripe.stripeterminal.devicemodel.PaymentData
import com.stripe.stripeterminal.model.ReaderInfo
import com.stripe.stripeterminal.devicemodel.TerminalSettings
import com.google.common.util.concurrent.MoreExecutors
import audio.bluetooth.CardReaderListener
import vendor.cardreader.device.sdk.ota.BbDeviceOtaController
import vendor.cardreader.device.sdk.ota.OtaConfigException
import vendor.cardreader.device.sdk.ota.OtaNetworkException
import vendor.cardreader.device.sdk.ota.OtaNoReaderException
import vendor.cardreader.device.sdk.ota.OtaParameterException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Hashtable
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.LinkedBlockingQueue

/**
 * A bluetooth-specific implementation of the adapter class.
 */
internal class BbposBluetoothAdapter constructor(
    private val bbDeviceController: ReaderCommands,
    private val bbDeviceOtaController: BbDeviceOtaController,
    private val stateMachine: ReaderStateMachine
) : ReaderAdapter(LOGGER) {

    /**
     * LOGGER lives in the companion so that it already exists when it is passed to the
     * ReaderAdapter superclass constructor.
     */
    companion object {
        private val LOGGER: Logger = Logger.forClass(BbposBluetoothAdapter::class.java)
    }

    /**
     *  Report an error to the current operation.
     */
    fun reportError(e: TerminalException) {
        // Unlike the relays below, no class check is made here: the error goes to whatever state
        // is current.
        state.onError(e)
    }

    /**
     * Forwarded straight to the state machine, whatever operation is running.
     */
    internal fun reportLowBattery() {
        stateMachine.reportLowBattery()
    }

    internal fun notifyEvent(event: CardEvent) {
        stateMachine.onReaderEvent(event)
    }

    internal fun onReaderInfoReceived(readerInfo: ReaderInfo) {
        // checkState is used here and verifyState elsewhere. Which of the two is used decides how
        // a callback that arrives in the wrong state is treated by ReaderAdapter.
        if (checkState(ConnectReaderOperation::class.java)) {
            (state as ConnectReaderOperation).onReaderInfo(readerInfo)
        }
    }

    /**
     * Progress is handed on only while an install is current; InstallUpdateOperation.onProgress
     * scales it across steps.
     */
    internal fun onUpdateProgress(f: Float) {
        if (verifyState(InstallUpdateOperation::class.java)) {
            (state as InstallUpdateOperation).onProgress(f)
        }
    }

    /**
     * Device messages reach the listener given to collectPaymentMethod or readReusableCard only
     * when checkState accepts the current state.
     */
    internal fun onPaymentMessage(message: DeviceEvent) {
        if (checkState(CollectPaymentMethodOperation::class.java)) {
            (state as CollectPaymentMethodOperation).sendPaymentMessage(message)
        }
    }

    /**
     * Card input choices follow the same path as payment messages, ending at the collect
     * operation's listener.
     */
    internal fun onPaymentOptions(options: CardInputOptions) {
        if (checkState(CollectPaymentMethodOperation::class.java)) {
            (state as CollectPaymentMethodOperation).sendPaymentOptions(options)
        }
    }

    /**
     * A null settings completes the check with a null result, meaning no estimate. Otherwise the
     * estimate is built from the current reader's info and the received settings.
     */
    internal fun handleUpdateCheck(settings: TerminalSettings?) {
        if (checkState(CheckForUpdateOperation::class.java)) {
            if (settings == null) {
                (state as CheckForUpdateOperation).setResult(null)
            } else {
                // The !! throws if the state machine holds no current reader, so this path expects
                // a connected reader.
                val newSettings = SoftwareUpdateEstimate.Companion.create(stateMachine.currentReader!!.readerInfo, settings)
                (state as CheckForUpdateOperation).setResult(newSettings)
            }
        }
    }

    /**
     * Stops only the reader's card check. The collect operation's result is set separately,
     * through cancelPayment or an error from the reader.
     */
    override fun cancel() {
        bbDeviceController.cancelCheckCard()
    }

    override fun cancelDiscoverReaders(force: Boolean) {
        if (state.javaClass == VoidResult::class.java) {
            // Nothing in progress: record the cancel so that a following discovery aborts at once.
            canceledOperationClass = DiscoverReadersOperation::class.java
        } else {
            // With force, the discovery ends with a null result. Without it, the discovery ends
            // with a CANCELED error (see stopScanning).
            if (verifyState(DiscoverReadersOperation::class.java)) {
                (state as DiscoverReadersOperation).stopScanning(force)
            }
        }
    }

    @Throws(TerminalException::class)
    override fun installUpdate(
        update: SoftwareUpdateEstimate,
        listener: PercentListener
    ) {
        LOGGER.logVerbose("installUpdate")

        // setOperation must come before compute, because compute and every callback reach the
        // operation through state.
        setOperation(InstallUpdateOperation(update, listener))
        state.compute()
    }

    @Throws(TerminalException::class)
    override fun checkForUpdate(): SoftwareUpdateEstimate? {
        LOGGER.logVerbose("checkForUpdate")

        // The cast gives access to compute's typed return and matches the class installed on the
        // line above.
        setOperation(CheckForUpdateOperation())
        return (state as CheckForUpdateOperation).compute()
    }

    @Throws(TerminalException::class)
    override fun discoverReaders(config: DiscoveryConfiguration, listener: ListCallback) {
        LOGGER.logVerbose("discoverReaders")

        setOperation(DiscoverReadersOperation(config, listener))
        state.compute()
    }

    @Throws(TerminalException::class)
    override fun connectReader(reader: Reader): Reader {
        LOGGER.logVerbose("connectReader")

        // The state machine is told of the attempt before the operation starts. On success,
        // ConnectReaderOperation.onReaderInfo reports onConnected.
        stateMachine.onConnecting(reader)

        setOperation(ConnectReaderOperation(reader))
        return (state as ConnectReaderOperation).compute()
    }

    @Throws(TerminalException::class)
    override fun disconnectReader() {
        LOGGER.logVerbose("disconnectReader")

        // Completes when onBluetoothDisconnected finds this operation current and sets a null
        // result.
        setOperation(DisconnectReaderOperation())
        (state as DisconnectReaderOperation).compute()
    }

    @Throws(TerminalException::class)
    override fun collectPaymentMethod(
        paymentIntent: PaymentIntent,
        listener: DeviceEventListener
    ): PaymentData {
        LOGGER.logVerbose("collectPaymentMethod")

        // false marks a regular payment, for which buildTransactionParams allows swipe, insert and
        // tap.
        setOperation(
            CollectPaymentMethodOperation(
                paymentIntent,
                false,
                listener
            )
        )
        return (state as CollectPaymentMethodOperation).compute()
    }

    @Throws(TerminalException::class)
    override fun readReusableCard(listener: DeviceEventListener): PaymentData {
        LOGGER.logVerbose("readReusableCard")

        // reusable=true, together with a reusable intent, limits entry to swipe or insert.
        setOperation(
            CollectPaymentMethodOperation(
                PaymentIntent.Companion(null).createReusable(), true,
                listener
            )
        )
        return (state as CollectPaymentMethodOperation).compute()
    }

    /**
     * Check that the bluetooth disconnect was expected, otherwise report an unexpected error
     */
    fun onBluetoothDisconnected() {
        // Exact class match: only a disconnect that was requested through disconnectReader counts
        // as expected.
        if (state.javaClass == DisconnectReaderOperation::class.java) {
            stateMachine.onDisconnected()
            (state as DisconnectReaderOperation).setResult(null)
        } else {
            // Any other disconnect, whether or not an operation is running, marks the reader
            // disconnected in the state machine and sends BLUETOOTH_DISCONNECTED to the current
            // state.
            stateMachine.onReaderDisconnected()
            reportError(
                TerminalException(
                    TerminalException.ErrorCode.BLUETOOTH_DISCONNECTED,
                    "Bluetooth unexpectedly disconnected during operation."
                )
            )
        }
    }

    /**
     * Cancel an in-progress payment operation.
     */
    fun cancelPayment() {
        // Sets a CANCELED error on the collect operation. The reader itself is stopped through
        // cancel.
        if (verifyState(CollectPaymentMethodOperation::class.java)) {
            (state as CollectPaymentMethodOperation).cancel()
        }
    }

    /**
     * Pass the payment result from the underlying SDK.
     */
    fun onPaymentData(data: PaymentData) {
        // The card data becomes the value that compute returns to collectPaymentMethod or
        // readReusableCard.
        if (verifyState(CollectPaymentMethodOperation::class.java)) {
            (state as CollectPaymentMethodOperation).setResult(data)
        }
    }

    /**
     * Each finished step advances the install; InstallUpdateOperation.onStepComplete either starts
     * the next step or completes the install.
     */
    fun onUpdateStepComplete() {
        if (verifyState(InstallUpdateOperation::class.java)) {
            (state as InstallUpdateOperation).onStepComplete()
        }
    }

    /**
     * Pass the connected bluetooth device to the connect operation, which then requests the device info.
     *
     * @param device The bluetooth device being connected to.
     */
    fun connectBluetoothDevice(device: BluetoothDevice) {
        // Second stage of connecting: this reaches the operation only while a connect is current.
        if (verifyState(ConnectReaderOperation::class.java)) {
            (state as ConnectReaderOperation).onBluetoothDevice(device)
        }
    }

    /**
     * Pass the list of discovered devices to the ListCallback.
     *
     * @param readers Bluetooth devices that were found.
     */
    fun onReadersFound(readers: List<Reader>) {
        // Each call passes its list straight to the discovery's ListCallback. The discovery keeps
        // running until it is stopped, times out or fails.
        if (checkState(DiscoverReadersOperation::class.java)) {
            (state as DiscoverReadersOperation).onReadersFound(readers)
        }
    }

    /**
     * Builds the parameter table that startEmv receives for a collect operation.
     */
    private fun buildTransactionParams(paymentIntent: PaymentIntent, reusable: Boolean): Hashtable<String, Any> {
        val params = Hashtable<String, Any>()
        // created is taken as seconds since the epoch and multiplied by 1000 because Date expects
        // milliseconds; for example, created = 1 gives Date(1000).
        val calendar = Date(paymentIntent.created * 1000)
        // The pattern yields 12 digits, two each for year, month, day, hour, minute and second.
        // Locale.US keeps the digits independent of the device locale, and the time zone is the
        // JVM default.
        val format = SimpleDateFormat("yyMMddHHmmss", Locale.US)
        val terminalTime = format.format(calendar)
        params["emvOption"] = CardReaderListener.StartModeApi.START
        params["terminalTime"] = terminalTime
        val mode: CardReaderListener.EntryModeApi
        // Reusable reads leave out tap; regular payments allow all three entry modes.
        if (reusable) {
            mode = CardReaderListener.EntryModeApi.SWIPE_OR_INSERT
        } else {
            mode = CardReaderListener.EntryModeApi.SWIPE_OR_INSERT_OR_TAP
        }
        params["checkCardMode"] = mode
        // The same currency code string is sent with every transaction, whatever the intent holds.
        params["currencyCode"] = "840"
        // The intent's amount is passed on unchanged.
        params["amount"] = paymentIntent.amount
        params["transactionType"] = CardReaderListener.TransactionTypeApi.GOODS
        return params
    }

    /**
     * Discovery ends only through stopScanning, the timeout task or an error. Found readers stream
     * to listCallback in the meantime, and the result itself is null.
     */
    private inner class DiscoverReadersOperation constructor(
        private val discoveryConfiguration: DiscoveryConfiguration,
        private val listCallback: ListCallback
    ) : ResultHolder<Void?>() {

        @Throws(TerminalException::class)
        override fun compute(): Void? {
            // Consumes a cancel that cancelDiscoverReaders recorded while idle. Resetting the
            // field to null means only this one discovery is canceled.
            if (canceledOperationClass == DiscoverReadersOperation::class.java) {
                canceledOperationClass = null
                throw TerminalException(
                    TerminalException.ErrorCode.CANCELED,
                    "DiscoverReaders was canceled by the user"
                )
            }

            bbDeviceController.startBleScan(listCallback, discoveryConfiguration)

            // timeout is in seconds, and 0 means no limit; for example, 30 schedules the task
            // after 30000 ms.
            if (discoveryConfiguration.timeout != 0) {
                // A new Timer thread is made for each discovery and is cancelled as soon as the
                // discovery ends, so an early end leaves no thread behind.
                val timer = Timer()
                // directExecutor runs timer.cancel on whichever thread completes the future, as
                // soon as a result or error is set.
                future.addListener({ timer.cancel() }, MoreExecutors.directExecutor())
                timer.schedule(object : TimerTask() {
                    override fun run() {
                        // Only time out if no result or error has been set yet.
                        if (!future.isDone) {
                            // The scan is stopped before the error is set, so the reader does not
                            // keep scanning after the discovery has ended.
                            bbDeviceController.stopBleScan()
                            onError(
                                TerminalException(
                                    TerminalException.ErrorCode.BLUETOOTH_SCAN_TIMED_OUT,
                                    "Bluetooth scan timed out"
                                )
                            )
                        }
                    }
                }, 1000L * discoveryConfiguration.timeout)
            }
            return awaitResult()
        }

        fun stopScanning(force: Boolean) {
            // The scan is stopped in both cases. force chooses a null result over a CANCELED
            // error.
            bbDeviceController.stopBleScan()
            if (force) {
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

        fun onReadersFound(readers: List<Reader>) {
            listCallback.onResults(readers)
        }
    }

    /**
     * compute starts the EMV transaction. Device events and input options flow to listener through
     * the adapter's relays. The result comes from onPaymentData, or an error comes from cancel or
     * the reader.
     */
    private inner class CollectPaymentMethodOperation constructor(
        private val paymentIntent: PaymentIntent,
        private val reusable: Boolean,
        private val listener: DeviceEventListener
    ) : ResultHolder<PaymentData>() {

        @Throws(TerminalException::class)
        override fun compute(): PaymentData {
            val params: Hashtable<String, Any> = buildTransactionParams(paymentIntent, reusable)
            bbDeviceController.startEmv(params)
            return awaitResult()
        }

        /**
         * This only sets the error; the card check on the reader is stopped by the adapter's
         * cancel.
         */
        fun cancel() {
            onError(
                TerminalException(
                    TerminalException.ErrorCode.CANCELED,
                    "CollectPaymentMethod was canceled by the user"
                )
            )
        }

        fun sendPaymentMessage(deviceEvent: DeviceEvent) {
            listener.onDeviceEvent(deviceEvent)
        }

        fun sendPaymentOptions(cardInputOptions: CardInputOptions) {
            listener.onRequestCardInputOptions(cardInputOptions)
        }
    }

    /**
     * Connecting runs in three stages. compute opens the Bluetooth link, onBluetoothDevice records
     * the device and asks for its info, and onReaderInfo builds the connected Reader.
     */
    private inner class ConnectReaderOperation constructor(private val reader: Reader) : ResultHolder<Reader>() {

        /**
         * Set by onBluetoothDevice, and null until the connection callback arrives.
         */
        private var bluetoothDevice: BluetoothDevice? = null

        @Throws(TerminalException::class)
        override fun compute(): Reader {
            // This local shadows the field. It holds the device chosen at discovery, while the
            // field is filled later by the connection callback.
            val bluetoothDevice = reader.bluetoothDevice
            if (bluetoothDevice != null) {
                bbDeviceController.connectBluetooth(bluetoothDevice)
            } else {
                // Without a device there is nothing to connect to. The error is set before
                // awaitResult, so compute ends with it.
                onError(
                    TerminalException(
                        TerminalException.ErrorCode.UNEXPECTED_SDK_ERROR,
                        "Connect reader failed unexpectedly"
                    )
                )
            }

            return awaitResult()
        }

        fun onBluetoothDevice(bluetoothDevice: BluetoothDevice) {
            this.bluetoothDevice = bluetoothDevice
            // Reader info is requested only after the device is recorded, so onReaderInfo normally
            // finds bluetoothDevice set.
            bbDeviceController.getDeviceInfo()
        }

        fun onReaderInfo(readerInfo: ReaderInfo) {
            val device = bluetoothDevice
            if (device != null) {
                // The model is always CHIPPER_2X, whatever reader was discovered, and the second
                // argument is null.
                val connectedReader = Reader(device, null, ReaderModel.CHIPPER_2X, readerInfo)
                LOGGER.logInfo(null, "reader_software_version", connectedReader.appVersion)

                // The state machine learns of the connection before the result is set, so anyone
                // who sees the result finds the machine already updated.
                stateMachine.onConnected(connectedReader)
                setResult(connectedReader)
            } else {
                // Info that arrives with no recorded device ends the connect with an error rather
                // than a Reader without a device.
                onError(
                    TerminalException(
                        TerminalException.ErrorCode.UNEXPECTED_SDK_ERROR,
                        "Connect reader failed unexpectedly"
                    )
                )
            }
        }
    }

    /**
     * The null result is set by onBluetoothDisconnected once the link drops.
     */
    private inner class DisconnectReaderOperation : ResultHolder<Void?>() {

        @Throws(TerminalException::class)
        override fun compute(): Void? {
            bbDeviceController.disconnectBluetooth()
            return awaitResult()
        }
    }

    /**
     * A null result means the update check found nothing to install.
     */
    private inner class CheckForUpdateOperation : ResultHolder<SoftwareUpdateEstimate?>() {
        /**
         * Configuration passed to requestUpdateCheck. All values here are strings, including
         * forceUpdate.
         */
        private val updateConfig: Hashtable<String, String> = Hashtable(
            mapOf(
                "forceUpdate" to "false",
                "vendorID" to "YOUR_VENDOR_ID",
                "vendorSecret" to "YOUR_VENDOR_SECRET",
                "appID" to "YOUR_APP_ID",
                "appSecret" to "YOUR_APP_SECRET"
            )
        )

        @Throws(TerminalException::class)
        override fun compute(): SoftwareUpdateEstimate? {
            try {
                // Exceptions from the request are thrown straight out of compute, without going
                // through the result. They are mapped the same way as in UpdateStepRunner.
                bbDeviceOtaController.requestUpdateCheck(updateConfig)
            } catch (e: OtaConfigException) {
                throw TerminalException(
                    TerminalException.ErrorCode.READER_SOFTWARE_UPDATE_FAILED,
                    "Update failed due to configuration error"
                )
            } catch (e: OtaParameterException) {
                throw TerminalException(
                    TerminalException.ErrorCode.READER_SOFTWARE_UPDATE_FAILED,
                    "Update failed due to configuration error"
                )
            } catch (e: OtaNoReaderException) {
                throw TerminalException(
                    TerminalException.ErrorCode.READER_SOFTWARE_UPDATE_FAILED_READER_ERROR,
                    "Update failed since there is no connected reader"
                )
            } catch (e: OtaNetworkException) {
                throw TerminalException(
                    TerminalException.ErrorCode.READER_SOFTWARE_UPDATE_FAILED_SERVER_ERROR,
                    "Update failed due to lack of internet connection"
                )
            }

            // The estimate, or null, arrives later through handleUpdateCheck.
            return awaitResult()
        }
    }

    /**
     * Each changed component becomes one step. Only one step runs at a time, and the next starts
     * when the reader reports the current one done.
     */
    private inner class InstallUpdateOperation constructor(
        update: SoftwareUpdateEstimate,
        private val updateListener: PercentListener
    ) : ResultHolder<Void?>() {

        /**
         * Shared by all three steps. Here forceUpdate is a Boolean rather than a string.
         */
        private val updateConfig: Hashtable<String, Any> = Hashtable(
            mapOf(
                "forceUpdate" to false,
                "vendorID" to "YOUR_VENDOR_ID",
                "vendorSecret" to "YOUR_VENDOR_SECRET",
                "appID" to "YOUR_APP_ID",
                "appSecret" to "YOUR_APP_SECRET"
            )
        )
        /**
         * Queue order is install order: firmware, then secondary, then primary, each added only if
         * that component changed.
         */
        private val steps = LinkedBlockingQueue<UpdateStep>()
        /**
         * Fixed at construction because steps shrinks as steps are taken. It is the denominator
         * for overall progress.
         */
        private val stepCount: Int
        /**
         * Number of completed steps, raised in onStepComplete.
         */
        private var stepIndex = 0

        init {
            if (update.isVersionChanged()) {
                steps.add(object : UpdateStep {
                    override fun runStep() {
                        bbDeviceOtaController.updateFirmware(updateConfig)
                    }

                    override fun run() {
                        UpdateStep.UpdateStepRunner.runWithErrorMapping(this)
                    }
                })
            }
            if (update.isSecondaryChanged()) {
                steps.add(object : UpdateStep {
                    override fun runStep() {
                        bbDeviceOtaController.updateSecondary(updateConfig)
                    }

                    override fun run() {
                        UpdateStep.UpdateStepRunner.runWithErrorMapping(this)
                    }
                })
            }
            if (update.isPrimaryChanged()) {
                steps.add(object : UpdateStep {
                    override fun runStep() {
                        bbDeviceOtaController.updatePrimary(updateConfig)
                    }

                    override fun run() {
                        UpdateStep.UpdateStepRunner.runWithErrorMapping(this)
                    }
                })
            }

            // An empty update fails the result at construction. compute then finds the queue
            // empty and returns this error to the caller.
            if (steps.isEmpty()) {
                onError(
                    TerminalException(
                        TerminalException.ErrorCode.UNEXPECTED_SDK_ERROR,
                        "Attempted to install empty update object."
                    )
                )
            }

            stepCount = steps.size
        }

        @Throws(TerminalException::class)
        override fun compute(): Void? {
            // Only the first step runs here. Each later step is started from onStepComplete when
            // the reader reports the previous one finished, so the queue order sets the install
            // order. If steps is empty, the error set at construction is returned.
            val nextStep = steps.poll() ?: return awaitResult()

            // A TerminalException from the first step propagates out of compute to the
            // installUpdate caller.
            nextStep.run()

            return awaitResult()
        }

        fun onProgress(f: Float) {
            // Overall fraction across steps. For example, with three steps, one done and f = 0.5,
            // the result is (1 + 0.5) / 3 = 0.5.
            updateListener.onPercent((stepIndex + f) / stepCount)
        }

        fun onStepComplete() {
            // Counted before the queue is checked, so progress for the next step starts from the
            // right base.
            ++stepIndex

            if (steps.isEmpty()) {
                // The last step is done, so the install completes with a null result.
                setResult(null)
            } else {
                try {
                    val nextStep = steps.remove()
                    nextStep.run()
                } catch (e: TerminalException) {
                    // This runs in a reader callback rather than in compute, so a step's failure
                    // is set as the operation's error instead of being thrown to the installUpdate
                    // caller.
                    onError(e)
                }
            }
        }
    }

    /**
     * runStep makes the raw OTA call. run is what the operation invokes, and each step routes it
     * through UpdateStepRunner so that OTA exceptions become TerminalException.
     */
    private interface UpdateStep {

        @Throws(
            OtaConfigException::class,
            OtaNoReaderException::class,
            OtaNetworkException::class,
            OtaParameterException::class
        )
        fun runStep()

        @Throws(TerminalException::class)
        fun run()

        /**
         * Maps errors the same way as CheckForUpdateOperation.compute: config and parameter errors
         * become READER_SOFTWARE_UPDATE_FAILED, no reader becomes
         * READER_SOFTWARE_UPDATE_FAILED_READER_ERROR, and network becomes
         * READER_SOFTWARE_UPDATE_FAILED_SERVER_ERROR.
         */
        object UpdateStepRunner {
            /**
             * Runs the step, mapping the OTA controller's exceptions to TerminalException.
             */
            @Throws(TerminalException::class)
            fun runWithErrorMapping(step: UpdateStep) {
                // Exceptions other than the four OTA types are not caught and pass through
                // unchanged.
                try {
                    step.runStep()
                } catch (e: OtaConfigException) {
                    throw TerminalException(
                        TerminalException.ErrorCode.READER_SOFTWARE_UPDATE_FAILED,
                        "Update failed due to configuration error"
                    )
                } catch (e: OtaParameterException) {
                    throw TerminalException(
                        TerminalException.ErrorCode.READER_SOFTWARE_UPDATE_FAILED,
                        "Update failed due to configuration error"
                    )
                } catch (e: OtaNoReaderException) {
                    throw TerminalException(
                        TerminalException.ErrorCode.READER_SOFTWARE_UPDATE_FAILED_READER_ERROR,
                        "Update failed since there is no connected reader"
                    )
                } catch (e: OtaNetworkException) {
                    throw TerminalException(
                        TerminalException.ErrorCode.READER_SOFTWARE_UPDATE_FAILED_SERVER_ERROR,
                        "Update failed due to lack of internet connection"
                    )
                }
            }
        }
    }
}
