/*
 * Implements the card reader library's ReaderListener and relays the events the app uses to an
 * EmvSwipeController, so the controller never handles the library's own types. A callback does one
 * of three things: it passes its arguments straight through, it converts them first (through
 * DataConverter or a switch onto EmvSwipeController2 enums), or it only calls the no-op log. Every
 * enum switch returns early on a value it does not list, so an unmapped library value produces no
 * controller call. State is shared in two places. One is the devicePresent field, set on plug-in
 * or USB connect and cleared on unplug. The other is the static useLinkedDevice and
 * firmwareVersion fields of EmvSwipeController, cleared on USB loss and on some errors before the
 * controller is told.
 */
package app.emv;

import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Each override calls the controller directly, with no queuing or thread switch. Controller
 * handlers therefore run inside the library's callback and finish before it returns.
 */
final class DeviceEventForwarder implements com.stripe.bbpos.bbdevice001.core.ReaderListener {

	/**
	 * Target of every forwarded call; set once by the constructor and not reassigned here.
	 * Forwarding methods dereference it without a check, so it must be non-null before the library
	 * delivers its first forwarded event.
	 */
	EmvSwipeController controller;

	/**
	 * Set when the device is plugged in or connects over USB, cleared when it is unplugged.
	 */
	boolean devicePresent = false;

	/**
	 * Stores the controller without validating it. A null controller only shows up as a
	 * NullPointerException in the first callback that forwards.
	 */
	DeviceEventForwarder(
			EmvSwipeController controller
	) {
		this.controller = controller;
	}

	// No-op.
	private void log(String message) {
	}

	/**
	 * Relayed without a log call, as are the reset, power-button and standby events.
	 */
	@Override
	public void onRequestStartEmv() {
		controller.onRequestStartEmv();
	}

	/**
	 * Serial link events, like the Bluetooth ones, are only logged; no controller method or field
	 * changes on them.
	 */
	@Override
	public void onSerialConnected() {
		log("[onSerialConnected]");
	}

	@Override
	public void onReturnEmvCardDataResult(boolean success, String cardData) {
		log("[onReturnEmvCardDataResult]");
		controller.onReturnEmvCardDataResult(success, cardData);
	}

	/**
	 * Short-named callbacks such as this one have empty bodies: their arguments are discarded and
	 * the controller is not notified.
	 */
	@Override
	public void B0(String text) {

	}

	@Override
	public void onDeviceReset() {
		controller.onDeviceReset();
	}

	@Override
	public void C0(String text, String detail) {

	}

	@Override
	public void onReturnIntegrityCheckResult(boolean passed) {
		log("[onReturnIntegrityCheckResult]");
		controller.onReturnIntegrityCheckResult(passed);
	}

	@Override
	public void D0(com.stripe.bbpos.bbdevice001.core.n4 status) {

	}

	@Override
	public void onSessionInitialized() {
		log("[onSessionInitialized]");
		controller.onSessionInitialized();
	}

	/**
	 * All three production-test callbacks (start, cancel, result) are logged and dropped.
	 */
	@Override
	public void onProductionTest(com.stripe.bbpos.bbdevice001.core.f5 test, String message) {
		log("[onProductionTest]");
	}

	@Override
	public void onReturnCancelCheckCardResult(boolean success) {
		log("[onReturnCancelCheckCardResult]");
		controller.onReturnCancelCheckCardResult(success);
	}

	/**
	 * Converts the single status with DataConverter and calls the controller's WithValue method
	 * with the message. The Hashtable overload of this callback goes to a different controller
	 * method.
	 */
	@Override
	public void onReturnReadTerminalSettingResult(com.stripe.bbpos.bbdevice001.core.TerminalSettingStatus result, String message) {
		log("[onReturnReadTerminalSettingResult]");
		controller.onReturnReadTerminalSettingResultWithValue(
				DataConverter.toTerminalSettingStatus(result), message);
	}

	@Override
	public void onPowerButtonPressed() {
		controller.onPowerButtonPressed();
	}

	/**
	 * Logged only: the card number and detect result are discarded. The controller learns of card
	 * reads only through the Hashtable form of onReturnCheckCardResult.
	 */
	@Override
	public void onReturnMagStripeCardNumber(com.stripe.bbpos.bbdevice001.core.CardDetectResult result, String cardNumber) {
		log("[onReturnMagStripeCardNumber]");
	}

	/**
	 * The only place devicePresent is cleared. onUsbDisconnected leaves it as it is, and the
	 * controller is not told of the unplug.
	 */
	@Override
	public void onDeviceUnplugged() {
		log("[onDeviceUnplugged]");
		this.devicePresent = false;
	}

	/**
	 * The byte-array form of the check-card result is ignored; only the Hashtable form reaches the
	 * controller.
	 */
	@Override
	public void onReturnCheckCardResultByteArray(com.stripe.bbpos.bbdevice001.core.CardDetectResult result, byte[] data) {
		log("[onReturnCheckCardResultByteArray]");
	}

	/**
	 * The string form of batch data is forwarded; the byte-array form is only logged.
	 */
	@Override
	public void onReturnBatchData(String event) {
		log("[onReturnBatchData]");
		controller.onReturnBatchData(event);
	}

	@Override
	public void I0(String text, boolean flag) {

	}

	@Override
	public void onReturnEncryptDataResult(boolean success, Hashtable<String, String> data) {
		log("[onReturnEncryptDataResult]");
		controller.onReturnEncryptDataResult(success, data);
	}

