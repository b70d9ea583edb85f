/*
 * Adapts the reader library's callbacks to the application's CardReaderListener, and each override
 * works in one of four ways. It forwards the arguments unchanged, converts them with a static
 * HexUtils helper, maps a library enum through a switch whose unmapped values return early, or
 * does nothing. The overrides share no instance state beyond the controller reference. Some
 * connection-loss paths also clear the static CardReaderListener.started and activeDevice fields
 * before notifying the controller. Construction with a controller is the only setup, and no call
 * order between callbacks is required here.
 */
package audio.bluetooth;

import audio.bluetooth.CardReaderListener.BatteryLevelApi;
import audio.bluetooth.CardReaderListener.CardDetectResultApi;
import audio.bluetooth.CardReaderListener.ConnectionModeApi;
import audio.bluetooth.CardReaderListener.DisplayMessageApi;
import audio.bluetooth.CardReaderListener.EntryModeApi;
import audio.bluetooth.CardReaderListener.ErrorCodeApi;
import audio.bluetooth.CardReaderListener.KeypadTypeApi;
import audio.bluetooth.CardReaderListener.PinEntryStatusApi;
import audio.bluetooth.CardReaderListener.PinResultApi;
import audio.bluetooth.CardReaderListener.PrinterStatusApi;
import audio.bluetooth.CardReaderListener.TransactionResultApi;

import com.stripe.bbpos.bbdevice001.core.BatteryLevel;
import com.stripe.bbpos.bbdevice001.core.CardDetectResult;
import com.stripe.bbpos.bbdevice001.core.ContactlessCardStatus;
import com.stripe.bbpos.bbdevice001.core.DisplayMessage;
import com.stripe.bbpos.bbdevice001.core.EntryMode;
import com.stripe.bbpos.bbdevice001.core.ErrorCode;
import com.stripe.bbpos.bbdevice001.core.KeypadType;
import com.stripe.bbpos.bbdevice001.core.PhoneEntryResult;
import com.stripe.bbpos.bbdevice001.core.PinEntryResult;
import com.stripe.bbpos.bbdevice001.core.PrinterStatus;
import com.stripe.bbpos.bbdevice001.core.ReaderListener;
import com.stripe.bbpos.bbdevice001.core.SessionError;
import com.stripe.bbpos.bbdevice001.core.TerminalSettingStatus;
import com.stripe.bbpos.bbdevice001.core.TransactionResult;
import com.stripe.bbpos.bbdevice001.core.VasResult;
import com.stripe.bbpos.bbdevice001.core.f5;
import com.stripe.bbpos.bbdevice001.core.g5;
import com.stripe.bbpos.bbdevice001.core.i4;
import com.stripe.bbpos.bbdevice001.core.j4;
import com.stripe.bbpos.bbdevice001.core.n4;
import com.stripe.bbpos.bbdevice001.core.v4;
import com.stripe.bbpos.bbdevice001.core.z3;

import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Receives every callback of the library listener interface ReaderListener and forwards it to one
 * CardReaderListener, turning library enum and data types into the listener's own API types.
 * Callbacks with an empty body are dropped here and never reach the listener.
 */
final class DeviceListenerAdapter implements ReaderListener {
    /**
     * The single target of every forwarded callback. It is set only in the constructor and is not
     * final. A null controller is accepted there but makes the first forwarding callback throw
     * NullPointerException.
     */
    CardReaderListener controller;

    /**
     * Stores the listener reference without a null check or copy. The same object receives every
     * event for the life of this adapter.
     */
    DeviceListenerAdapter(CardReaderListener cardReaderHandler) {
        this.controller = cardReaderHandler;
    }

    @Override
    public void onRequestStartEmv() {
        controller.onRequestStartEmv();
    }

    @Override
    public void onSerialConnected() {
        controller.onSerialConnected();
    }

    @Override
    public void onReturnEmvCardDataResult(boolean success, String cardData) {
        // Both arguments pass through unchanged, including a null cardData.
        controller.onReturnEmvCardDataResult(success, cardData);
    }

    @Override
    public void B0(String barcode) {
    }

    @Override
    public void onDeviceReset() {
        // A device reset is reported as is. Unlike onUsbDisconnected, it leaves
        // CardReaderListener.started and activeDevice untouched.
        controller.onDeviceReset();
    }

    @Override
    public void C0(String kernelId, String deactivateReason) {
        // Forwarded as onKeyInfo, keeping the two strings in the order they arrived.
        controller.onKeyInfo(kernelId, deactivateReason);
    }

    @Override
    public void onReturnIntegrityCheckResult(boolean passed) {
        controller.onReturnIntegrityCheckResult(passed);
    }

    @Override
    public void D0(n4 cardData) {
        // The library object is converted by HexUtils.toCardData before forwarding, so the
        // listener only ever sees the converted card data type.
        controller.onCardData(HexUtils.toCardData(cardData));
    }

    @Override
    public void onSessionInitialized() {
        controller.onSessionInitialized();
    }

    @Override
    public void onProductionTest(f5 component, String ksn) {
    }

    @Override
    public void onReturnCancelCheckCardResult(boolean success) {
        controller.onReturnCancelCheckCardResult(success);
    }

    @Override
    public void onReturnReadTerminalSettingResult(TerminalSettingStatus status, String message) {
        // The status passes through HexUtils.toTlvError and the message goes through unchanged.
        // The other onReturnReadTerminalSettingResult overload, which takes a hashtable, reaches
        // the listener method of the same name with different parameters.
        controller.onReturnReadTerminalSettingsResult(HexUtils.toTlvError(status), message);
    }

    @Override
    public void onPowerButtonPressed() {
        controller.onPowerButtonPressed();
    }

