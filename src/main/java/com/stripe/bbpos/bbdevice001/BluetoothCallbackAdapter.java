package com.stripe.bbpos.bbdevice001;

import android.bluetooth.BluetoothDevice;
import android.content.pm.PackageManager;
import android.os.Build;
import audio.bluetooth.AppRecord;
import audio.bluetooth.CardReaderListener;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

final class BluetoothCallbackAdapter implements CardReaderListener.Callback {

	private Device device;
	
	BluetoothCallbackAdapter(Device device) {
		this.device = device;
	}

	@Override
	public void onRequestInsertCard() {
		device.handleRequestInsertCard();
	}

	@Override
	public void onDeviceReset() {
		device.handleDeviceReset();
	}

	@Override
	public void onResultReturned(boolean isSuccess, String result) {
		device.handleResultReturned(isSuccess, result);
	}

	@Override
	public void onDeviceDisconnected() {
		device.handleDeviceDisconnected();
	}

	@Override
	public void onDeviceConnected() {
		device.handleDeviceConnected();
	}

	@Override
	public void onBatchData(String tlv) {
		device.handleBatchData(tlv);
	}

	@Override
	public void onDecodeResult(Hashtable<String, String> decodeData) {
		device.handleDecodeResult(decodeData);
	}

	@Override
	public void onDeviceBusy() {
		device.handleDeviceBusy();
	}

	@Override
	public void onResultString(String resultString) {
	}

	@Override
	public void onDataResult(boolean isSuccess, Hashtable<String, String> data) {
		device.handleDataResult(isSuccess, data);
	}

	@Override
	public void onReversalData(String tlv) {
		device.handleReversalData(tlv);
	}

	@Override
	public void onNoDeviceDetected() {
		device.handleNoDeviceDetected();
	}

	@Override
	public void onEnabledChanged(boolean enabled) {
	}

	@Override
	public void onTrackData(Hashtable<String, String> decodeData) {
	}

	@Override
	public void onStopped() {
	}

	@Override
	public void onTransactionLog(String tlv) {
	}

	@Override
	public void onAppRecords(List<AppRecord> appRecords) {
	}

	@Override
	public void onWaitingForCard() {
	}

	@Override
	public void onOnlineProcessResult(boolean isOnlineProcessResult, String tlv) {
		device.handleOnlineProcessResult(isOnlineProcessResult, tlv);
	}

	@Override
	public void onDisplayCleared() {
		device.handleDisplayCleared();
	}

	@Override
	public void onTlvStatus(CardReaderListener.TlvStatus status) {
		device.handleTlvStatus(BluetoothTypeConverter.toLocalTlvResult(status));
	}

	@Override
	public void onCardRemoved() {
	}

	@Override
	public void onEnableResult(boolean isSuccess) {
		device.handleEnableResult(isSuccess);
	}

	@Override
	public void onRequestConfirm() {
		device.handleRequestConfirm();
	}

	@Override
	public void onBatteryLevel(CardReaderListener.BatteryLevel batteryLevel) {
		device.handleBatteryLevel(BluetoothTypeConverter.toBatteryLevel(batteryLevel));
	}

	@Override
	public void onInputRequested(CardReaderListener.InputSource inputSource) {
		device.handleInputRequest(BluetoothTypeConverter.toInputSource(inputSource));
	}

	@Override
	public void onValueReturned(String value) {
		device.handleValueReturned(value);
	}

	@Override
	public void onCommandResult(boolean isSuccess, Hashtable<String, String> result) {
		device.handleCommandResult(isSuccess, result);
	}
	
	@Override
	public void onCardEntryMode(CardReaderListener.EntryMode entryMode) {
		device.handleCardEntryMode(BluetoothTypeConverter.toLocalEntryMode(entryMode));
	}

	@Override
	public void onDeviceFound(BluetoothDevice bluetoothDevice) {
		// With LE support, LE-only devices take the LE path, other known types the classic one
		if (Build.VERSION.SDK_INT >= 18 && device.context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			if (bluetoothDevice.getType() == BluetoothDevice.DEVICE_TYPE_DUAL) {
				device.addClassicDevice(bluetoothDevice);
			} else if (bluetoothDevice.getType() == BluetoothDevice.DEVICE_TYPE_LE) {
				device.addLeDevice(bluetoothDevice);
			} else if (bluetoothDevice.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC || bluetoothDevice.getType() == BluetoothDevice.DEVICE_TYPE_UNKNOWN) {
				device.addClassicDevice(bluetoothDevice);
			}
		} else {
			device.addClassicDevice(bluetoothDevice);
		}
	}

	@Override
	public void onScanTimeout() {
		device.handleScanTimeout();
	}

	@Override
	public void onCardTypeResult(CardReaderListener.CardType cardType, Hashtable<String, String> data) {
		device.handleCardTypeResult(BluetoothTypeConverter.toCardType(cardType), data);
	}

	@Override
	public void onStatusCode(int code, boolean flag) {
		device.handleStatusCode(code, flag);
	}

	@Override
	public void onError(CardReaderListener.ErrorCode errorCode, String message) {
		device.handleError(BluetoothTypeConverter.toLocalErrorCode(errorCode), message);
	}