	/**
	 * The card status is converted through DataConverter, while the value table is handed over as
	 * received.
	 */
	@Override
	public void onReturnNfcDetectCardResult(com.stripe.bbpos.bbdevice001.core.ContactlessCardStatus result, Hashtable<String, Object> value) {
		log("[onReturnNfcDetectCardResult]");
		controller.onReturnNfcDetectCardResult(
				DataConverter.toNfcDetectCardResult(result), value);
	}

	@Override
	public void onReturnBatchDataByteArray(byte[] data) {
		log("[onReturnBatchDataByteArray]");
	}

	@Override
	public void onBTv4Connected(BluetoothDevice bluetoothDevice) {
		log("[onBTv4Connected]");
	}

	/**
	 * Printer callbacks (data end, cancel, print request, print result, reprint wait) are all
	 * log-only.
	 */
	@Override
	public void onPrintDataEnd() {
		log("[onPrintDataEnd]");
	}

	/**
	 * Translates the library's detect result into the EmvSwipeController2 constant of the same
	 * name, with one exception, and forwards decodeData unchanged alongside it.
	 */
	@Override
	public void onReturnCheckCardResult(com.stripe.bbpos.bbdevice001.core.CardDetectResult result, Hashtable<String, String> decodeData) {
		log("[onReturnCheckCardResult]");
		EmvSwipeController2.CardDetectResult detectResult;
		switch (result) {
		case BAD_SWIPE:
			detectResult = EmvSwipeController2.CardDetectResult.BAD_SWIPE;
			break;
		case INSERTED_CARD:
			detectResult = EmvSwipeController2.CardDetectResult.INSERTED_CARD;
			break;
		case MAG_HEAD_FAIL:
			detectResult = EmvSwipeController2.CardDetectResult.MAG_HEAD_FAIL;
			break;
		case MCR:
			detectResult = EmvSwipeController2.CardDetectResult.MCR;
			break;
		case NOT_ICC:
			detectResult = EmvSwipeController2.CardDetectResult.NOT_ICC;
			break;
		// The one renamed constant. For example, a library NO_CARD ends as
		// onReturnCheckCardResultWithData(NONE, decodeData).
		case NO_CARD:
			detectResult = EmvSwipeController2.CardDetectResult.NONE;
			break;
		case TAP_CARD_DETECTED:
			detectResult = EmvSwipeController2.CardDetectResult.TAP_CARD_DETECTED;
			break;
		case MANUAL_PAN_ENTRY:
			detectResult = EmvSwipeController2.CardDetectResult.MANUAL_PAN_ENTRY;
			break;
		case CARD_NOT_SUPPORTED:
			detectResult = EmvSwipeController2.CardDetectResult.CARD_NOT_SUPPORTED;
			break;
		// A library value not listed above returns here, so the controller gets no check-card
		// callback for it.
		default:
			return;
		}
		controller.onReturnCheckCardResultWithData(detectResult, decodeData);
	}

	@Override
	public void onRequestPrintData(int value, boolean flag) {
		log("[onRequestPrintData]");
	}

	@Override
	public void onRequestDisplayAsterisk(int length) {
		log("[onRequestDisplayAsterix]");
	}

	@Override
	public void onBTv4Disconnected() {
		log("[onBTv4Disconnected]");
	}

	/**
	 * The single record is converted with the same DataConverter.toCapkInfo that onReturnCAPKList
	 * applies to each list element.
	 */
	@Override
	public void onReturnCAPKDetail(com.stripe.bbpos.bbdevice001.CapkRecord capkDetail) {
		log("[onReturnCAPKDetail]");
		controller.onReturnCAPKDetail(DataConverter.toCapkInfo(capkDetail));
	}

	@Override
	public void onReturnKsn(Hashtable<String, String> ksn) {
		log("[onReturnKsn]");
		controller.onReturnKsn(ksn);
	}

	/**
	 * Reads three keys from data with no checks. A null table throws NullPointerException. A
	 * missing or non-numeric atrLength makes Integer.parseInt throw NumberFormatException. Either
	 * way the exception is raised before the controller is called. For example, atrLength "20"
	 * becomes the int 20. Unlike onReturnApduResult, there is no fallback value.
	 */
	@Override
	public void onReturnPowerOnIccResult(boolean success, Hashtable<String, String> data) {
		log("[onReturnPowerOnIccResult]");
		String atr = data.get("atr");
		int atrLength = Integer.parseInt(data.get("atrLength"));
		String ksn = data.get("ksn");
		// The argument order differs from the read order: success, ksn, atr, then the parsed
		// length.
		controller.onReturnPowerOnIccResult(success, ksn, atr, atrLength);
	}

	/**
	 * Sets devicePresent. onUsbConnected sets it too, and of the two only onUsbConnected also
	 * notifies the controller.
	 */
	@Override
	public void onDevicePlugged() {
		log("[onDevicePlugged]");
		this.devicePresent = true;
	}

	@Override
	public void onReturnUpdateTerminalSettingResult(com.stripe.bbpos.bbdevice001.core.TerminalSettingStatus status) {
		log("[onReturnUpdateTerminalSettingResult]");
		controller.onReturnUpdateTerminalSettingResult(DataConverter.toTerminalSettingStatus(status));
	}

	@Override
	public void onSerialDisconnected() {
		log("[onSerialDisconnected]");
	}

	@Override
	public void Q0(boolean enabled) {

	}

