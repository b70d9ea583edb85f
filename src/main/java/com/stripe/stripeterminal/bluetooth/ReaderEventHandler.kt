/*
 * Translates callbacks from the card reader library into calls on the Bluetooth adapter, and
 * answers some reader requests through the command controller. Most callbacks only log, and they
 * log strings as their length and tables as their keys only. Display messages set `chipStatus`,
 * and a later swipe result reads it when it builds its payment data, so the handler keeps state
 * between callbacks. Reader error codes and transaction results are mapped to `ErrorCode` values
 * and reported as `TerminalException`s. Both `controller` and `adapter` must be assigned before
 * the reader delivers any callback that uses them.
 */
package com.stripe.stripeterminal.bluetooth

import android.bluetooth.BluetoothDevice
import audio.bluetooth.AppRecord
import audio.bluetooth.CardReaderListener
import audio.bluetooth.CardReaderListener.EntryModeApi
import audio.bluetooth.CardReaderListener.TransactionResultApi
import com.stripe.stripeterminal.adapter.BbposBluetoothAdapter
import com.stripe.stripeterminal.devicemodel.AuthResponseCode
import com.stripe.stripeterminal.devicemodel.PaymentData
import com.stripe.stripeterminal.devicemodel.ReaderErrorType
import com.stripe.stripeterminal.logging.Logger
import com.stripe.stripeterminal.model.CardEvent
import com.stripe.stripeterminal.model.CardInputOptions
import com.stripe.stripeterminal.model.CardInputOptions.CardInputMode
import com.stripe.stripeterminal.model.DeviceEvent
import com.stripe.stripeterminal.model.Reader
import com.stripe.stripeterminal.model.ReaderModel
import com.stripe.stripeterminal.model.TerminalException
import com.stripe.stripeterminal.model.TerminalException.ErrorCode
import com.stripe.stripeterminal.reader.info.ReaderInfoFactory
import java.util.Hashtable

/**
 * Reader callbacks listener.
 *
 * Callback methods triggered by events generated on
 * the device.
 */
internal class ReaderEventHandler : CardReaderListener.Callbacks {
    /**
     * Used to reply to reader requests: application selection and the online-process result. It
     * must be set before those callbacks arrive, or reading it throws
     * `UninitializedPropertyAccessException`.
     */
    lateinit var controller: ReaderCommands
    /**
     * Receives every event this handler forwards: errors, payment data, prompts, connection
     * changes and scan results. It must be set before the first forwarding callback.
     */
    lateinit var adapter: BbposBluetoothAdapter

    /**
     * Chip outcome attached to swipe data in `onReturnCheckCardResult`. It starts as `CHIP_ERROR`,
     * goes back to `CHIP_ERROR` on a `PRESENT_CARD` prompt, and becomes `EMPTY_CANDIDATE_LIST` on
     * the no-application and contactless-limit prompts. Its value therefore depends on which
     * display messages came before the swipe.
     */
    private var chipStatus: ReaderErrorType = ReaderErrorType.CHIP_ERROR


    /**
     * Writes only the length into the log, so card data, TLV payloads and error text never reach
     * the log. For example, a 12-character string is logged as "[String length 12]".
     */
    private fun describeString(data : String): String {
        return "[String length ${data.length}]"
    }

    /**
     * Logs the keys but not the values. A table with keys a and b becomes "[Hashtable: {a, b}]".
     */
    private fun describeTable(table: Hashtable<*,*>): String {
        return table.keys.joinToString(", ", "[Hashtable: {", "}]")
    }

    /**
     * Puts each element's text form into the log line, except that a Bluetooth device is shown by
     * its name.
     */
    private fun describeList(list: List<*>): String {
        return list.map {
            // The class is compared exactly, so a subclass of `BluetoothDevice` is not matched and
            // falls through to the plain branch. A null element gives a null class, so it also
            // falls through.
            if (it?.javaClass == BluetoothDevice::class.java) {
                (it as BluetoothDevice).name
            } else {
                it
            }
        }.joinToString(", ", "[List: {", "}]")
    }

