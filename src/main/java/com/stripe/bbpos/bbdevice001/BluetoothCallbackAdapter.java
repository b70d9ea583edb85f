/*
 * Receives every event the Bluetooth card-reader library reports through
 * CardReaderListener.Callbacks and relays the handled ones to a single Device, one handler call
 * per event. Library enum values are first mapped to the Device's own types through
 * BluetoothTypeConverter. Strings, booleans and Hashtables are passed on as received. Callbacks
 * with an empty body accept the event and drop it. The only branching is on connection, where the
 * reported Bluetooth device type picks between the classic and low-energy connect handlers.
 */
package com.stripe.bbpos.bbdevice001;

import android.bluetooth.BluetoothDevice;
import android.content.pm.PackageManager;
import android.os.Build;
import audio.bluetooth.AppRecord;
import audio.bluetooth.CardReaderListener;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Package-private and final, so only code in this package can create it.
 */
final class BluetoothCallbackAdapter implements CardReaderListener.Callbacks {

	/**
	 * Receives every forwarded event; it is assigned once in the constructor and never replaced in
	 * this class.
	 */
	private Device device;
	
	/**
	 * The device is stored without checks, and every forwarding callback below dereferences it.
	 */
	BluetoothCallbackAdapter(Device device) {
		this.device = device;
	}

	@Override
	public void onRequestStartEmv() {
		device.handleRequestStartEmv();
	}

	@Override
	public void onDeviceReset() {
		device.handleDeviceReset();
	}

	@Override
	public void onReturnEmvCardNumber(boolean isSuccess, String cardNumber) {
		device.handleEmvCardNumber(isSuccess, cardNumber);
	}

	@Override
	public void onAudioDeviceUnplugged() {
		device.handleDeviceUnplugged();
	}

	@Override
	public void onAudioDevicePlugged() {
		device.handleDevicePlugged();
	}

	@Override
	public void onReturnBatchData(String tlv) {
		device.handleBatchData(tlv);
	}

	@Override
	public void onReturnEmvReportList(Hashtable<String, String> reportList) {
		device.handleEmvReportList(reportList);
	}

	@Override
	public void onDeviceDisplayingPrompt() {
		// A prompt shown on the reader reaches Device as its busy signal rather than as a display
		// event.
		device.handleDeviceBusy();
	}

	/**
	 * The online-process TLV is not passed on, so Device gets no call for this request.
	 */
	@Override
	public void onRequestOnlineProcess(String tlv) {
	}

	@Override
	public void onReturnEncryptDataResult(boolean isSuccess, Hashtable<String, String> data) {
		device.handleEncryptDataResult(isSuccess, data);
	}

	@Override
	public void onReturnReversalData(String tlv) {
		device.handleReversalData(tlv);
	}

	@Override
	public void onNoAudioDeviceDetected() {
		device.handleNoDeviceDetected();
	}

	@Override
	public void onReturnPowerOffIccResult(boolean success) {
	}

	@Override
	public void onReturnAmount(Hashtable<String, String> amount) {
	}

	@Override
	public void onEnterStandbyMode() {
	}

	@Override
	public void onReturnEmvReport(String report) {
	}

	@Override
	public void onReturnCAPKList(List<AppRecord> appRecords) {
	}

	@Override
	public void onSessionInitialized() {
	}

	@Override
	public void onReturnEmvCardDataResult(boolean success, String tlv) {
		device.handleEmvCardDataResult(success, tlv);
	}

	@Override
	public void onRequestClearDisplay() {
		device.handleRequestClearDisplay();
	}

	@Override
	public void onReturnUpdateTerminalSettingsResult(CardReaderListener.TlvErrorApi status) {
		// The library status is mapped to the local TLV result type before Device sees it; the
		// converter decides how each status maps.
		device.handleTlvStatus(BluetoothTypeConverter.toLocalTlvResult(status));
	}

	@Override
	public void onUsbDisconnected() {
	}

	@Override
	public void onReturnUpdateCAPKResult(boolean isSuccess) {
		device.handleUpdateCapkResult(isSuccess);
	}

	@Override
	public void onRequestFinalConfirm() {
		device.handleRequestFinalConfirm();
	}

	@Override
	public void onBatteryLow(CardReaderListener.BatteryLevelApi batteryLevel) {
		// Device receives the converted battery level, not the library enum.
		device.handleBatteryLevel(BluetoothTypeConverter.toBatteryLevel(batteryLevel));
	}

	@Override
	public void onRequestPinEntry(CardReaderListener.PinEntrySourceApi inputSource) {
		// The entry source is converted so Device can tell where the PIN is being typed.
		device.handleRequestPinEntry(BluetoothTypeConverter.toInputSource(inputSource));
	}