	/**
	 * Amount-entry results (disable input, enable input, amount confirm, returned amount) are
	 * logged only. Amount requests reach the controller through onRequestSetAmount instead.
	 */
	@Override
	public void onReturnDisableInputAmountResult(boolean success) {
		log("[onReturnDisableInputAmountResult]");
	}

	@Override
	public void R0(String text, String detail) {

	}

	@Override
	public void onReturnAmountConfirmResult(boolean confirmed) {
		log("[onReturnAmountConfirmResult]");
	}

	@Override
	public void S0(com.stripe.bbpos.bbdevice001.core.i4 status) {

	}

	@Override
	public void onReturnEmvCardBalance(boolean success, String balance) {
		log("[onReturnEmvCardBalance]");
		controller.onReturnEmvCardBalance(success, balance);
	}

	@Override
	public void onProductionTestCancel(com.stripe.bbpos.bbdevice001.core.f5 test, boolean cancelled) {
		log("[onProductionTestCancel]");
	}

	@Override
	public void U(boolean success, Hashtable<String, com.stripe.bbpos.bbdevice001.core.TerminalSettingStatus> statuses) {

	}

	@Override
	public void U0(com.stripe.bbpos.bbdevice001.core.v4 status) {

	}

	@Override
	public void onWaitingReprintOrPrintNext() {
		log("[onWaitingReprintOrPrintNext]");
	}

	/**
	 * Maps library error codes onto EmvSwipeController2.DeviceErrorCode and passes the message
	 * through unchanged. Most codes map to the constant of the same name.
	 */
	@Override
	public void onError(com.stripe.bbpos.bbdevice001.core.ErrorCode result, String message) {
		log("[onError]");
		switch (result) {
		// Two library codes share one controller code: both CMD_NOT_AVAILABLE and CMD_NOT_SUPPORT
		// reach onError as CMD_NOT_AVAILABLE.
		case CMD_NOT_AVAILABLE:
		case CMD_NOT_SUPPORT:
			controller.onError(
					EmvSwipeController2.DeviceErrorCode.CMD_NOT_AVAILABLE,
					message);
			break;
		case COMM_ERROR:
			controller.onError(
					EmvSwipeController2.DeviceErrorCode.COMM_ERROR,
					message);
			break;
		case COMM_LINK_UNINITIALIZED:
			controller.onError(
					EmvSwipeController2.DeviceErrorCode.COMM_LINK_UNINITIALIZED,
					message);
			break;
		case CRC_ERROR:
			controller.onError(
					EmvSwipeController2.DeviceErrorCode.CRC_ERROR,
					message);
			break;
		// Likewise WAITING_FOR_DEVICE is folded into DEVICE_BUSY, so the controller cannot tell
		// the two apart.
		case DEVICE_BUSY:
		case WAITING_FOR_DEVICE:
			controller.onError(
					EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY,
					message);
			break;
		case INPUT_INVALID:
			controller.onError(
					EmvSwipeController2.DeviceErrorCode.INPUT_INVALID,
					message);
			break;
		case CASHBACK_NOT_SUPPORTED:
			controller.onError(
					EmvSwipeController2.DeviceErrorCode.CASHBACK_NOT_SUPPORTED,
					message);
			break;
		case INVALID_FUNCTION_IN_CURRENT_MODE:
			controller.onError(
					EmvSwipeController2.DeviceErrorCode.INVALID_FUNCTION_IN_CURRENT_MODE,
					message);
			break;
		case TIMEOUT:
			controller.onError(
					EmvSwipeController2.DeviceErrorCode.TIMEOUT,
					message);
			break;
		case UNKNOWN:
			controller.onError(
					EmvSwipeController2.DeviceErrorCode.UNKNOWN,
					message);
			break;
		case VOLUME_WARNING_NOT_ACCEPTED:
			controller.onError(
					EmvSwipeController2.DeviceErrorCode.VOLUME_WARNING_NOT_ACCEPTED,
					message);
			break;
		// Clears the static useLinkedDevice flag and resets the connection before reporting, so the
		// controller's onError sees the disconnected state. firmwareVersion is kept and the device
		// is not released, unlike the USB cases below.
		case FAIL_TO_START_AUDIO:
			EmvSwipeController.useLinkedDevice = false;
			controller.resetMode();
			controller.onError(
					EmvSwipeController2.DeviceErrorCode.FAIL_TO_START_AUDIO,
					message);
			break;
		// The three USB errors run the same teardown as onUsbDisconnected, in the same order. They
		// clear useLinkedDevice, drop firmwareVersion, call resetMode and releaseLinkedDevice, and
		// only then call onError, so the error handler sees a released device.
		case USB_DEVICE_NOT_FOUND:
			EmvSwipeController.useLinkedDevice = false;
			EmvSwipeController.firmwareVersion = null;
			controller.resetMode();
			controller.releaseLinkedDevice();
			controller.onError(
					EmvSwipeController2.DeviceErrorCode.USB_DEVICE_NOT_FOUND,
					message);
			break;
		case USB_DEVICE_PERMISSION_DENIED:
			EmvSwipeController.useLinkedDevice = false;
			EmvSwipeController.firmwareVersion = null;
			controller.resetMode();
			controller.releaseLinkedDevice();
			controller.onError(
					EmvSwipeController2.DeviceErrorCode.USB_DEVICE_PERMISSION_DENIED,
					message);
			break;
		case USB_NOT_SUPPORTED:
			EmvSwipeController.useLinkedDevice = false;
			EmvSwipeController.firmwareVersion = null;
			controller.resetMode();
			controller.releaseLinkedDevice();
			controller.onError(
					EmvSwipeController2.DeviceErrorCode.USB_NOT_SUPPORTED,
					message);
			break;
		// From here the codes map one to one again, with no state change.
		case HARDWARE_NOT_SUPPORTED:
			controller.onError(
					EmvSwipeController2.DeviceErrorCode.HARDWARE_NOT_SUPPORTED,
					message);
			break;
		case TAMPER:
			controller.onError(
					EmvSwipeController2.DeviceErrorCode.TAMPER,
					message);
			break;
		case PCI_ERROR:
			controller.onError(
					EmvSwipeController2.DeviceErrorCode.PCI_ERROR,
					message);
			break;
		// An error code not listed falls out here silently: no controller call and no state
		// change.
		default:
			return;
		}
	}