    /**
     * Builds the list of allowed inputs. Each secondary mode is added first inside the `when`, and
     * the primary mode is appended last. For example, `SWIPE_OR_INSERT_OR_TAP` gives [SWIPE,
     * INSERT, TAP], `INSERT_OR_TAP` gives [INSERT, TAP], and plain `TAP` gives [TAP]. Any mode not
     * listed throws, and the caller reports that exception.
     */
    private fun toInputOptions(mode: EntryModeApi): CardInputOptions {
        val options = mutableListOf<CardInputMode>()

        // Each branch's last expression is the primary mode. It is appended after the `when`, so
        // it always ends up last in the list.
        val primaryMode = when (mode) {
            EntryModeApi.SWIPE_OR_INSERT -> {
                options.add(CardInputMode.SWIPE)
                CardInputMode.INSERT
            }
            EntryModeApi.SWIPE -> CardInputMode.SWIPE
            EntryModeApi.INSERT -> CardInputMode.INSERT
            EntryModeApi.TAP -> CardInputMode.TAP
            EntryModeApi.SWIPE_OR_TAP -> {
                options.add(CardInputMode.SWIPE)
                CardInputMode.TAP
            }
            EntryModeApi.SWIPE_OR_INSERT_OR_TAP -> {
                options.add(CardInputMode.SWIPE)
                options.add(CardInputMode.INSERT)
                CardInputMode.TAP
            }
            EntryModeApi.INSERT_OR_TAP -> {
                options.add(CardInputMode.INSERT)
                CardInputMode.TAP
            }
            else -> // Includes MANUAL_PAN_ENTRY, QR_CODE
                throw TerminalException(ErrorCode.UNEXPECTED_SDK_ERROR, "Reader expecting unsupported input mode.")
        }
        // Runs only when the `when` did not throw, so every list that is returned holds at least
        // one mode.
        options.add(primaryMode)

        return CardInputOptions(options)
    }

    /**
     * Wraps the code and message in a `TerminalException` and hands it to the adapter. Most of the
     * error paths in this class go through here.
     */
    private fun notifyError(code: ErrorCode, message: String) {
        adapter.reportError(TerminalException(code, message))
    }

    override fun onRequestStartEmv() {
        logger.logVerbose("onRequestStartEmv()")
    }

    override fun onSerialConnected() {
        logger.logVerbose("onSerialConnected()")
    }

    override fun onReturnEmvCardDataResult(success: Boolean, cardData: String) {
        logger.logVerbose("onReturnEmvCardDataResult(${success}, ${describeString(cardData)})")
    }

    override fun onNoAudioDeviceDetected() {
        logger.logVerbose("onNoAudioDeviceDetected()")
    }

    override fun onDeviceReset() {
        logger.logVerbose("onDeviceReset()")
    }

    override fun onRequestDisplayAsterisk(i: Int) {
        logger.logVerbose("onRequestDisplayAsterisk($i)")
    }

    override fun onReturnUpdateTerminalSettingsResult(terminalSettingStatus: CardReaderListener.TlvErrorApi) {
        logger.logVerbose("onReturnUpdateTerminalSettingsResult($terminalSettingStatus)")
    }

    override fun onSessionInitialized() {
        logger.logVerbose("onSessionInitialized()")
    }

    override fun onReturnDisplayPromptResult(displayPromptResult: CardReaderListener.DisplayPromptResultApi) {
        logger.logVerbose("onReturnDisplayPromptResult($displayPromptResult)")
    }

    /**
     * The adapter cancels the payment whatever the value of `success` is. The flag only reaches
     * the log.
     */
    override fun onReturnCancelCheckCardResult(success: Boolean) {
        logger.logVerbose("onReturnCancelCheckCardResult($success)")
        // Only the success flag is logged above.
        adapter.cancelPayment()
    }

    override fun onReturnAccountSelectionResult(accountSelectionResult: CardReaderListener.AccountSelectionResultApi, i: Int) {
        logger.logVerbose("onReturnAccountSelectionResult($accountSelectionResult, $i)")
    }

    override fun onPowerButtonPressed() {
        logger.logVerbose("onPowerButtonPressed()")
    }

    override fun onBatteryLow(batteryLevel: CardReaderListener.BatteryLevelApi) {
        logger.logVerbose("onBatteryLow($batteryLevel)")
        // A low battery does not raise an error. It is only passed on to the terminal listener.
        adapter.reportLowBattery()
    }

    override fun onRequestPinEntry(pinEntrySource: CardReaderListener.PinEntrySourceApi) {
        logger.logVerbose("onRequestPinEntry($pinEntrySource)")
    }

    override fun onReturnBatchData(s: String) {
        logger.logVerbose("onReturnBatchData(${describeString(s)})")
    }

    override fun onRequestDisplayLEDIndicator(contactlessStatus: CardReaderListener.ContactlessStatusApi) {
        logger.logVerbose("onRequestDisplayLEDIndicator($contactlessStatus)")
    }