	@Override
	public void onReturnCAPKLocation(String location) {
		device.handleCapkLocation(location);
	}

	@Override
	public void onReturnNfcDataExchangeResult(boolean isSuccess, Hashtable<String, String> data) {
		device.handleNfcDataExchangeResult(isSuccess, data);
	}
	
	@Override
	public void onWaitingForCard(CardReaderListener.EntryModeApi entryMode) {
		device.handleWaitingForCard(BluetoothTypeConverter.toLocalEntryMode(entryMode));
	}

	@Override
	public void onBTConnected(BluetoothDevice bluetoothDevice) {
		// With LE support, LE-only devices take the LE path, other known types the classic one
		if (Build.VERSION.SDK_INT >= 18 && device.context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			// getType is only available from API 18, which is why the SDK check guards this
			// branch. A dual-mode device goes to the classic (v2) handler, the same as CLASSIC and
			// UNKNOWN. For example, a dual-mode reader on an LE-capable phone ends in
			// handleBTv2Connected.
			if (bluetoothDevice.getType() == BluetoothDevice.DEVICE_TYPE_DUAL) {
				device.handleBTv2Connected(bluetoothDevice);
			} else if (bluetoothDevice.getType() == BluetoothDevice.DEVICE_TYPE_LE) {
				device.handleBTv4Connected(bluetoothDevice);
			} else if (bluetoothDevice.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC || bluetoothDevice.getType() == BluetoothDevice.DEVICE_TYPE_UNKNOWN) {
				// A type value outside the four checked here matches no branch, so no connect
				// handler is called for it.
				device.handleBTv2Connected(bluetoothDevice);
			}
		} else {
			// Below API 18, or on a phone without the LE feature, the type is never queried and
			// every device is treated as classic.
			device.handleBTv2Connected(bluetoothDevice);
		}
	}

	@Override
	public void onBTScanTimeout() {
		device.handleScanTimeout();
	}

	@Override
	public void onReturnPinEntryResult(CardReaderListener.PinEntryResultApi result, Hashtable<String, String> data) {
		// Only the result code is converted; the data table goes to Device as received.
		device.handlePinEntryResult(BluetoothTypeConverter.toPinEntryResult(result), data);
	}

	@Override
	public void onRequestPrintData(int value, boolean flag) {
		// The value and flag are passed raw, with no conversion.
		device.handleRequestPrintData(value, flag);
	}

	@Override
	public void onError(CardReaderListener.ErrorCodeApi errorCode, String message) {
		// The error code is mapped to the local type, and the library's message text is kept
		// alongside it.
		device.handleError(BluetoothTypeConverter.toLocalErrorCode(errorCode), message);
	}

	@Override
	public void onReturnPhoneNumber(CardReaderListener.PhoneEntryResultApi result, String phoneNumber) {
		device.handlePhoneEntryResult(BluetoothTypeConverter.toPhoneEntryResult(result), phoneNumber);
	}

	@Override
	public void onReturnTransactionResult(CardReaderListener.TransactionResultApi result) {
		device.handleTransactionResult(BluetoothTypeConverter.toLocalTransactionResult(result));
	}

	@Override
	public void onRequestSetAmount() {
	}

	@Override
	public void onReturnEnableAccountSelectionResult(boolean isSuccess) {
		// The enable-account-selection result is delivered through Device's auto-connect handler,
		// carrying only the success flag.
		device.handleAutoConnectResult(isSuccess);
	}

	@Override
	public void onReturnAmountConfirmResult(boolean confirmed) {
		device.handleAmountConfirmResult(confirmed);
	}

	@Override
	public void onReturnUpdateWiFiSettingsResult(boolean isSuccess, Hashtable<String, CardReaderListener.TlvErrorApi> statuses) {
	}

	@Override
	public void onPrintDataCancelled() {
	}

	@Override
	public void onRequestDisplayText(CardReaderListener.DisplayMessageApi message) {
		device.handleDisplayMessage(BluetoothTypeConverter.toLocalDisplayMessage(message));
	}

	@Override
	public void onReturnDeviceInfo(Hashtable<String, String> deviceInfo) {
		device.handleDeviceInfo(deviceInfo);
	}

	@Override
	public void onReturnDisableAccountSelectionResult(boolean isSuccess) {
		// The disable-account-selection result is delivered through Device's sleep handler,
		// carrying only the success flag.
		device.handleSleepResult(isSuccess);
	}

	@Override
	public void onBTDisconnected() {
	}

	@Override
	public void onReturnReadTerminalSettingsResult(Hashtable<String, Object> data) {
	}