	/**
	 * The String[] parameter named log does not hide the log method. Java keeps variable and
	 * method names apart, so log("...") still calls the method.
	 */
	@Override
	public void onReturnEmvTransactionLog(String[] log) {
		log("[onReturnEmvTransactionLog]");
		controller.onReturnEmvTransactionLog(log);
	}

	@Override
	public void onReturnEnableBluetoothResult(boolean success) {
		log("[onReturnEnableBluetoothResult]");
	}

	@Override
	public void onReturnAmount(Hashtable<String, String> data) {
		log("[onReturnAmount]");
	}

	@Override
	public void onBTv2Disconnected() {
		log("[onBTv2Disconnected]");
	}

	@Override
	public void Y(String text) {

	}

	/**
	 * Only CRITICALLY_LOW and LOW are forwarded; any other BatteryLevel reaches the default and is
	 * dropped.
	 */
	@Override
	public void onBatteryLow(com.stripe.bbpos.bbdevice001.core.BatteryLevel result) {
		log("[onBatteryLow]");
		switch (result) {
		case CRITICALLY_LOW:
			controller
					.onBatteryLow(EmvSwipeController2.BatteryLevel.CRITICALLY_LOW);
			break;
		case LOW:
			controller.onBatteryLow(EmvSwipeController2.BatteryLevel.LOW);
			break;
		default:
			return;
		}
	}

	@Override
	public void onReturnEnableInputAmountResult(boolean success) {
		log("[onReturnEnableInputAmountResult]");
	}

	@Override
	public void onReturnPrintResult(com.stripe.bbpos.bbdevice001.core.PrinterStatus result) {
		log("[onReturnPrintResult]");
	}

	@Override
	public void onRequestTerminalTime() {
		log("[onRequestTerminalTime]");
		controller.onRequestTerminalTime();
	}

	@Override
	public void onRequestOnlineProcessByteArray(byte[] data) {
		log("[onRequestOnlineProcessByteArray]");
	}

	/**
	 * PAN confirmation, both the request and its result, is logged only.
	 */
	@Override
	public void onReturnPanConfirmResult(boolean confirmed) {
		log("[onReturnPanConfirmResult]");
	}

	@Override
	public void onDeviceHere(boolean here) {
		log("[onDeviceHere]");
		controller.onDeviceHere(here);
	}

	@Override
	public void b0() {

	}

	@Override
	public void b1(Hashtable<String, String> data) {

	}

	@Override
	public void onRequestClearDisplay() {
		log("[onRequestClearDisplay]");
		controller.onRequestClearDisplay();
	}

	@Override
	public void c0(boolean flag) {

	}

	/**
	 * The refreshed Bluetooth device list is ignored.
	 */
	@Override
	public void onBTv2DeviceListRefresh(List<BluetoothDevice> devices) {
		log("[onBTv2DeviceListRefresh]");
	}

	@Override
	public void onReturnEmvCardNumber(boolean success, String cardNumber) {
		log("[onReturnEmvCardNumber]");
		controller.onReturnEmvCardNumber(success, cardNumber);
	}

	/**
	 * Hashtable overload: the settings go through DataConverter.toSettingValues and reach the
	 * controller's onReturnReadTerminalSettingResult rather than its WithValue variant.
	 */
	@Override
	public void onReturnReadTerminalSettingResult(Hashtable<String, Object> settings) {
		log("[onReturnReadTerminalSettingResult]");
		controller.onReturnReadTerminalSettingResult(DataConverter.toSettingValues(settings));
	}

	/**
	 * The entry mode is converted with DataConverter.toCardOperation before forwarding.
	 */
	@Override
	public void onWaitingForCard(com.stripe.bbpos.bbdevice001.core.EntryMode operation) {
		log("[onWaitingForCard]");
		controller.onWaitingForCard(DataConverter.toCardOperation(operation));
	}

	/**
	 * Converts the whole per-key status table with DataConverter.toTerminalSettingStatusTable;
	 * there is no log call here.
	 */
	@Override
	public void onReturnUpdateAIDResult(Hashtable<String, com.stripe.bbpos.bbdevice001.core.TerminalSettingStatus> statuses) {
		controller.onReturnUpdateAIDResult(DataConverter.toTerminalSettingStatusTable(statuses));
	}

	@Override
	public void e0(String result) {
	}

	/**
	 * The VAS status is converted while the result table is forwarded as received; there is no log
	 * call here.
	 */
	@Override
	public void onReturnVasResult(com.stripe.bbpos.bbdevice001.core.VasResult status, Hashtable<String, Object> result) {
		controller.onReturnVasResult(DataConverter.toVasResult(status), result);
	}