    override fun onReturnEncryptDataResult(isSuccess: Boolean, hashtable: Hashtable<String?, String?>) {
        logger.logVerbose("onReturnEncryptDataResult($isSuccess, ${describeTable(hashtable)})")
    }

    /**
     * Called when the reader starts waiting for a card. It tells the adapter which inputs are
     * accepted.
     */
    override fun onWaitingForCard(checkCardMode: CardReaderListener.EntryModeApi) {
        logger.logVerbose("onWaitingForCard($checkCardMode)")

        // An entry mode with no mapping is reported to the adapter as an error, so the exception
        // does not escape into the reader library's callback.
        try {
            adapter.onPaymentOptions(toInputOptions(checkCardMode))
        } catch (e: TerminalException) {
            adapter.reportError(e)
        }
    }

    /**
     * Only the device name is logged, and the device itself is passed on so the adapter can take
     * up the connection.
     */
    override fun onBTConnected(bluetoothDevice: BluetoothDevice) {
        logger.logVerbose("onBTConnected(${bluetoothDevice.name})")
        adapter.connectBluetoothDevice(bluetoothDevice)
    }

    override fun onPrintDataEnd() {
        logger.logVerbose("onPrintDataEnd()")
    }

    override fun onReturnPinEntryResult(pinEntryResult: CardReaderListener.PinEntryResultApi, hashtable: Hashtable<String?, String?>) {
        logger.logVerbose("onReturnPinEntryResult($pinEntryResult, ${describeTable(hashtable)})")
    }

    override fun onRequestPrintData(i: Int, flag: Boolean) {
        logger.logVerbose("onRequestPrintData($i, $flag)")
    }

    /**
     * The adapter is told about the disconnect. `onError` makes the same call for the fatal
     * connection errors.
     */
    override fun onBTDisconnected() {
        logger.logVerbose("onBTDisconnected()")
        adapter.onBluetoothDisconnected()
    }

    /**
     * Maps the reader's error to an `ErrorCode`. Three groups report the error, mark the reader as
     * disconnected and return early, so they never reach the final `notifyError`. All other errors
     * are only reported.
     */
    override fun onError(error: CardReaderListener.ErrorCodeApi, message: String) {
        logger.logVerbose("onError($error, ${describeString(message)}")

        val code = when (error) {
            CardReaderListener.ErrorCodeApi.BLUETOOTH_PERMISSION_DENIED -> ErrorCode.BLUETOOTH_PERMISSION_DENIED
            // A denied Bluetooth location permission is reported as disabled location services.
            CardReaderListener.ErrorCodeApi.BLUETOOTH_LOCATION_PERMISSION_DENIED -> ErrorCode.LOCATION_SERVICES_DISABLED
            // An uninitialised link is treated as a lost connection. It is reported as
            // `NOT_CONNECTED_TO_READER`, and the disconnect handling follows.
            CardReaderListener.ErrorCodeApi.COMM_LINK_UNINITIALIZED -> {
                notifyError(ErrorCode.NOT_CONNECTED_TO_READER, message)
                adapter.onBluetoothDisconnected()
                // Returning here stops the shared `notifyError` below from reporting this error a
                // second time.
                return
            }

            CardReaderListener.ErrorCodeApi.DEVICE_BUSY -> ErrorCode.READER_BUSY

            // Link-level failures such as a CRC error or a timeout become communication errors.
            // They are reported, but no disconnect is signalled.
            CardReaderListener.ErrorCodeApi.COMM_ERROR,
            CardReaderListener.ErrorCodeApi.CRC_ERROR,
            CardReaderListener.ErrorCodeApi.TIMEOUT -> ErrorCode.READER_COMMUNICATION_ERROR

            // If Bluetooth cannot be started, the reader cannot be used, so a disconnect is
            // signalled along with the Bluetooth error.
            CardReaderListener.ErrorCodeApi.FAIL_TO_START_BT,
            CardReaderListener.ErrorCodeApi.BTV4_NOT_SUPPORTED -> {
                notifyError(ErrorCode.BLUETOOTH_ERROR, message)
                adapter.onBluetoothDisconnected()
                return
            }

            // These audio, USB and serial failures concern channels this handler does not forward.
            // They are reported as unexpected SDK errors and end the connection the same way.
            CardReaderListener.ErrorCodeApi.AUDIO_PERMISSION_DENIED,
            CardReaderListener.ErrorCodeApi.FAIL_TO_START_AUDIO,
            CardReaderListener.ErrorCodeApi.VOLUME_WARNING_NOT_ACCEPTED,
            CardReaderListener.ErrorCodeApi.USB_DEVICE_NOT_FOUND,
            CardReaderListener.ErrorCodeApi.USB_DEVICE_PERMISSION_DENIED,
            CardReaderListener.ErrorCodeApi.USB_NOT_SUPPORTED,
            CardReaderListener.ErrorCodeApi.FAIL_TO_START_SERIAL,
            CardReaderListener.ErrorCodeApi.SERIAL_PERMISSION_DENIED -> {
                notifyError(ErrorCode.UNEXPECTED_SDK_ERROR, message)
                adapter.onBluetoothDisconnected()
                return
            }

            else -> ErrorCode.UNEXPECTED_SDK_ERROR
        }
        // Reached by the mapped codes above and by the `else` fallback. Codes with no mapping are
        // reported as `UNEXPECTED_SDK_ERROR`.
        notifyError(code, message)
    }