    @Override
    public void onReturnMagStripeCardNumber(CardDetectResult cardEvent, String cardNumber) {
        // Declared without a value. Every listed case assigns it and the default returns, so it is
        // definitely assigned when the forwarding call is reached.
        CardDetectResultApi cardDetectResultApi;
        // mapped by the position of the constant in the library enum
        switch (cardEvent.ordinal()) {
            // These cases depend on the declaration order of CardDetectResult's constants, unlike onReturnCheckCardResultByteArray and onReturnCheckCardResult,
            // which switch on the constants by name. If CardDetectResult gains, loses or reorders a constant,
            // this mapping shifts silently and needs to be checked again.
            case 3:
                cardDetectResultApi = CardDetectResultApi.BAD_SWIPE;
                break;
            case 1:
                cardDetectResultApi = CardDetectResultApi.INSERTED_CARD;
                break;
            case 5:
                cardDetectResultApi = CardDetectResultApi.MAG_HEAD_FAIL;
                break;
            case 4:
                cardDetectResultApi = CardDetectResultApi.MSR;
                break;
            case 2:
                cardDetectResultApi = CardDetectResultApi.NOT_ICC;
                break;
            case 0:
                cardDetectResultApi = CardDetectResultApi.NO_CARD;
                break;
            case 9:
                cardDetectResultApi = CardDetectResultApi.MANUAL_PAN_ENTRY;
                break;
            case 10:
                cardDetectResultApi = CardDetectResultApi.CARD_NOT_SUPPORTED;
                break;
            // Ordinals 6, 7, 8 and anything past 10 are dropped without calling the listener, so
            // onReturnMagStripeCardNumber never reports the values that onReturnCheckCardResultByteArray and onReturnCheckCardResult map to TAP_CARD_DETECTED and
            // USE_ICC_CARD.
            default:
                return;
        }
        // Reached only after one of the eight listed ordinals matched. cardNumber is forwarded
        // untouched, null included.
        controller.onReturnMagStripeCardNumber(cardDetectResultApi, cardNumber);
    }

    @Override
    public void onDeviceUnplugged() {
        // The unplug event is renamed to onAudioDeviceUnplugged. No static connection state is
        // cleared on this path.
        controller.onAudioDeviceUnplugged();
    }

    @Override
    public void onReturnCheckCardResultByteArray(CardDetectResult cardEvent, byte[] result) {
        // Only a holder for the mapped value. Each case assigns it right before its own forwarding
        // call.
        CardDetectResultApi cardDetectResult;
        // Each case calls onReturnCheckCardResultByteArray itself, and there is no default branch, so any CardDetectResult constant
        // not listed here produces no callback.
        switch (cardEvent) {
            case BAD_SWIPE:
                cardDetectResult = CardDetectResultApi.BAD_SWIPE;
                controller.onReturnCheckCardResultByteArray(cardDetectResult, result);
                break;
            case INSERTED_CARD:
                cardDetectResult = CardDetectResultApi.INSERTED_CARD;
                controller.onReturnCheckCardResultByteArray(cardDetectResult, result);
                break;
            case MAG_HEAD_FAIL:
                cardDetectResult = CardDetectResultApi.MAG_HEAD_FAIL;
                controller.onReturnCheckCardResultByteArray(cardDetectResult, result);
                break;
            // The one renamed constant in this switch: the library's MCR becomes the listener's
            // MSR. Every other card event keeps its name.
            case MCR:
                cardDetectResult = CardDetectResultApi.MSR;
                controller.onReturnCheckCardResultByteArray(cardDetectResult, result);
                break;
            case NOT_ICC:
                cardDetectResult = CardDetectResultApi.NOT_ICC;
                controller.onReturnCheckCardResultByteArray(cardDetectResult, result);
                break;
            case NO_CARD:
                cardDetectResult = CardDetectResultApi.NO_CARD;
                controller.onReturnCheckCardResultByteArray(cardDetectResult, result);
                break;
            case TAP_CARD_DETECTED:
                cardDetectResult = CardDetectResultApi.TAP_CARD_DETECTED;
                controller.onReturnCheckCardResultByteArray(cardDetectResult, result);
                break;
            case USE_ICC_CARD:
                cardDetectResult = CardDetectResultApi.USE_ICC_CARD;
                controller.onReturnCheckCardResultByteArray(cardDetectResult, result);
                break;
            // A key error arrives as a card event but is reported through onError as INPUT_INVALID
            // with an empty message. onReturnCheckCardResultByteArray is not called, and the result bytes are not
            // passed on.
            case KEY_ERROR:
                controller.onError(ErrorCodeApi.INPUT_INVALID, "");
                break;
            case MANUAL_PAN_ENTRY:
                cardDetectResult = CardDetectResultApi.MANUAL_PAN_ENTRY;
                controller.onReturnCheckCardResultByteArray(cardDetectResult, result);
                break;
            case CARD_NOT_SUPPORTED:
                cardDetectResult = CardDetectResultApi.CARD_NOT_SUPPORTED;
                controller.onReturnCheckCardResultByteArray(cardDetectResult, result);
                break;
        }
    }

    @Override
    public void onReturnBatchData(String batchData) {
        controller.onReturnBatchData(batchData);
    }

    @Override
    public void I0(String text, boolean flag) {
        // Forwarded as onTextFlag with the text and flag in their original order.
        controller.onTextFlag(text, flag);
    }

    @Override
    public void onReturnEncryptDataResult(boolean success, Hashtable<String, String> data) {
        // The same hashtable reference is handed on, so any change the listener makes is visible
        // to whoever else holds it.
        controller.onReturnEncryptDataResult(success, data);
    }

    @Override
    public void onReturnNfcDetectCardResult(ContactlessCardStatus status, Hashtable<String, Object> data) {
        // The contactless status is converted by HexUtils.toCardStatus, and the data hashtable is
        // passed by reference.
        controller.onReturnNfcDetectCardResult(HexUtils.toCardStatus(status), data);
    }

    @Override
    public void onReturnBatchDataByteArray(byte[] batchData) {
        // The byte array is passed by reference and not copied.
        controller.onReturnBatchDataByteArray(batchData);
    }

    /**
     * A Bluetooth LE reader connected: the device is handed on to the controller.
     */
    @Override
    public void onBTv4Connected(BluetoothDevice device) {
        controller.onBTConnected(device);
    }

    @Override
    public void onPrintDataEnd() {
        controller.onPrintDataEnd();
    }