	@Override
	public void onRequestFinalConfirm() {
		log("[onRequestFinalConfirm]");
		controller.onRequestFinalConfirm();
	}

	@Override
	public void onReversalDataDetected() {
		log("[onReversalDataDetected]");
		controller.onReversalDataDetected();
	}

	@Override
	public void f1(String text) {

	}

	@Override
	public void onPowerDown() {
		log("[onPowerDown]");
		controller.onPowerDown();
	}

	@Override
	public void onReturnViposBatchExchangeApduResult(Hashtable<Integer, String> results) {
		log("[onReturnViposBatchExchangeApduResult]");
		controller.onReturnViposBatchExchangeApduResult(results);
	}

	/**
	 * Maps each listed DisplayMessage to the EmvSwipeController2 constant of the same name, then
	 * asks the controller to show it. For example, a library ENTER_PIN ends as
	 * onRequestDisplayText(DisplayMessage.ENTER_PIN).
	 */
	@Override
	public void onRequestDisplayText(com.stripe.bbpos.bbdevice001.core.DisplayMessage text) {
		log("[onRequestDisplayText]");
		EmvSwipeController2.DisplayMessage displayText;
		switch (text) {
		case AMOUNT:
			displayText = EmvSwipeController2.DisplayMessage.AMOUNT;
			break;
		case AMOUNT_OK_OR_NOT:
			displayText = EmvSwipeController2.DisplayMessage.AMOUNT_OK_OR_NOT;
			break;
		case APPROVED:
			displayText = EmvSwipeController2.DisplayMessage.APPROVED;
			break;
		case CALL_YOUR_BANK:
			displayText = EmvSwipeController2.DisplayMessage.CALL_YOUR_BANK;
			break;
		case CANCEL_OR_ENTER:
			displayText = EmvSwipeController2.DisplayMessage.CANCEL_OR_ENTER;
			break;
		case CAPK_LOADING_FAILED:
			displayText = EmvSwipeController2.DisplayMessage.CAPK_LOADING_FAILED;
			break;
		case CARD_ERROR:
			displayText = EmvSwipeController2.DisplayMessage.CARD_ERROR;
			break;
		case DECLINED:
			displayText = EmvSwipeController2.DisplayMessage.DECLINED;
			break;
		case ENTER_AMOUNT:
			displayText = EmvSwipeController2.DisplayMessage.ENTER_AMOUNT;
			break;
		case ENTER_PIN:
			displayText = EmvSwipeController2.DisplayMessage.ENTER_PIN;
			break;
		case INCORRECT_PIN:
			displayText = EmvSwipeController2.DisplayMessage.INCORRECT_PIN;
			break;
		case INSERT_CARD:
			displayText = EmvSwipeController2.DisplayMessage.INSERT_CARD;
			break;
		case LAST_PIN_TRY:
			displayText = EmvSwipeController2.DisplayMessage.LAST_PIN_TRY;
			break;
		case NOT_ACCEPTED:
			displayText = EmvSwipeController2.DisplayMessage.NOT_ACCEPTED;
			break;
		case ONLINE_REQUIRED:
			displayText = EmvSwipeController2.DisplayMessage.ONLINE_REQUIRED;
			break;
		case PIN_OK:
			displayText = EmvSwipeController2.DisplayMessage.PIN_OK;
			break;
		case PLEASE_WAIT:
			displayText = EmvSwipeController2.DisplayMessage.PLEASE_WAIT;
			break;
		case PRESENT_ONLY_ONE_CARD:
			displayText = EmvSwipeController2.DisplayMessage.PRESENT_ONLY_ONE_CARD;
			break;
		case PROCESSING:
			displayText = EmvSwipeController2.DisplayMessage.PROCESSING;
			break;
		case PROCESSING_ERROR:
			displayText = EmvSwipeController2.DisplayMessage.PROCESSING_ERROR;
			break;
		case REFER_TO_YOUR_PAYMENT_DEVICE:
			displayText = EmvSwipeController2.DisplayMessage.REFER_TO_YOUR_PAYMENT_DEVICE;
			break;
		case REMOVE_CARD:
			displayText = EmvSwipeController2.DisplayMessage.REMOVE_CARD;
			break;
		case TRANSACTION_TERMINATED:
			displayText = EmvSwipeController2.DisplayMessage.TRANSACTION_TERMINATED;
			break;
		case TRY_AGAIN:
			displayText = EmvSwipeController2.DisplayMessage.TRY_AGAIN;
			break;
		case TRY_ANOTHER_INTERFACE:
			displayText = EmvSwipeController2.DisplayMessage.TRY_ANOTHER_INTERFACE;
			break;
		case USE_CHIP_READER:
			displayText = EmvSwipeController2.DisplayMessage.USE_CHIP_READER;
			break;
		case USE_MAG_STRIPE:
			displayText = EmvSwipeController2.DisplayMessage.USE_MAG_STRIPE;
			break;
		case WELCOME:
			displayText = EmvSwipeController2.DisplayMessage.WELCOME;
			break;
		case INSERT_OR_TAP_CARD:
			displayText = EmvSwipeController2.DisplayMessage.INSERT_OR_TAP_CARD;
			break;
		case SELECT_ACCOUNT:
			displayText = EmvSwipeController2.DisplayMessage.SELECT_ACCOUNT;
			break;
		case APPROVED_PLEASE_SIGN:
			displayText = EmvSwipeController2.DisplayMessage.APPROVED_PLEASE_SIGN;
			break;
		case TAP_CARD_AGAIN:
			displayText = EmvSwipeController2.DisplayMessage.TAP_CARD_AGAIN;
			break;
		case AUTHORISING:
			displayText = EmvSwipeController2.DisplayMessage.AUTHORISING;
			break;
		case INSERT_SWIPE_OR_TRY_ANOTHER_CARD:
			displayText = EmvSwipeController2.DisplayMessage.INSERT_SWIPE_OR_TRY_ANOTHER_CARD;
			break;
		case INSERT_OR_SWIPE_CARD:
			displayText = EmvSwipeController2.DisplayMessage.INSERT_OR_SWIPE_CARD;
			break;
		case MULTIPLE_CARDS_DETECTED:
			displayText = EmvSwipeController2.DisplayMessage.MULTIPLE_CARDS_DETECTED;
			break;
		case TIMEOUT:
			displayText = EmvSwipeController2.DisplayMessage.TIMEOUT;
			break;
		case APPLICATION_EXPIRED:
			displayText = EmvSwipeController2.DisplayMessage.APPLICATION_EXPIRED;
			break;
		case FINAL_CONFIRM:
			displayText = EmvSwipeController2.DisplayMessage.FINAL_CONFIRM;
			break;
		case SHOW_THANK_YOU:
			displayText = EmvSwipeController2.DisplayMessage.SHOW_THANK_YOU;
			break;
		case PIN_TRY_LIMIT_EXCEEDED:
			displayText = EmvSwipeController2.DisplayMessage.PIN_TRY_LIMIT_EXCEEDED;
			break;
		case NOT_ICC_CARD:
			displayText = EmvSwipeController2.DisplayMessage.NOT_ICC_CARD;
			break;
		case CARD_INSERTED:
			displayText = EmvSwipeController2.DisplayMessage.CARD_INSERTED;
			break;
		case CARD_REMOVED:
			displayText = EmvSwipeController2.DisplayMessage.CARD_REMOVED;
			break;
		case NO_EMV_APPS:
			displayText = EmvSwipeController2.DisplayMessage.NO_EMV_APPS;
			break;
		case CTL_NO_EMV_APPS:
			displayText = EmvSwipeController2.DisplayMessage.CTL_NO_EMV_APPS;
			break;
		case CTL_APP_NOT_SUPPORTED:
			displayText = EmvSwipeController2.DisplayMessage.CTL_APP_NOT_SUPPORTED;
			break;
		case CTL_TRANSACTION_LIMIT_EXCEEDED:
			displayText = EmvSwipeController2.DisplayMessage.CTL_TRANSACTION_LIMIT_EXCEEDED;
			break;
		// A message not in the list returns before the controller call, so nothing is displayed
		// for it.
		default:
			return;
		}
		controller.onRequestDisplayText(displayText);
	}