    override fun onReturnPhoneNumber(phoneEntryResult: CardReaderListener.PhoneEntryResultApi, s: String) {
        logger.logVerbose("onReturnPhoneNumber($phoneEntryResult, ${describeString(s)})")
    }

    /**
     * Only failure outcomes are forwarded. Payment data reaches the adapter through other
     * callbacks.
     */
    override fun onReturnTransactionResult(transactionResult: CardReaderListener.TransactionResultApi) {
        logger.logVerbose("onReturnTransactionResult($transactionResult)")

        val exception = when (transactionResult) {
            // Approved and declined both give null, so no error is reported for either.
            TransactionResultApi.APPROVED -> null
            TransactionResultApi.DECLINED -> null

            TransactionResultApi.CANCELED -> TerminalException(ErrorCode.CANCELED, "Payment was canceled")
            TransactionResultApi.ICC_CARD_REMOVED -> TerminalException(ErrorCode.CARD_REMOVED, "Card was removed unexpectedly")

            // Both the plain timeout and the combined "canceled or timeout" result are reported as
            // a card-read timeout, not as a cancellation.
            TransactionResultApi.TIMEOUT,
            TransactionResultApi.CANCELED_OR_TIMEOUT -> TerminalException(ErrorCode.CARD_READ_TIMED_OUT, "Timeout during card read")

            // These card-side refusals are grouped as a decline by the reader, not as an SDK
            // fault.
            TransactionResultApi.NOT_ICC,
            TransactionResultApi.CARD_BLOCKED,
            TransactionResultApi.TERMINATED,
            TransactionResultApi.NO_EMV_APPS,
            TransactionResultApi.CARD_SCHEME_NOT_MATCHED -> TerminalException(ErrorCode.PAYMENT_DECLINED_BY_READER, "Payment was declined by reader")

            // These results get the same exception as the `else` branch. Listing them only makes
            // them explicit.
            TransactionResultApi.CAPK_FAIL,
            TransactionResultApi.SELECT_APP_FAIL,
            TransactionResultApi.DEVICE_ERROR,
            TransactionResultApi.APPLICATION_BLOCKED,
            TransactionResultApi.CONDITION_NOT_SATISFIED,
            TransactionResultApi.CARD_NOT_SUPPORTED,
            TransactionResultApi.MISSING_MANDATORY_DATA,
            TransactionResultApi.INVALID_ICC_DATA -> TerminalException(ErrorCode.UNEXPECTED_SDK_ERROR, "Unexpected error during payment")

            else -> TerminalException(ErrorCode.UNEXPECTED_SDK_ERROR, "Unexpected error during payment")
        }

        // A null exception means approved or declined, so nothing is reported.
        if (exception != null) {
            adapter.reportError(exception)
        }
    }

    override fun onSerialDisconnected() {
        logger.logVerbose("onSerialDisconnected()")
    }

    override fun onAudioDevicePlugged() {
        logger.logVerbose("onAudioDevicePlugged()")
    }

    override fun onReturnDisableInputAmountResult(isSuccess: Boolean) {
        logger.logVerbose("onReturnDisableInputAmountResult($isSuccess)")
    }

    override fun onAudioDeviceUnplugged() {
        logger.logVerbose("onAudioDeviceUnplugged()")
    }

    override fun onReturnAmountConfirmResult(isSuccess: Boolean) {
        logger.logVerbose("onReturnAmountConfirmResult($isSuccess)")
    }