    @Override
    public void onReturnCheckCardResult(CardDetectResult cardEvent, Hashtable<String, String> decodeData) {
        CardDetectResultApi cardDetectResult;
        // This switch mirrors onReturnCheckCardResultByteArray case for case but delivers the hashtable through onReturnCheckCardResult. A
        // change to one mapping should be made in both methods.
        switch (cardEvent) {
            case BAD_SWIPE:
                cardDetectResult = CardDetectResultApi.BAD_SWIPE;
                controller.onReturnCheckCardResult(cardDetectResult, decodeData);
                break;
            case INSERTED_CARD:
                cardDetectResult = CardDetectResultApi.INSERTED_CARD;
                controller.onReturnCheckCardResult(cardDetectResult, decodeData);
                break;
            case MAG_HEAD_FAIL:
                cardDetectResult = CardDetectResultApi.MAG_HEAD_FAIL;
                controller.onReturnCheckCardResult(cardDetectResult, decodeData);
                break;
            case MCR:
                // As in onReturnCheckCardResultByteArray, MCR reaches the listener as MSR.
                cardDetectResult = CardDetectResultApi.MSR;
                controller.onReturnCheckCardResult(cardDetectResult, decodeData);
                break;
            case NOT_ICC:
                cardDetectResult = CardDetectResultApi.NOT_ICC;
                controller.onReturnCheckCardResult(cardDetectResult, decodeData);
                break;
            case NO_CARD:
                cardDetectResult = CardDetectResultApi.NO_CARD;
                controller.onReturnCheckCardResult(cardDetectResult, decodeData);
                break;
            case TAP_CARD_DETECTED:
                cardDetectResult = CardDetectResultApi.TAP_CARD_DETECTED;
                controller.onReturnCheckCardResult(cardDetectResult, decodeData);
                break;
            case USE_ICC_CARD:
                cardDetectResult = CardDetectResultApi.USE_ICC_CARD;
                controller.onReturnCheckCardResult(cardDetectResult, decodeData);
                break;
            // As in onReturnCheckCardResultByteArray, a key error becomes onError(INPUT_INVALID, "") and the card data in the
            // hashtable is not forwarded.
            case KEY_ERROR:
                controller.onError(ErrorCodeApi.INPUT_INVALID, "");
                break;
            case MANUAL_PAN_ENTRY:
                cardDetectResult = CardDetectResultApi.MANUAL_PAN_ENTRY;
                controller.onReturnCheckCardResult(cardDetectResult, decodeData);
                break;
            case CARD_NOT_SUPPORTED:
                cardDetectResult = CardDetectResultApi.CARD_NOT_SUPPORTED;
                controller.onReturnCheckCardResult(cardDetectResult, decodeData);
                break;
        }
    }

    @Override
    public void onRequestPrintData(int value, boolean flag) {
        // Both the int and the flag are forwarded unchanged.
        controller.onRequestPrintData(value, flag);
    }

    @Override
    public void onRequestDisplayAsterisk(int length) {
        controller.onRequestDisplayAsterisk(length);
    }

    @Override
    public void onBTv4Disconnected() {
        // The v4 disconnect reaches the same onBTDisconnected as onBTv2Disconnected, so the
        // listener cannot tell the two apart. Neither path clears the static connection state.
        controller.onBTDisconnected();
    }

    @Override
    public void onReturnCAPKDetail(com.stripe.bbpos.bbdevice001.CapkRecord capk) {
        // The single record uses the same HexUtils.toAppRecord conversion that onReturnCAPKList
        // applies to each list element.
        controller.onReturnCAPKDetail(HexUtils.toAppRecord(capk));
    }

    @Override
    public void onReturnKsn(Hashtable<String, String> ksn) {

    }

    @Override
    public void onReturnPowerOnIccResult(boolean success, Hashtable<String, String> data) {
        // Integer.parseInt throws NumberFormatException when "atrLength" is missing or not a
        // number. A null hashtable throws NullPointerException. Either exception propagates back
        // to the caller of this callback, unlike the guarded parse in onReturnApduResult.
        String atrData = data.get("atr");
        int atrLength = Integer.parseInt(data.get("atrLength"));
        String ksn = data.get("ksn");
        // The values are read as atr, atrLength, ksn but forwarded as ksn, atr, atrLength. A
        // missing "atr" or "ksn" key reaches the listener as null.
        controller.onReturnPowerOnIccResult(success, ksn, atrData, atrLength);
    }

    @Override
    public void onDevicePlugged() {
        controller.onAudioDevicePlugged();
    }

    @Override
    public void onReturnUpdateTerminalSettingResult(TerminalSettingStatus status) {
        // Uses the same HexUtils.toTlvError conversion as the read-setting callback.
        controller.onReturnUpdateTerminalSettingsResult(HexUtils.toTlvError(status));
    }

    @Override
    public void onSerialDisconnected() {
        // A serial disconnect is forwarded only. Unlike onUsbDisconnected, started and
        // activeDevice keep their values.
        controller.onSerialDisconnected();
    }

    @Override
    public void Q0(boolean enabled) {

    }

    @Override
    public void onReturnDisableInputAmountResult(boolean success) {
        controller.onReturnDisableInputAmountResult(success);
    }

    @Override
    public void R0(String text, String detail) {
        // Forwarded as onNameValue, with both strings in order.
        controller.onNameValue(text, detail);
    }

    @Override
    public void onReturnAmountConfirmResult(boolean confirmed) {
        controller.onReturnAmountConfirmResult(confirmed);
    }

    @Override
    public void S0(i4 deviceInfo) {
        // Converted by HexUtils.toDeviceInfo before forwarding as onDeviceInfo.
        controller.onDeviceInfo(HexUtils.toDeviceInfo(deviceInfo));
    }

    @Override
    public void onReturnEmvCardBalance(boolean success, String balance) {
        controller.onReturnEmvCardBalance(success, balance);
    }

    @Override
    public void onProductionTestCancel(f5 component, boolean cancelled) {

    }

    @Override
    public void U(boolean success, Hashtable<String, TerminalSettingStatus> statuses) {
        // The statuses map goes through HexUtils.toTlvErrorMap, the same helper used by
        // onReturnUpdateAIDResult and m0. The success flag is forwarded unchanged.
        controller.onKeyMap(success, HexUtils.toTlvErrorMap(statuses));
    }

    @Override
    public void U0(v4 encryptionInfo) {
        // Converted by HexUtils.toEncryptionInfo and forwarded as onEncryptionInfo.
        controller.onEncryptionInfo(HexUtils.toEncryptionInfo(encryptionInfo));
    }

    @Override
    public void onWaitingReprintOrPrintNext() {
        controller.onWaitingReprintOrPrintNext();
    }