	@Override
	public void onReturnUpdateCAPKResult(boolean success) {
		log("[onReturnUpdateCAPKResult]");
		controller.onReturnUpdateCAPKResult(success);
	}

	@Override
	public void onReturnEmvLoadLog(String[] entries) {
		log("[onReturnEmvLoadLog]");
		controller.onReturnEmvLoadLog(entries);
	}

	@Override
	public void onSessionError(com.stripe.bbpos.bbdevice001.core.SessionError result, String message) {
		log("[onSessionError]");
		controller.onSessionError(DataConverter.toSessionError(result), message);
	}

	/**
	 * Sets devicePresent before calling the controller, so the flag already reads true while the
	 * controller's onUsbConnected runs.
	 */
	@Override
	public void onUsbConnected() {
		log("[onUsbConnected]");
		this.devicePresent = true;
		controller.onUsbConnected();
	}

	/**
	 * Normalises the APDU reply so the controller always gets a non-null string. A null table
	 * gives "" with length 0, and a missing apdu key gives "".
	 */
	@Override
	public void onReturnApduResult(boolean success, Hashtable<String, String> data) {
		log("[onReturnApduResult]");
		String apdu;
		int apduLength;

		if (data == null) {
			controller.onReturnApduResult(success, "", 0);
		} else {
			apdu = data.get("apdu");
			if (apdu == null) {
				apdu = "";
			}
			int j = apdu.length();
			// Integer.parseInt also throws on null, so a missing or non-numeric apduLength falls
			// back to the string length. For example, apdu "9000" with no length key gives 4. A
			// present, parseable value is passed even if it differs from the string length.
			try {
				apduLength = Integer.parseInt(data.get("apduLength"));
			} catch (Exception e) {
				apduLength = apdu.length();
			}
			controller.onReturnApduResult(success, apdu, apduLength);
		}
	}

	@Override
	public void i1(boolean flag) {

	}

	@Override
	public void onRequestOnlineProcess(String tlv) {
		log("[onRequestOnlineProcess]");
		controller.onRequestOnlineProcess(tlv);
	}

	@Override
	public void onReturnViposExchangeApduResult(String apdu) {
		log("[onReturnViposExchangeApduResult]");
		controller.onReturnViposExchangeApduResult(apdu);
	}

	@Override
	public void onRequestPanConfirm() {
		log("[onRequestPanConfirm]");
	}

	@Override
	public void onReturnNfcDataExchangeResult(boolean success, Hashtable<String, String> data) {
		log("[onReturnNfcDataExchangeResult]");
		controller.onReturnNfcDataExchangeResult(success, data);
	}

	@Override
	public void k0(boolean success, String text) {

	}