    override fun onReturnReadTerminalSettingsResult(hashtable: Hashtable<String?, Any?>) {
        logger.logVerbose("onReturnReadTerminalSettingsResult(${describeTable(hashtable)})")
    }

    override fun onReturnVasResult(vasResult: CardReaderListener.VasResultApi, hashtable: Hashtable<String?, Any?>) {
        logger.logVerbose("onReturnVasResult($vasResult, ${describeTable(hashtable)})")
    }

    override fun onReturnUpdateWiFiSettingsResult(isSuccess: Boolean, hashtable: Hashtable<String?, CardReaderListener.TlvErrorApi?>) {
        logger.logVerbose("onReturnUpdateWiFiSettingsResult($isSuccess, ${describeTable(hashtable)})")
    }

    override fun onReturnCAPKDetail(capk: AppRecord) {
        logger.logVerbose("onReturnCAPKDetail($capk)")
    }

    override fun onWaitingReprintOrPrintNext() {
        logger.logVerbose("onWaitingReprintOrPrintNext()")
    }

    /**
     * Handles reader prompts in three ways. Some update `chipStatus`, some choose a `DeviceEvent`
     * to show, and two forward a `CardEvent` at once. A message can both update `chipStatus` and
     * choose an event.
     */
    override fun onRequestDisplayText(displayText: CardReaderListener.DisplayMessageApi) {
        logger.logVerbose("onRequestDisplayText($displayText)")

        // Stays null for the messages that only change state or are ignored, and in that case
        // `onPaymentMessage` is not called.
        var status: DeviceEvent? = null

        when (displayText) {
            // A fresh card prompt puts the chip outcome back to its default, so a stale status
            // from an earlier card does not reach the next swipe.
            CardReaderListener.DisplayMessageApi.PRESENT_CARD -> chipStatus = ReaderErrorType.CHIP_ERROR

            CardReaderListener.DisplayMessageApi.PRESENT_CARD_AGAIN -> status = DeviceEvent.RETRY_CARD

            CardReaderListener.DisplayMessageApi.NOT_ICC_CARD -> status = DeviceEvent.TRY_ANOTHER_READ_METHOD

            CardReaderListener.DisplayMessageApi.USE_MAG_STRIPE -> status = DeviceEvent.SWIPE_CARD

            // Exceeding the contactless limit updates the chip outcome only, and no prompt is
            // shown.
            CardReaderListener.DisplayMessageApi.CTL_TRANSACTION_LIMIT_EXCEEDED -> chipStatus = ReaderErrorType.EMPTY_CANDIDATE_LIST

            // With no usable EMV application, the chip outcome becomes empty-candidate-list and
            // the user is asked to try another read method. A swipe that follows then carries this
            // status.
            CardReaderListener.DisplayMessageApi.NO_EMV_APPS,
            CardReaderListener.DisplayMessageApi.CTL_NO_EMV_APPS,
            CardReaderListener.DisplayMessageApi.CTL_APP_NOT_SUPPORTED -> {
                chipStatus = ReaderErrorType.EMPTY_CANDIDATE_LIST
                status = DeviceEvent.TRY_ANOTHER_READ_METHOD
            }

            CardReaderListener.DisplayMessageApi.APPLICATION_EXPIRED,
            CardReaderListener.DisplayMessageApi.NOT_ACCEPTED -> status = DeviceEvent.TRY_ANOTHER_CARD

            CardReaderListener.DisplayMessageApi.REMOVE_CARD -> status = DeviceEvent.REMOVE_CARD

            CardReaderListener.DisplayMessageApi.MULTIPLE_CARDS_DETECTED -> status = DeviceEvent.MULTIPLE_CONTACTLESS_CARDS_DETECTED

            CardReaderListener.DisplayMessageApi.INSERT_CARD -> status = DeviceEvent.INSERT_CARD

            CardReaderListener.DisplayMessageApi.INSERT_OR_SWIPE_CARD -> status = DeviceEvent.INSERT_OR_SWIPE_CARD

            // Card removal and insertion go to `notifyEvent` as card events, not through
            // `onPaymentMessage`.
            CardReaderListener.DisplayMessageApi.CARD_REMOVED -> adapter.notifyEvent(CardEvent.CARD_REMOVED)

            // `TRY_AGAIN` is forwarded as a card-inserted event, the same as `CARD_INSERTED`.
            CardReaderListener.DisplayMessageApi.TRY_AGAIN,
            CardReaderListener.DisplayMessageApi.CARD_INSERTED -> adapter.notifyEvent(CardEvent.CARD_INSERTED)

            CardReaderListener.DisplayMessageApi.ENTER_AMOUNT,
            CardReaderListener.DisplayMessageApi.ENTER_PIN,
            CardReaderListener.DisplayMessageApi.INCORRECT_PIN,
            CardReaderListener.DisplayMessageApi.PIN_OK,
            CardReaderListener.DisplayMessageApi.PIN_TRY_LIMIT_EXCEEDED,
            CardReaderListener.DisplayMessageApi.LAST_PIN_TRY,
            CardReaderListener.DisplayMessageApi.FINAL_CONFIRM,
            CardReaderListener.DisplayMessageApi.SHOW_THANK_YOU,
            CardReaderListener.DisplayMessageApi.APPROVED,
            CardReaderListener.DisplayMessageApi.DECLINED,
            CardReaderListener.DisplayMessageApi.REFER_TO_YOUR_PAYMENT_DEVICE,
            CardReaderListener.DisplayMessageApi.TIMEOUT,
            CardReaderListener.DisplayMessageApi.CALL_YOUR_BANK,
            CardReaderListener.DisplayMessageApi.APPROVED_PLEASE_SIGN,
            CardReaderListener.DisplayMessageApi.INSERT_SWIPE_OR_TRY_ANOTHER_CARD,
            CardReaderListener.DisplayMessageApi.PROCESSING,
            CardReaderListener.DisplayMessageApi.AUTHORISING,
            CardReaderListener.DisplayMessageApi.PLEASE_WAIT,
            CardReaderListener.DisplayMessageApi.TRANSACTION_TERMINATED,
            CardReaderListener.DisplayMessageApi.SELECT_ACCOUNT -> {
                // do nothing
            }
        }

        // Only the messages that set `status` above produce a prompt for the user.
        if (status != null) {
            adapter.onPaymentMessage(status)
        }
    }