    @Override
    public void onError(ErrorCode errorCode, String message) {
        ErrorCodeApi errorCodeApi;
        // Several library codes collapse into one API code. CMD_NOT_SUPPORT becomes
        // CMD_NOT_AVAILABLE, WAITING_FOR_DEVICE becomes DEVICE_BUSY, and both FAIL_TO_START_BTV2
        // and ILLEGAL_STATE become FAIL_TO_START_BT. The listener therefore cannot recover which
        // library code fired.
        switch (errorCode) {
            case CMD_NOT_AVAILABLE:
            case CMD_NOT_SUPPORT:
                errorCodeApi = ErrorCodeApi.CMD_NOT_AVAILABLE;
                break;
            case COMM_ERROR:
                errorCodeApi = ErrorCodeApi.COMM_ERROR;
                break;
            case COMM_LINK_UNINITIALIZED:
                errorCodeApi = ErrorCodeApi.COMM_LINK_UNINITIALIZED;
                break;
            case CRC_ERROR:
                errorCodeApi = ErrorCodeApi.CRC_ERROR;
                break;
            case DEVICE_BUSY:
            case WAITING_FOR_DEVICE:
                errorCodeApi = ErrorCodeApi.DEVICE_BUSY;
                break;
            case FAIL_TO_START_BTV2:
            case ILLEGAL_STATE:
                errorCodeApi = ErrorCodeApi.FAIL_TO_START_BT;
                break;
            case INPUT_INVALID:
                errorCodeApi = ErrorCodeApi.INPUT_INVALID;
                break;
            case CASHBACK_NOT_SUPPORTED:
                errorCodeApi = ErrorCodeApi.CASHBACK_NOT_SUPPORTED;
                break;
            // The only code in this switch renamed one to one: the API name adds the word
            // CONNECTION.
            case INVALID_FUNCTION_IN_CURRENT_MODE:
                errorCodeApi = ErrorCodeApi.INVALID_FUNCTION_IN_CURRENT_CONNECTION_MODE;
                break;
            case TIMEOUT:
                errorCodeApi = ErrorCodeApi.TIMEOUT;
                break;
            case UNKNOWN:
                errorCodeApi = ErrorCodeApi.UNKNOWN;
                break;
            case VOLUME_WARNING_NOT_ACCEPTED:
                errorCodeApi = ErrorCodeApi.VOLUME_WARNING_NOT_ACCEPTED;
                break;
            // A serial start failure clears the static state and reports mode NONE. Unlike the
            // three USB cases below, it does not call onConnectionReset.
            case FAIL_TO_START_SERIAL:
                // The static fields belong to CardReaderListener, not to this adapter. They are
                // cleared before the listener calls so that the listener already reads started
                // false and a null activeDevice.
                CardReaderListener.started = false;
                CardReaderListener.activeDevice = null;
                controller.onMode(ConnectionModeApi.NONE);
                errorCodeApi = ErrorCodeApi.FAIL_TO_START_SERIAL;
                break;
            // For this USB case and the two after it, the order is: state cleared, onMode(NONE),
            // onConnectionReset, then onError after the switch. The listener sees the mode change
            // and reset before the error itself.
            case USB_DEVICE_NOT_FOUND:
                CardReaderListener.started = false;
                CardReaderListener.activeDevice = null;
                controller.onMode(ConnectionModeApi.NONE);
                controller.onConnectionReset();
                errorCodeApi = ErrorCodeApi.USB_DEVICE_NOT_FOUND;
                break;
            case USB_DEVICE_PERMISSION_DENIED:
                CardReaderListener.started = false;
                CardReaderListener.activeDevice = null;
                controller.onMode(ConnectionModeApi.NONE);
                controller.onConnectionReset();
                errorCodeApi = ErrorCodeApi.USB_DEVICE_PERMISSION_DENIED;
                break;
            case USB_NOT_SUPPORTED:
                CardReaderListener.started = false;
                CardReaderListener.activeDevice = null;
                controller.onMode(ConnectionModeApi.NONE);
                controller.onConnectionReset();
                errorCodeApi = ErrorCodeApi.USB_NOT_SUPPORTED;
                break;
            case CHANNEL_BUFFER_FULL:
                errorCodeApi = ErrorCodeApi.CHANNEL_BUFFER_FULL;
                break;
            case BLUETOOTH_PERMISSION_DENIED:
                errorCodeApi = ErrorCodeApi.BLUETOOTH_PERMISSION_DENIED;
                break;
            case HARDWARE_NOT_SUPPORTED:
                errorCodeApi = ErrorCodeApi.HARDWARE_NOT_SUPPORTED;
                break;
            case TAMPER:
                errorCodeApi = ErrorCodeApi.TAMPER;
                break;
            case PCI_ERROR:
                errorCodeApi = ErrorCodeApi.PCI_ERROR;
                break;
            // Any ErrorCode constant not named above returns here, and the listener receives no
            // error at all.
            default:
                return;
        }
        // The message string is forwarded exactly as the library gave it, whatever code was
        // mapped.
        controller.onError(errorCodeApi, message);
    }

    @Override
    public void onReturnEmvTransactionLog(String[] transactionLog) {
        controller.onReturnEmvTransactionLog(transactionLog);
    }

    @Override
    public void onReturnEnableBluetoothResult(boolean success) {

    }

    @Override
    public void onReturnAmount(Hashtable<String, String> amount) {
        controller.onReturnAmount(amount);
    }

    @Override
    public void onBTv2Disconnected() {
        // Shares onBTDisconnected with the v4 path.
        controller.onBTDisconnected();
    }

    @Override
    public void Y(String text) {
        // Forwarded as onMessage with the text unchanged.
        controller.onMessage(text);
    }

    @Override
    public void onBatteryLow(BatteryLevel batteryLevel) {
        BatteryLevelApi batteryLevelApi;
        // Only CRITICALLY_LOW and LOW reach the listener. Any other BatteryLevel value returns
        // without a callback.
        switch (batteryLevel) {
            case CRITICALLY_LOW:
                batteryLevelApi = BatteryLevelApi.CRITICALLY_LOW;
                break;
            case LOW:
                batteryLevelApi = BatteryLevelApi.LOW;
                break;
            default:
                return;
        }
        controller.onBatteryLow(batteryLevelApi);
    }