	/**
	 * The PIN entry result and its table are discarded; PIN data reaches the controller through
	 * onReturnEncryptPinResult instead.
	 */
	@Override
	public void onReturnPinEntryResult(com.stripe.bbpos.bbdevice001.core.PinEntryResult result, Hashtable<String, String> data) {
		log("[onReturnPinEntryResult]");
	}

	@Override
	public void onReturnDeviceInfo(Hashtable<String, String> deviceInfo) {
		log("[onReturnDeviceInfo]");
		controller.onReturnDeviceInfo(deviceInfo);
	}

	@Override
	public void onReturnSetPinPadButtonsResult(boolean success) {
		log("[onReturnSetPinPadButtonsResult]");
	}

	/**
	 * This form of device info is logged only; onReturnDeviceInfo is the form that forwards the
	 * table.
	 */
	@Override
	public void onReturnDeviceInfoFlow1(Hashtable<String, String> deviceInfo) {
		log("[onReturnDeviceInfoFlow1]");
	}

	@Override
	public void onRequestSetAmount() {
		log("[onRequestSetAmount]");
		controller.onRequestSetAmount();
	}

	@Override
	public void m0(boolean success, Hashtable<String, com.stripe.bbpos.bbdevice001.core.TerminalSettingStatus> statuses) {

	}

	/**
	 * The boolean is dropped and the list is cast to ArrayList. The library must therefore supply
	 * an ArrayList, or a ClassCastException is thrown before the controller is reached.
	 */
	@Override
	public void onRequestSelectApplication(List<String> applications, boolean flag) {
		log("[onRequestSelectApplication]");
		controller.onRequestSelectApplication((ArrayList<String>) applications);
	}

	/**
	 * Uses the same setting-values conversion as onReturnReadTerminalSettingResult.
	 */
	@Override
	public void onReturnReadAIDResult(Hashtable<String, Object> data) {
		controller.onReturnReadAIDResult(DataConverter.toSettingValues(data));
	}

	/**
	 * The byte-array form of reversal data is logged only; the string form is forwarded.
	 */
	@Override
	public void onReturnReversalDataByteArray(byte[] data) {
		log("[onReturnReversalDataByteArray]");
	}

	/**
	 * The phone entry result and number are discarded.
	 */
	@Override
	public void onReturnPhoneNumber(com.stripe.bbpos.bbdevice001.core.PhoneEntryResult result, String phoneNumber) {
		log("[onReturnPhoneNumber]");
	}

	@Override
	public void onReturnCAPKLocation(String location) {
		log("[onReturnCAPKLocation]");
		controller.onReturnCAPKLocation(location);
	}

	/**
	 * The keypad type is discarded, because the controller's onRequestPinEntry takes no arguments.
	 */
	@Override
	public void onRequestPinEntry(com.stripe.bbpos.bbdevice001.core.KeypadType mode) {
		log("[onRequestPinEntry]");
		controller.onRequestPinEntry();
	}

	@Override
	public void onBTv2Connected(BluetoothDevice bluetoothDevice) {
		log("[onBTv2Connected]");
	}

	@Override
	public void onReturnEncryptPinResult(boolean success, Hashtable<String, String> data) {
		log("[onReturnEncryptPinResult]");
		controller.onReturnEncryptPinResult(success, data);
	}

	@Override
	public void onNoDeviceDetected() {
		log("[onNoDeviceDetected]");
		controller.onNoDeviceDetected();
	}

	@Override
	public void p1(com.stripe.bbpos.bbdevice001.core.j4 status) {

	}

	@Override
	public void onReturnReversalData(String reversalData) {
		log("[onReturnReversalData]");
		controller.onReturnReversalData(reversalData);
	}

	@Override
	public void onPrintDataCancelled() {
		log("[onPrintDataCancelled]");
	}

	@Override
	public void q1(int value) {

	}

	@Override
	public void onEnterStandbyMode() {
		controller.onEnterStandbyMode();
	}

	@Override
	public void onReturnInjectSessionKeyResult(boolean success, Hashtable<String, String> data) {
		log("[onReturnInjectSessionKeyResult]");
	}

	@Override
	public void onProductionTestResult(com.stripe.bbpos.bbdevice001.core.f5 test, com.stripe.bbpos.bbdevice001.core.g5 result, String message) {
		log("[onProductionTestResult]");
	}

	/**
	 * Forwarded without a log call, while the session-key injection result above is only logged.
	 */
	@Override
	public void onReturnInjectMasterKeyResult(boolean success, Hashtable<String, String> data) {
		controller.onReturnInjectMasterKeyResult(success, data);
	}

	@Override
	public void s0(boolean success, Hashtable<String, Object> data) {

	}

	@Override
	public void s1(com.stripe.bbpos.bbdevice001.core.z3 type, int value) {

	}

	@Override
	public void onReturnPowerOffIccResult(boolean success) {
		log("[onReturnPowerOffIccResult]");
		controller.onReturnPowerOffIccResult(success);
	}

	@Override
	public void onRequestVerifyID(String id) {
		log("[onRequestVerifyID]");
		controller.onRequestVerifyID(id);
	}