    override fun onRequestProduceAudioTone(contactlessStatusTone: CardReaderListener.ContactlessStatusToneApi) {
        logger.logVerbose("onRequestProduceAudioTone($contactlessStatusTone)")
    }

    override fun onReturnAmount(hashtable: Hashtable<String?, String?>) {
        logger.logVerbose("onReturnAmount(${describeTable(hashtable)})")
    }

    /**
     * Turns each scanned device into a `Reader` and sends the whole list to the adapter. An empty
     * scan sends an empty list.
     */
    override fun onBTReturnScanResults(bluetoothDevices: List<BluetoothDevice>) {
        logger.logVerbose("onBTReturnScanResults(${describeList(bluetoothDevices)})")

        // Each reader found by the scan is given the `CHIPPER_2X` model, and the two nullable
        // fields are left as null.
        val readers = bluetoothDevices.map { bluetoothDevice ->
            Reader(bluetoothDevice, null, ReaderModel.CHIPPER_2X, null)
        }
        adapter.onReadersFound(readers)
    }

    override fun onReturnPrintResult(printResult: CardReaderListener.PrintResultApi) {
        logger.logVerbose("onReturnPrintResult($printResult)")
    }

    override fun onReturnEnableInputAmountResult(isSuccess: Boolean) {
        logger.logVerbose("onReturnEnableInputAmountResult($isSuccess)")
    }

    override fun onSessionError(sessionError: CardReaderListener.SessionErrorApi, s: String) {
        logger.logVerbose("onSessionError($sessionError, ${describeString(s)})")
    }

    override fun onRequestTerminalTime() {
        logger.logVerbose("onRequestTerminalTime()")
    }

    override fun onReturnRemoveCAPKResult(isSuccess: Boolean) {
        logger.logVerbose("onReturnRemoveCAPKResult($isSuccess)")
    }

    override fun onDeviceHere(isHere: Boolean) {
        logger.logVerbose("onDeviceHere($isHere)")
    }

    /**
     * A scan timeout is reported as an error. It does not produce an empty result list.
     */
    override fun onBTScanTimeout() {
        logger.logVerbose("onBTScanTimeout()")
        notifyError(ErrorCode.BLUETOOTH_SCAN_TIMED_OUT, "Bluetooth scan timed out.")
    }

    override fun onRequestClearDisplay() {
        logger.logVerbose("onRequestClearDisplay()")
    }

    override fun onReturnDisableAccountSelectionResult(isSuccess: Boolean) {
        logger.logVerbose("onReturnDisableAccountSelectionResult($isSuccess)")
    }