    @Override
    public void onReturnPrintResult(CardReaderListener.PrintResultApi outcome) {
    }

    @Override
    public void onReturnVasResult(CardReaderListener.VasResultApi status, Hashtable<String, Object> data) {
    }

	@Override
	public void onUsbConnected() {
	}

	@Override
	public void onRequestProduceAudioTone(CardReaderListener.ContactlessStatusToneApi contactlessStatusTone) {
	}

	@Override
	public void onReturnDisplayPromptResult(CardReaderListener.DisplayPromptResultApi prompt) {
	}

	@Override
	public void onRequestDisplayAsterisk(int length) {
	}

	@Override
	public void onReturnInjectSessionKeyResult(boolean isSuccess, Hashtable<String, String> data) {
	}

	@Override
	public void onReturnCheckCardResult(CardReaderListener.CardDetectResultApi cardDetect, Hashtable<String, String> data) {
		// The detection result is converted to the local card status; the card data table is
		// passed unchanged.
		device.handleCheckCardResult(BluetoothTypeConverter.toLocalCardStatus(cardDetect), data);
	}

	@Override
	public void onReturnSetPinPadButtonsResult(boolean isSuccess) {
	}

	@Override
	public void onSerialDisconnected() {
	}

	@Override
	public void onReturnReadGprsSettingsResult(boolean isSuccess, Hashtable<String, Object> data) {
	}

	@Override
	public void onSerialConnected() {
	}

	@Override
	public void onReturnApduResult(boolean isSuccess, Hashtable<String, Object> data) {
	}

	@Override
	public void onBTRequestPairing() {
		// Only the fact that pairing was requested is passed on; no device details go with it.
		device.handlePairingRequested();
	}

	@Override
	public void onPrintDataEnd() {
	}

	@Override
	public void onReturnCAPKDetail(AppRecord appRecord) {
	}

	@Override
	public void onReturnAccountSelectionResult(CardReaderListener.AccountSelectionResultApi stage, int progress) {
	}

	@Override
	public void onRequestKeypadResponse() {
	}

	@Override
	public void onReturnRemoveCAPKResult(boolean isSuccess) {
	}

	@Override
	public void onPowerButtonPressed() {
	}

	@Override
	public void onPowerDown() {
	}

	@Override
	public void onReturnNfcDetectCardResult(CardReaderListener.CardStatusApi state, Hashtable<String, Object> data) {
	}

	@Override
	public void onRequestDisplayLEDIndicator(CardReaderListener.ContactlessStatusApi contactlessStatus) {
		// The contactless LED status is converted to a connection mode and handed to Device's
		// connection-mode handler.
		device.handleConnectionMode(BluetoothTypeConverter.toConnectionMode(contactlessStatus));
	}

	@Override
	public void onReturnControlLEDResult(boolean isSuccess, String value) {
	}

	@Override
	public void onDeviceHere(boolean here) {
	}

	@Override
	public void onReturnReadWiFiSettingsResult(boolean isSuccess, Hashtable<String, Object> data) {
	}

	@Override
	public void onReturnEncryptionPinResult(boolean success, Hashtable<String, String> data) {
	}

	@Override
	public void onReturnReadAIDResult(Hashtable<String, Object> data) {
	}

	@Override
	public void onReturnCancelCheckCardResult(boolean success) {
	}

	@Override
	public void onRequestSelectApplication(ArrayList<String> applications) {
		// The application names go through unchanged, and this adapter always passes false as the
		// second argument.
		device.handleRequestSelectApplication(applications, false);
	}

	@Override
	public void onBTReturnScanResults(List<BluetoothDevice> devices) {
	}

	/**
	 * Session errors are dropped here, unlike onError, which forwards to Device.handleError.
	 */
	@Override
	public void onSessionError(CardReaderListener.SessionErrorApi error, String message) {
	}

	@Override
	public void onReturnEnableInputAmountResult(boolean isSuccess) {
	}

	@Override
	public void onReturnDisableInputAmountResult(boolean success) {
	}

	@Override
	public void onReturnUpdateAIDResult(Hashtable<String, CardReaderListener.TlvErrorApi> statuses) {
	}

	@Override
	public void onReturnFunctionKey(CardReaderListener.FunctionKeyApi functionKey) {
	}

	@Override
	public void onRequestTerminalTime() {
	}

	@Override
	public void onReturnUpdateGprsSettingsResult(boolean isSuccess, Hashtable<String, CardReaderListener.TlvErrorApi> statuses) {
	}

	@Override
	public void onWaitingReprintOrPrintNext() {
	}

	@Override
	public void onReturnPowerOnIccResult(boolean isSuccess, String ksn, String atr, int atrLength) {
	}

}