    @Override
    public void onReturnEnableInputAmountResult(boolean success) {
        controller.onReturnEnableInputAmountResult(success);
    }

    @Override
    public void onReturnPrintResult(PrinterStatus printerStatus) {
        PrinterStatusApi printerStatusApi;
        // Five printer statuses map by name. Any other PrinterStatus value ends the callback
        // silently.
        switch (printerStatus) {
            case NO_PAPER_OR_COVER_OPENED:
                printerStatusApi = PrinterStatusApi.NO_PAPER_OR_COVER_OPENED;
                break;
            case OVERHEAT:
                printerStatusApi = PrinterStatusApi.OVERHEAT;
                break;
            case SUCCESS:
                printerStatusApi = PrinterStatusApi.SUCCESS;
                break;
            case WRONG_PRINTER_COMMAND:
                printerStatusApi = PrinterStatusApi.WRONG_PRINTER_COMMAND;
                break;
            case PRINTER_ERROR:
                printerStatusApi = PrinterStatusApi.PRINTER_ERROR;
                break;
            default:
                return;
        }
        controller.onReturnPrintResult(printerStatusApi);
    }

    @Override
    public void onRequestTerminalTime() {
        controller.onRequestTerminalTime();
    }

    @Override
    public void onRequestOnlineProcessByteArray(byte[] tlv) {
        // The TLV bytes are passed by reference, and the String variant onRequestOnlineProcess
        // reaches a separate listener method.
        controller.onRequestOnlineProcessByteArray(tlv);
    }

    @Override
    public void onReturnPanConfirmResult(boolean confirmed) {
        controller.onReturnPanConfirmResult(confirmed);
    }

    @Override
    public void onDeviceHere(boolean here) {
        controller.onDeviceHere(here);
    }

    @Override
    public void b0() {
        // Forwarded as onFinished, with no arguments.
        controller.onFinished();
    }

    @Override
    public void b1(Hashtable<String, String> data) {

    }

    @Override
    public void onRequestClearDisplay() {
        controller.onRequestClearDisplay();
    }

    @Override
    public void c0(boolean flag) {
        // Forwarded as onSetResult with the flag unchanged.
        controller.onSetResult(flag);
    }

    @Override
    public void onBTv2DeviceListRefresh(List<BluetoothDevice> devices) {
        // The device list is passed by reference.
        controller.onBTReturnScanResults(devices);
    }

    @Override
    public void onReturnEmvCardNumber(boolean success, String cardNumber) {
        controller.onReturnEmvCardNumber(success, cardNumber);
    }

    @Override
    public void onReturnReadTerminalSettingResult(Hashtable<String, Object> settings) {
        // Converted by HexUtils.toObjectMap. onReturnReadAIDResult uses the same helper.
        controller.onReturnReadTerminalSettingsResult(HexUtils.toObjectMap(settings));
    }

    @Override
    public void onWaitingForCard(EntryMode entryMode) {
        EntryModeApi entryModeApi;
        // Seven entry modes map one to one by name. Any other EntryMode value returns before
        // onWaitingForCard.
        switch (entryMode) {
            case INSERT:
                entryModeApi = EntryModeApi.INSERT;
                break;
            case SWIPE:
                entryModeApi = EntryModeApi.SWIPE;
                break;
            case SWIPE_OR_INSERT:
                entryModeApi = EntryModeApi.SWIPE_OR_INSERT;
                break;
            case TAP:
                entryModeApi = EntryModeApi.TAP;
                break;
            case SWIPE_OR_TAP:
                entryModeApi = EntryModeApi.SWIPE_OR_TAP;
                break;
            case INSERT_OR_TAP:
                entryModeApi = EntryModeApi.INSERT_OR_TAP;
                break;
            case SWIPE_OR_INSERT_OR_TAP:
                entryModeApi = EntryModeApi.SWIPE_OR_INSERT_OR_TAP;
                break;
            default:
                return;
        }
        controller.onWaitingForCard(entryModeApi);
    }

    @Override
    public void onReturnUpdateAIDResult(Hashtable<String, TerminalSettingStatus> statuses) {
        // Same map conversion as U and m0, without a success flag.
        controller.onReturnUpdateAIDResult(HexUtils.toTlvErrorMap(statuses));
    }

    @Override
    public void e0(String result) {
        // Forwarded as onNameSet.
        controller.onNameSet(result);
    }

    @Override
    public void onReturnVasResult(VasResult result, Hashtable<String, Object> data) {
        // The VAS result goes through HexUtils.toVasResult, and the data hashtable is passed by
        // reference.
        controller.onReturnVasResult(HexUtils.toVasResult(result), data);
    }

    @Override
    public void onRequestFinalConfirm() {
        controller.onRequestFinalConfirm();
    }

    @Override
    public void onReversalDataDetected() {
    }

    @Override
    public void f1(String notSupportedFeature) {
    }

    @Override
    public void onPowerDown() {
        controller.onPowerDown();
    }

    @Override
    public void onReturnViposBatchExchangeApduResult(Hashtable<Integer, String> results) {
        controller.onReturnViposBatchExchangeApduResult(results);
    }