	@Override
	public void onWarning(CardReaderListener.WarningCode warningCode, String message) {
		device.handleWarning(BluetoothTypeConverter.toWarningCode(warningCode), message);
	}

	@Override
	public void onTransactionResult(CardReaderListener.TransactionResult result) {
		device.handleTransactionResult(BluetoothTypeConverter.toLocalTransactionResult(result));
	}

	@Override
	public void onRequestAmount() {
	}

	@Override
	public void onAutoConnectResult(boolean isSuccess) {
		device.handleAutoConnectResult(isSuccess);
	}

	@Override
	public void onBondResult(boolean isSuccess) {
		device.handleBondResult(isSuccess);
	}

	@Override
	public void onTlvBatchResult(boolean isSuccess, Hashtable<String, CardReaderListener.TlvStatus> statuses) {
	}

	@Override
	public void onAborted() {
	}

	@Override
	public void onDisplayMessage(CardReaderListener.DisplayMessage message) {
		device.handleDisplayMessage(BluetoothTypeConverter.toLocalDisplayMessage(message));
	}

	@Override
	public void onDeviceInfo(Hashtable<String, String> deviceInfo) {
		device.handleDeviceInfo(deviceInfo);
	}

	@Override
	public void onSleepResult(boolean isSuccess) {
		device.handleSleepResult(isSuccess);
	}

	@Override
	public void onSessionClosed() {
	}

	@Override
	public void onDeviceData(Hashtable<String, Object> data) {
	}

    @Override
    public void onOutcome(CardReaderListener.Outcome outcome) {
    }

    @Override
    public void onVasStatus(CardReaderListener.VasStatus status, Hashtable<String, Object> data) {
    }

	@Override
	public void onSwipeStarted() {
	}

	@Override
	public void onKeyStatus(CardReaderListener.KeyStatus keyStatus) {
	}

	@Override
	public void onPrompt(CardReaderListener.PromptType prompt) {
	}

	@Override
	public void onProgress(int progress) {
	}

	@Override
	public void onReadResult(boolean isSuccess, Hashtable<String, String> data) {
	}

	@Override
	public void onCardDetected(CardReaderListener.CardDetectResult cardDetect, Hashtable<String, String> data) {
		device.handleCardDetected(BluetoothTypeConverter.toLocalCardStatus(cardDetect), data);
	}

	@Override
	public void onSettingResult(boolean isSuccess) {
	}

	@Override
	public void onScanStopped() {
	}

	@Override
	public void onConfigResult(boolean isSuccess, Hashtable<String, Object> data) {
	}

	@Override
	public void onScanStarted() {
	}

	@Override
	public void onWriteResult(boolean isSuccess, Hashtable<String, Object> data) {
	}

	@Override
	public void onPairingRequested() {
		device.handlePairingRequested();
	}

	@Override
	public void onAmountCancelled() {
	}

	@Override
	public void onAppRecord(AppRecord appRecord) {
	}

	@Override
	public void onUpdateProgress(CardReaderListener.UpdateStage stage, int progress) {
	}

	@Override
	public void onAmountConfirmed() {
	}

	@Override
	public void onUpdateResult(boolean isSuccess) {
	}

	@Override
	public void onRequestTap() {
	}

	@Override
	public void onPowerDown() {
	}

	@Override
	public void onCardPollState(CardReaderListener.CardPollState state, Hashtable<String, Object> data) {
	}

	@Override
	public void onConnectionMode(CardReaderListener.ConnectionMode connectionMode) {
		device.handleConnectionMode(BluetoothTypeConverter.toConnectionMode(connectionMode));
	}

	@Override
	public void onKeyResult(boolean isSuccess, String value) {
	}

	@Override
	public void onCardInserted(boolean isCardInserted) {
	}

	@Override
	public void onSetupResult(boolean isSuccess, Hashtable<String, Object> data) {
	}

	@Override
	public void onDecodeModuleData(boolean enabled, Hashtable<String, String> decodeData) {
	}

	@Override
	public void onArgumentsRequired(Hashtable<String, Object> requiredArguments) {
	}

	@Override
	public void onEmvTransactionStarted(boolean isEmvTransactionStart) {
	}

	@Override
	public void onApduList(ArrayList<String> apduList) {
		device.handleApduList(apduList, false);
	}

	@Override
	public void onDevicesFound(List<BluetoothDevice> devices) {
	}

	@Override
	public void onSessionError(CardReaderListener.SessionError error, String message) {
	}

	@Override
	public void onAutoConfigResult(boolean isSuccess) {
	}

	@Override
	public void onSleepModeChanged(boolean enabled) {
	}

	@Override
	public void onTlvStatuses(Hashtable<String, CardReaderListener.TlvStatus> statuses) {
	}

	@Override
	public void onKeyType(CardReaderListener.KeyType keyType) {
	}

	@Override
	public void onTimeout() {
	}

	@Override
	public void onTlvUpdateResult(boolean isSuccess, Hashtable<String, CardReaderListener.TlvStatus> statuses) {
	}

	@Override
	public void onRequestPrint() {
	}

	@Override
	public void onAtrResult(boolean isSuccess, String ksn, String atr, int atrLength) {
	}

}