    override fun onReturnNfcDetectCardResult(nfcDetectCardResult: CardReaderListener.CardStatusApi, hashtable: Hashtable<String?, Any?>) {
        logger.logVerbose("onReturnNfcDetectCardResult($nfcDetectCardResult, ${describeTable(hashtable)})")
    }

    override fun onReturnEmvCardNumber(isSuccess: Boolean, s: String) {
        logger.logVerbose("onReturnEmvCardNumber($isSuccess, ${describeString(s)})")
    }

    override fun onBTRequestPairing() {
        logger.logVerbose("onBTRequestPairing")
    }

    override fun onReturnUpdateAIDResult(hashtable: Hashtable<String?, CardReaderListener.TlvErrorApi?>) {
        logger.logVerbose("onReturnUpdateAIDResult(${describeTable(hashtable)})")
    }

    /**
     * Acts on swipe outcomes only. Any other detect result is logged and ignored.
     */
    override fun onReturnCheckCardResult(result: CardReaderListener.CardDetectResultApi, hashtable: Hashtable<String, String>) {
        logger.logVerbose("onReturnCheckCardResult($result, ${describeTable(hashtable)})")

        // A good swipe builds payment data from the track table together with the current
        // `chipStatus`, so earlier display messages affect this result.
        if (result == CardReaderListener.CardDetectResultApi.MSR) {
            val payment = PaymentData.fromSwipeData(hashtable , chipStatus)
            adapter.onPaymentData(payment)
        } else if (result == CardReaderListener.CardDetectResultApi.BAD_SWIPE || result == CardReaderListener.CardDetectResultApi.MAG_HEAD_FAIL) {
            // Both a bad swipe and a failed magnetic head are reported as a swipe that could not
            // be read.
            notifyError(ErrorCode.CARD_SWIPE_NOT_READ, "Failed to read card data via swipe.")
        } else if (result == CardReaderListener.CardDetectResultApi.NOT_ICC) {
            // A card that was inserted but has no chip is reported as an insert that could not be
            // read.
            notifyError(ErrorCode.CARD_INSERT_NOT_READ, "The card presented can not be inserted.")
        }
    }

    override fun onRequestFinalConfirm() {
        logger.logVerbose("onRequestFinalConfirm()")
    }

    override fun onReturnFunctionKey(functionKey: CardReaderListener.FunctionKeyApi) {
        logger.logVerbose("onReturnFunctionKey($functionKey)")
    }

    override fun onPowerDown() {
        logger.logVerbose("onPowerDown()")
    }

    override fun onReturnUpdateCAPKResult(isSuccess: Boolean) {
        logger.logVerbose("onReturnUpdateCAPKResult($isSuccess)")
    }

    override fun onUsbConnected() {
        logger.logVerbose("onUsbConnected()")
    }

    override fun onReturnApduResult(isSuccess: Boolean, hashtable: Hashtable<String?, Any?>) {
        logger.logVerbose("onReturnApduResult($isSuccess, ${describeTable(hashtable)})")
    }

    /**
     * Forwards the payment data to the adapter first, then answers the reader. The order matters,
     * because the adapter must have the data before the reader gets its reply.
     */
    override fun onRequestOnlineProcess(message: String) {
        logger.logVerbose("onRequestOnlineProcess(${describeString(message)})")
        // The message is parsed as TLV data. It is not logged, since only its length was written
        // above.
        val paymentData = PaymentData.fromTlv(message)
        adapter.onPaymentData(paymentData)

        // The reader is always sent the `DECLINE` response code here, whatever happens to the
        // payment data in the adapter.
        controller.sendOnlineProcessResult(AuthResponseCode.DECLINE.getCode())
    }

    override fun onReturnNfcDataExchangeResult(isSuccess: Boolean, hashtable: Hashtable<String?, String?>) {
        logger.logVerbose("onReturnNfcDataExchangeResult($isSuccess, ${describeTable(hashtable)})")
    }

    override fun onReturnControlLEDResult(isSuccess: Boolean, s: String) {
        logger.logVerbose("onReturnControlLEDResult($isSuccess, ${describeString(s)})")
    }

    /**
     * Converts the device info table into reader info and hands it to the adapter. Only the
     * table's keys are logged.
     */
    override fun onReturnDeviceInfo(table: Hashtable<String?, String?>) {
        logger.logVerbose("onReturnDeviceInfo(${describeTable(table)})")
        adapter.onReaderInfoReceived(ReaderInfoFactory.factory.fromData(table))
    }