    @Override
    public void onRequestDisplayText(DisplayMessage displayMessage) {
        DisplayMessageApi displayMessageApi;
        // Most messages keep their names, but two are renamed. INSERT_OR_TAP_CARD becomes
        // PRESENT_CARD and TAP_CARD_AGAIN becomes PRESENT_CARD_AGAIN. An unlisted DisplayMessage
        // returns without calling onRequestDisplayText.
        switch (displayMessage) {
            case APPROVED:
                displayMessageApi = DisplayMessageApi.APPROVED;
                break;
            case CALL_YOUR_BANK:
                displayMessageApi = DisplayMessageApi.CALL_YOUR_BANK;
                break;
            case DECLINED:
                displayMessageApi = DisplayMessageApi.DECLINED;
                break;
            case ENTER_PIN:
                displayMessageApi = DisplayMessageApi.ENTER_PIN;
                break;
            case INCORRECT_PIN:
                displayMessageApi = DisplayMessageApi.INCORRECT_PIN;
                break;
            case INSERT_CARD:
                displayMessageApi = DisplayMessageApi.INSERT_CARD;
                break;
            case LAST_PIN_TRY:
                displayMessageApi = DisplayMessageApi.LAST_PIN_TRY;
                break;
            case NOT_ACCEPTED:
                displayMessageApi = DisplayMessageApi.NOT_ACCEPTED;
                break;
            case PIN_OK:
                displayMessageApi = DisplayMessageApi.PIN_OK;
                break;
            case PLEASE_WAIT:
                displayMessageApi = DisplayMessageApi.PLEASE_WAIT;
                break;
            case PROCESSING:
                displayMessageApi = DisplayMessageApi.PROCESSING;
                break;
            case REFER_TO_YOUR_PAYMENT_DEVICE:
                displayMessageApi = DisplayMessageApi.REFER_TO_YOUR_PAYMENT_DEVICE;
                break;
            case REMOVE_CARD:
                displayMessageApi = DisplayMessageApi.REMOVE_CARD;
                break;
            case TRANSACTION_TERMINATED:
                displayMessageApi = DisplayMessageApi.TRANSACTION_TERMINATED;
                break;
            case TRY_AGAIN:
                displayMessageApi = DisplayMessageApi.TRY_AGAIN;
                break;
            case USE_MAG_STRIPE:
                displayMessageApi = DisplayMessageApi.USE_MAG_STRIPE;
                break;
            // Renamed to PRESENT_CARD.
            case INSERT_OR_TAP_CARD:
                displayMessageApi = DisplayMessageApi.PRESENT_CARD;
                break;
            case SELECT_ACCOUNT:
                displayMessageApi = DisplayMessageApi.SELECT_ACCOUNT;
                break;
            case APPROVED_PLEASE_SIGN:
                displayMessageApi = DisplayMessageApi.APPROVED_PLEASE_SIGN;
                break;
            // Renamed to PRESENT_CARD_AGAIN.
            case TAP_CARD_AGAIN:
                displayMessageApi = DisplayMessageApi.PRESENT_CARD_AGAIN;
                break;
            case AUTHORISING:
                displayMessageApi = DisplayMessageApi.AUTHORISING;
                break;
            case INSERT_SWIPE_OR_TRY_ANOTHER_CARD:
                displayMessageApi = DisplayMessageApi.INSERT_SWIPE_OR_TRY_ANOTHER_CARD;
                break;
            case INSERT_OR_SWIPE_CARD:
                displayMessageApi = DisplayMessageApi.INSERT_OR_SWIPE_CARD;
                break;
            case MULTIPLE_CARDS_DETECTED:
                displayMessageApi = DisplayMessageApi.MULTIPLE_CARDS_DETECTED;
                break;
            case TIMEOUT:
                displayMessageApi = DisplayMessageApi.TIMEOUT;
                break;
            case APPLICATION_EXPIRED:
                displayMessageApi = DisplayMessageApi.APPLICATION_EXPIRED;
                break;
            case FINAL_CONFIRM:
                displayMessageApi = DisplayMessageApi.FINAL_CONFIRM;
                break;
            case SHOW_THANK_YOU:
                displayMessageApi = DisplayMessageApi.SHOW_THANK_YOU;
                break;
            case PIN_TRY_LIMIT_EXCEEDED:
                displayMessageApi = DisplayMessageApi.PIN_TRY_LIMIT_EXCEEDED;
                break;
            case NOT_ICC_CARD:
                displayMessageApi = DisplayMessageApi.NOT_ICC_CARD;
                break;
            case CARD_INSERTED:
                displayMessageApi = DisplayMessageApi.CARD_INSERTED;
                break;
            case CARD_REMOVED:
                displayMessageApi = DisplayMessageApi.CARD_REMOVED;
                break;
            case NO_EMV_APPS:
                displayMessageApi = DisplayMessageApi.NO_EMV_APPS;
                break;
            case CTL_NO_EMV_APPS:
                displayMessageApi = DisplayMessageApi.CTL_NO_EMV_APPS;
                break;
            case CTL_APP_NOT_SUPPORTED:
                displayMessageApi = DisplayMessageApi.CTL_APP_NOT_SUPPORTED;
                break;
            case CTL_TRANSACTION_LIMIT_EXCEEDED:
                displayMessageApi = DisplayMessageApi.CTL_TRANSACTION_LIMIT_EXCEEDED;
                break;
            default:
                return;
        }
        controller.onRequestDisplayText(displayMessageApi);
    }

    @Override
    public void onReturnUpdateCAPKResult(boolean success) {
        controller.onReturnUpdateCAPKResult(success);
    }

    @Override
    public void onReturnEmvLoadLog(String[] entries) {
        controller.onReturnEmvLoadLog(entries);
    }

    @Override
    public void onSessionError(SessionError error, String message) {
        // Converted by HexUtils.toSessionError. The message is unchanged.
        controller.onSessionError(HexUtils.toSessionError(error), message);
    }

    @Override
    public void onUsbConnected() {
        controller.onUsbConnected();
    }

    /**
     * A null result still reaches onReturnApduResult, as an empty map. When a result is present, "apdu" is
     * always put into the map, using "" if it is missing. "apduLength" is put in only when it
     * parses as an int.
     */
    @Override
    public void onReturnApduResult(boolean success, Hashtable<String, String> apduResult) {
        if (apduResult == null) {
            controller.onReturnApduResult(success, new Hashtable<String, Object>());
        } else {
            String apdu = apduResult.get("apdu");
            if (apdu == null) {
                apdu = "";
            }
            // Starts as the string length. It is overwritten only when "apduLength" parses.
            int apduLength = apdu.length();

            boolean isNumber = true;
            // For apdu "9000" with apduLength "4", the result map is {apdu=9000, apduLength=4}.
            // With apduLength "abc" or a missing key, parseInt throws NumberFormatException,
            // isNumber becomes false, and the map holds only apdu.
            try {
                apduLength = Integer.parseInt(apduResult.get("apduLength"));
            } catch (Exception e) {
                apduLength = apdu.length();
                isNumber = false;
            }

            // A Hashtable rejects null values. The "" substitution above is what keeps the put of
            // "apdu" from throwing when the key is absent.
            Hashtable<String, Object> result = new Hashtable<String, Object>();
            result.put("apdu", apdu);
            if (isNumber) {
                // The int is autoboxed to Integer, so the listener reads an Integer, not a String,
                // under "apduLength".
                result.put("apduLength", apduLength);
            }

            controller.onReturnApduResult(success, result);
        }
    }