	/**
	 * Maps the library result to the EmvSwipeController2.TransactionResult of the same name. It
	 * sends a new empty Hashtable with it, so this path never carries transaction data. For
	 * example, APPROVED becomes onReturnTransactionResult(APPROVED, an empty table).
	 */
	@Override
	public void onReturnTransactionResult(com.stripe.bbpos.bbdevice001.core.TransactionResult result) {
		log("[onReturnTransactionResult]");
		EmvSwipeController2.TransactionResult transactionResult;
		switch (result) {
		case APPLICATION_BLOCKED:
			transactionResult = EmvSwipeController2.TransactionResult.APPLICATION_BLOCKED;
			break;
		case APPROVED:
			transactionResult = EmvSwipeController2.TransactionResult.APPROVED;
			break;
		case CANCELED_OR_TIMEOUT:
			transactionResult = EmvSwipeController2.TransactionResult.CANCELED_OR_TIMEOUT;
			break;
		case CAPK_FAIL:
			transactionResult = EmvSwipeController2.TransactionResult.CAPK_FAIL;
			break;
		case CARD_BLOCKED:
			transactionResult = EmvSwipeController2.TransactionResult.CARD_BLOCKED;
			break;
		case CARD_NOT_SUPPORTED:
			transactionResult = EmvSwipeController2.TransactionResult.CARD_NOT_SUPPORTED;
			break;
		case CONDITION_NOT_SATISFIED:
			transactionResult = EmvSwipeController2.TransactionResult.CONDITION_NOT_SATISFIED;
			break;
		case DECLINED:
			transactionResult = EmvSwipeController2.TransactionResult.DECLINED;
			break;
		case DEVICE_ERROR:
			transactionResult = EmvSwipeController2.TransactionResult.DEVICE_ERROR;
			break;
		case ICC_CARD_REMOVED:
			transactionResult = EmvSwipeController2.TransactionResult.ICC_CARD_REMOVED;
			break;
		case INVALID_ICC_DATA:
			transactionResult = EmvSwipeController2.TransactionResult.INVALID_ICC_DATA;
			break;
		case MISSING_MANDATORY_DATA:
			transactionResult = EmvSwipeController2.TransactionResult.MISSING_MANDATORY_DATA;
			break;
		case NOT_ACCEPTED:
			// Not forwarded to the controller.
			transactionResult = EmvSwipeController2.TransactionResult.DECLINED;
			return;
		case NOT_ICC:
			transactionResult = EmvSwipeController2.TransactionResult.NOT_ICC;
			break;
		case NO_EMV_APPS:
			transactionResult = EmvSwipeController2.TransactionResult.NO_EMV_APPS;
			break;
		case TERMINATED:
			transactionResult = EmvSwipeController2.TransactionResult.TERMINATED;
			break;
		case CANCELED:
			transactionResult = EmvSwipeController2.TransactionResult.CANCELED;
			break;
		case TIMEOUT:
			transactionResult = EmvSwipeController2.TransactionResult.TIMEOUT;
			break;
		// Unlisted results return here without notifying the controller.
		default:
			return;
		}
		controller.onReturnTransactionResult(transactionResult, new Hashtable<String, String>());
	}

	@Override
	public void onReturnEmvReportList(Hashtable<String, String> reportList) {
		log("[onReturnEmvReportList]");
		controller.onReturnEmvReportList(reportList);
	}

	@Override
	public void u0() {

	}

	@Override
	public void onBatchDataDetected() {
		log("[onBatchDataDetected]");
		controller.onBatchDataDetected();
	}

	@Override
	public void v0() {

	}

	/**
	 * Unlike onDeviceUnplugged, this leaves devicePresent unchanged.
	 */
	@Override
	public void onUsbDisconnected() {
		log("[onUsbDisconnected]");
		// These steps run in this order before onUsbDisconnected. The listener therefore sees
		// useLinkedDevice false, no firmware version, and the device already released. Moving the
		// notification earlier would expose the old state.
		EmvSwipeController.useLinkedDevice = false;
		EmvSwipeController.firmwareVersion = null;
		controller.resetMode();
		controller.releaseLinkedDevice();
		controller.onUsbDisconnected();
	}

	@Override
	public void w0(boolean flag) {

	}

	@Override
	public void onReturnEmvReport(String report) {
		log("[onReturnEmvReport]");
		controller.onReturnEmvReport(report);
	}

	@Override
	public void onOnlineProcessDataDetected() {
		log("[onOnlineProcessDataDetected]");
		controller.onOnlineProcessDataDetected();
	}

	/**
	 * Converts each record with DataConverter.toCapkInfo into a new list in the same order, then
	 * forwards that list. An empty input gives an empty list. A null input throws
	 * NullPointerException at size() before the controller is called.
	 */
	@Override
	public void onReturnCAPKList(List<com.stripe.bbpos.bbdevice001.CapkRecord> capkList) {
		log("[onReturnCAPKList]");
		List<CapkInfo> finalList = new ArrayList<>();
		for (int i = 0; i < capkList.size(); i++) {
			finalList.add(DataConverter.toCapkInfo(capkList.get(i)));
		}
		controller.onReturnCAPKList(finalList);
	}

	/**
	 * Logged only; the controller is not told whether disabling master-key injection succeeded.
	 */
	@Override
	public void onReturnDisableInjectMasterKey(boolean success) {
		log("[onReturnDisableInjectMasterKey]");
	}

	/**
	 * Forwarded with the data table as received, like the other success-and-table results.
	 */
	@Override
	public void onReturnKeyExchangeResult(boolean success, Hashtable<String, String> data) {
		log("[onReturnKeyExchangeResult]");
		controller.onReturnKeyExchangeResult(success, data);
	}

	@Override
	public void z0(boolean success, Hashtable<String, Object> data) {

	}

}