    override fun onReturnSetPinPadButtonsResult(isSuccess: Boolean) {
        logger.logVerbose("onReturnSetPinPadButtonsResult($isSuccess)")
    }

    override fun onRequestSetAmount() {
        logger.logVerbose("onRequestSetAmount()")
    }

    override fun onReturnUpdateGprsSettingsResult(isSuccess: Boolean, hashtable: Hashtable<String?, CardReaderListener.TlvErrorApi?>) {
        logger.logVerbose("onReturnUpdateGprsSettingsResult($isSuccess, ${describeTable(hashtable)})")
    }

    override fun onReturnReadAIDResult(hashtable: Hashtable<String?, Any?>) {
        logger.logVerbose("onReturnReadAIDResult(${describeTable(hashtable)})")
    }

    override fun onReturnCAPKLocation(s: String) {
        logger.logVerbose("onReturnCAPKLocation(${describeString(s)})")
    }

    /**
     * Answers the application-selection request without asking the user.
     */
    override fun onRequestSelectApplication(list: ArrayList<String?>) {
        logger.logVerbose("onRequestSelectApplication(${describeList(list)})")
        // Always selects index 0, which is the first application in the list.
        controller.selectApplication(0)
    }

    override fun onReturnEncryptionPinResult(isSuccess: Boolean, hashtable: Hashtable<String?, String?>) {
        logger.logVerbose("onReturnEncryptionPinResult($isSuccess, ${describeTable(hashtable)})")
    }

    override fun onReturnReversalData(s: String) {
        logger.logVerbose("onReturnReversalData(${describeString(s)})")
    }

    override fun onPrintDataCancelled() {
        logger.logVerbose("onPrintDataCancelled()")
    }

    override fun onEnterStandbyMode() {
        logger.logVerbose("onEnterStandbyMode()")
    }

    override fun onReturnInjectSessionKeyResult(isSuccess: Boolean, hashtable: Hashtable<String?, String?>) {
        logger.logVerbose("onReturnInjectSessionKeyResult($isSuccess, ${describeTable(hashtable)})")
    }

    override fun onReturnReadGprsSettingsResult(isSuccess: Boolean, hashtable: Hashtable<String?, Any?>) {
        logger.logVerbose("onReturnReadGprsSettingsResult($isSuccess, ${describeTable(hashtable)})")
    }

    override fun onReturnPowerOffIccResult(isSuccess: Boolean) {
        logger.logVerbose("onReturnPowerOffIccResult($isSuccess)")
    }

    override fun onReturnEmvReportList(hashtable: Hashtable<String?, String?>) {
        logger.logVerbose("onReturnEmvReportList(${describeTable(hashtable)})")
    }

    override fun onDeviceDisplayingPrompt() {
        logger.logVerbose("onDeviceDisplayingPrompt()")
    }

    override fun onRequestKeypadResponse() {
        logger.logVerbose("onRequestKeypadResponse()")
    }

    override fun onUsbDisconnected() {
        logger.logVerbose("onUsbDisconnected()")
    }

    override fun onReturnEnableAccountSelectionResult(isSuccess: Boolean) {
        logger.logVerbose("onReturnEnableAccountSelectionResult($isSuccess)")
    }

    override fun onReturnEmvReport(s: String) {
        logger.logVerbose("onReturnEmvReport(${describeString(s)})")
    }

    /**
     * Each record is logged through its `toString`, because only Bluetooth devices get special
     * handling in `describeList`.
     */
    override fun onReturnCAPKList(list: List<AppRecord>) {
        logger.logVerbose("onReturnCAPKList(${describeList(list)})")
    }

    /**
     * Both string arguments are logged as lengths only. The integer is logged as it is.
     */
    override fun onReturnPowerOnIccResult(isSuccess: Boolean, s: String, s1: String, i: Int) {
        logger.logVerbose("onReturnPowerOnIccResult($isSuccess, ${describeString(s)}, ${describeString(s1)}, $i)")
    }

    override fun onReturnReadWiFiSettingsResult(isSuccess: Boolean, hashtable: Hashtable<String?, Any?>) {
        logger.logVerbose("onReturnReadWiFiSettingsResult($isSuccess, ${describeTable(hashtable)})")
    }

    /**
     * A single logger is shared by every instance of the handler.
     */
    companion object {
        private val logger = Logger.forClass(ReaderEventHandler::class.java)
    }
}