    @Override
    public void i1(boolean flag) {

    }

    @Override
    public void onRequestOnlineProcess(String tlv) {
        controller.onRequestOnlineProcess(tlv);
    }

    @Override
    public void onReturnViposExchangeApduResult(String apdu) {
        controller.onReturnViposExchangeApduResult(apdu);
    }

    @Override
    public void onRequestPanConfirm() {
        controller.onRequestPanConfirm();
    }

    @Override
    public void onReturnNfcDataExchangeResult(boolean success, Hashtable<String, String> data) {
        controller.onReturnNfcDataExchangeResult(success, data);
    }

    @Override
    public void k0(boolean success, String text) {
        // Forwarded as onReplyText, keeping flag and text in order.
        controller.onReplyText(success, text);
    }

    @Override
    public void onReturnPinEntryResult(PinEntryResult pinResult, Hashtable<String, String> info) {
        PinResultApi result;
        // A KEY_ERROR PIN result follows the same route as the card-event KEY_ERROR:
        // onError(INPUT_INVALID, "") is called and onReturnPinEntryResult is skipped. Any unlisted
        // value is dropped.
        switch (pinResult) {
            case BYPASS:
                result = PinResultApi.BYPASS;
                break;
            case CANCEL:
                result = PinResultApi.CANCEL;
                break;
            case ENTERED:
                result = PinResultApi.ENTERED;
                break;
            case INCORRECT_PIN:
                result = PinResultApi.INCORRECT_PIN;
                break;
            case KEY_ERROR:
                // The return is required here, because falling through to the shared call would
                // use an unassigned result.
                controller.onError(ErrorCodeApi.INPUT_INVALID, "");
                return;
            case TIMEOUT:
                result = PinResultApi.TIMEOUT;
                break;
            case WRONG_PIN_LENGTH:
                result = PinResultApi.WRONG_PIN_LENGTH;
                break;
            default:
                return;
        }
        controller.onReturnPinEntryResult(result, info);
    }

    @Override
    public void onReturnDeviceInfo(Hashtable<String, String> deviceInfo) {
        controller.onReturnDeviceInfo(deviceInfo);
    }

    @Override
    public void onReturnSetPinPadButtonsResult(boolean success) {
        controller.onReturnSetPinPadButtonsResult(success);
    }

    @Override
    public void onReturnDeviceInfoFlow1(Hashtable<String, String> deviceInfo) {
        controller.onReturnDeviceInfoFlow1(deviceInfo);
    }

    @Override
    public void onRequestSetAmount() {
        controller.onRequestSetAmount();
    }

    @Override
    public void m0(boolean success, Hashtable<String, TerminalSettingStatus> statuses) {
        // Forwarded as onKeysResult with the map converted by HexUtils.toTlvErrorMap.
        controller.onKeysResult(success, HexUtils.toTlvErrorMap(statuses));
    }

    @Override
    public void onRequestSelectApplication(List<String> applications, boolean result) {
        // The cast requires the library to pass an ArrayList or a subclass. Any other List
        // implementation throws ClassCastException here. The boolean parameter is not forwarded.
        controller.onRequestSelectApplication((ArrayList<String>) applications);
    }

    @Override
    public void onReturnReadAIDResult(Hashtable<String, Object> data) {
        controller.onReturnReadAIDResult(HexUtils.toObjectMap(data));
    }

    @Override
    public void onReturnReversalDataByteArray(byte[] reversalData) {
        controller.onReturnReversalDataByteArray(reversalData);
    }

    @Override
    public void onReturnPhoneNumber(PhoneEntryResult phoneEntryResult, String msg) {
        PinEntryStatusApi pinEntryStatusApi;
        // Phone entry results map onto PinEntryStatusApi by name. Only these five constants
        // produce a callback.
        switch (phoneEntryResult) {
            case ENTERED:
                pinEntryStatusApi = PinEntryStatusApi.ENTERED;
                break;
            case TIMEOUT:
                pinEntryStatusApi = PinEntryStatusApi.TIMEOUT;
                break;
            case CANCEL:
                pinEntryStatusApi = PinEntryStatusApi.CANCEL;
                break;
            case WRONG_LENGTH:
                pinEntryStatusApi = PinEntryStatusApi.WRONG_LENGTH;
                break;
            case BYPASS:
                pinEntryStatusApi = PinEntryStatusApi.BYPASS;
                break;
            default:
                return;
        }
        controller.onReturnPhoneNumber(pinEntryStatusApi, msg);
    }

    @Override
    public void onReturnCAPKLocation(String location) {
        controller.onReturnCAPKLocation(location);
    }

    @Override
    public void onRequestPinEntry(KeypadType keypadType) {
        KeypadTypeApi keypadTypeApi;
        // Three keypad types are mapped. Any other KeypadType value returns without requesting PIN
        // entry.
        switch (keypadType) {
            case KEYPAD:
                keypadTypeApi = KeypadTypeApi.KEYPAD;
                break;
            case PHONE:
                keypadTypeApi = KeypadTypeApi.PHONE;
                break;
            case SMARTPOS:
                keypadTypeApi = KeypadTypeApi.SMARTPOS;
                break;
            default:
                return;
        }
        controller.onRequestPinEntry(keypadTypeApi);
    }

    /**
     * As in onBTv4Connected, for a classic Bluetooth connection.
     */
    @Override
    public void onBTv2Connected(BluetoothDevice device) {
        controller.onBTConnected(device);
    }

    @Override
    public void onReturnEncryptPinResult(boolean success, Hashtable<String, String> data) {
        // The listener method is named onReturnEncryptionPinResult, not onReturnEncryptPinResult.
        controller.onReturnEncryptionPinResult(success, data);
    }

    @Override
    public void onNoDeviceDetected() {

    }

    @Override
    public void p1(j4 status) {
        // Converted by HexUtils.toStatus and forwarded as onStatusMap.
        controller.onStatusMap(HexUtils.toStatus(status));
    }

    @Override
    public void onReturnReversalData(String reversalData) {
        controller.onReturnReversalData(reversalData);
    }

    @Override
    public void onPrintDataCancelled() {
        controller.onPrintDataCancelled();
    }

    @Override
    public void q1(int value) {
        // Forwarded as onIntValue.
        controller.onIntValue(value);
    }

    @Override
    public void onEnterStandbyMode() {
        controller.onEnterStandbyMode();
    }

    @Override
    public void onReturnInjectSessionKeyResult(boolean success, Hashtable<String, String> data) {
        controller.onReturnInjectSessionKeyResult(success, data);
    }

    @Override
    public void onProductionTestResult(f5 component, g5 componentLevel, String message) {
    }

    @Override
    public void onReturnInjectMasterKeyResult(boolean success, Hashtable<String, String> data) {
        controller.onReturnInjectMasterKeyResult(success, data);
    }

    @Override
    public void s0(boolean success, Hashtable<String, Object> data) {
        // Forwarded as onMapObj, with the hashtable passed by reference.
        controller.onMapObj(success, data);
    }

    @Override
    public void s1(z3 slotType, int value) {
        // Only the slot argument is converted, by HexUtils.toSlotType. The int is forwarded
        // unchanged as onNumberCode.
        controller.onNumberCode(HexUtils.toSlotType(slotType), value);
    }

    @Override
    public void onReturnPowerOffIccResult(boolean success) {
        controller.onReturnPowerOffIccResult(success);
    }

    @Override
    public void onRequestVerifyID(String id) {
        controller.onRequestVerifyID(id);
    }

    @Override
    public void onReturnTransactionResult(TransactionResult transactionResult) {
        TransactionResultApi txResult;
        // Every other listed TransactionResult keeps its name in TransactionResultApi.
        switch (transactionResult) {
            case APPLICATION_BLOCKED:
                txResult = TransactionResultApi.APPLICATION_BLOCKED;
                break;
            case APPROVED:
                txResult = TransactionResultApi.APPROVED;
                break;
            case CANCELED_OR_TIMEOUT:
                txResult = TransactionResultApi.CANCELED_OR_TIMEOUT;
                break;
            case CAPK_FAIL:
                txResult = TransactionResultApi.CAPK_FAIL;
                break;
            case CARD_BLOCKED:
                txResult = TransactionResultApi.CARD_BLOCKED;
                break;
            case CARD_NOT_SUPPORTED:
                txResult = TransactionResultApi.CARD_NOT_SUPPORTED;
                break;
            case CONDITION_NOT_SATISFIED:
                txResult = TransactionResultApi.CONDITION_NOT_SATISFIED;
                break;
            case DECLINED:
                txResult = TransactionResultApi.DECLINED;
                break;
            case DEVICE_ERROR:
                txResult = TransactionResultApi.DEVICE_ERROR;
                break;
            case ICC_CARD_REMOVED:
                txResult = TransactionResultApi.ICC_CARD_REMOVED;
                break;
            case INVALID_ICC_DATA:
                txResult = TransactionResultApi.INVALID_ICC_DATA;
                break;
            case MISSING_MANDATORY_DATA:
                txResult = TransactionResultApi.MISSING_MANDATORY_DATA;
                break;
            // NOT_ACCEPTED, like any unlisted value, ends the callback without calling onReturnTransactionResult.
            case NOT_ACCEPTED:
                // no result is reported for this case
                return;
            case NOT_ICC:
                txResult = TransactionResultApi.NOT_ICC;
                break;
            case NO_EMV_APPS:
                txResult = TransactionResultApi.NO_EMV_APPS;
                break;
            case TERMINATED:
                txResult = TransactionResultApi.TERMINATED;
                break;
            case CANCELED:
                txResult = TransactionResultApi.CANCELED;
                break;
            case TIMEOUT:
                txResult = TransactionResultApi.TIMEOUT;
                break;
            default:
                return;
        }
        // The library callback carries no data map, so the listener always receives a fresh, empty
        // hashtable as the second argument.
        controller.onReturnTransactionResult(txResult, new Hashtable<String, String>());
    }

    @Override
    public void onReturnEmvReportList(Hashtable<String, String> reportList) {
        controller.onReturnEmvReportList(reportList);
    }

    @Override
    public void u0() {
        // Forwarded as onCleared.
        controller.onCleared();
    }

    @Override
    public void onBatchDataDetected() {
    }

    @Override
    public void v0() {
        // Forwarded as onLastAction.
        controller.onLastAction();
    }

    /**
     * The connection-ended path clears the shared static state first, then calls onMode(NONE),
     * onConnectionReset and finally onUsbDisconnected, in that order. A listener therefore sees a cleared
     * state in all three calls.
     */
    @Override
    public void onUsbDisconnected() {
        CardReaderListener.started = false;
        CardReaderListener.activeDevice = null;
        controller.onMode(ConnectionModeApi.NONE);
        controller.onConnectionReset();
        controller.onUsbDisconnected();
    }

    @Override
    public void w0(boolean flag) {
        // Forwarded as onCompleted with the flag unchanged.
        controller.onCompleted(flag);
    }

    @Override
    public void onReturnEmvReport(String report) {
        controller.onReturnEmvReport(report);
    }

    @Override
    public void onOnlineProcessDataDetected() {
    }

    @Override
    public void onReturnCAPKList(List<com.stripe.bbpos.bbdevice001.CapkRecord> capkList) {
        // Each library record is converted in list order, so the listener receives the records in
        // the same order as the library list. An empty list still calls onReturnCAPKList with an empty
        // list.
        List<AppRecord> appRecords = new ArrayList<>();
        // A null list throws NullPointerException at size() before the listener is called.
        for (int i = 0; i < capkList.size(); i++) {
            appRecords.add(HexUtils.toAppRecord(capkList.get(i)));
        }
        controller.onReturnCAPKList(appRecords);
    }

    @Override
    public void onReturnDisableInjectMasterKey(boolean success) {
        controller.onReturnDisableInjectMasterKey(success);
    }

    @Override
    public void onReturnKeyExchangeResult(boolean success, Hashtable<String, String> data) {
        controller.onReturnKeyExchangeResult(success, data);
    }

    @Override
    public void z0(boolean success, Hashtable<String, Object> data) {
        // Forwarded as onObjectResult, with the success flag and hashtable unchanged.
        controller.onObjectResult(success, data);
    }
}
