package com.stripe.bbpos.bbdevice001;

import app.emv.CapkInfo;
import app.emv.EmvSwipeController2;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

final class ReaderCallbackAdapter implements EmvSwipeController2.EmvListener {

	private Device device;
	boolean finished = false;
	
	ReaderCallbackAdapter(Device device) {
		this.device = device;
	}
	
	
	@Override
	public void onRequestInsertCard() {
		device.handleRequestInsertCard();
	}

	@Override
	public void onWaitingForCard() { }

	@Override
	public void onStopped() { }

	@Override
	public void onReaderSleep() { }

	@Override
	public void onTimeout() { }

	@Override
	public void onPhoneInputRequested() {
		device.handleInputRequest(Device.InputSource.PHONE);
	}

	@Override
	public void onCancelled() { }

	@Override
	public void onConfirmationRequested() {
		Device.controller.sendConfirmation(true);
	}

	@Override
	public void onRequestConfirm() {
		device.handleRequestConfirm();
	}

	@Override
	public void onAidRecords(List<CapkInfo> allAidRecords) {
		List<AidRecord> records = new ArrayList<AidRecord>();
		for (int i = 0; i < allAidRecords.size(); i++) {
			records.add(TypeConverter.toLocalRecord(allAidRecords.get(i)));
		}
		device.handleAidRecords(records);
	}

	@Override
	public void onAidRecord(CapkInfo aidRecord) {
		device.handleAidRecord(TypeConverter.toLocalRecord(aidRecord));
	}

	@Override
	public void onReversalData(String tlv) {
		device.handleReversalData(tlv);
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
	public void onTrackData(Hashtable<String, String> decodeData) {
		device.handleTrackData(decodeData);
	}

	@Override
	public void onReferralRequested(String data) {
		// Referrals are always answered as approved
		Device.controller.sendReferralResult(EmvSwipeController2.ReferralResult.APPROVED);
	}

	@Override
	public void onFinished() {
		finished = true;
	}

	@Override
	public void onOnlineProcessResult(boolean isOnlineProcessResult, String tlv) {
		device.handleOnlineProcessResult(isOnlineProcessResult, tlv);
	}

	@Override
	public void onTransactionLog(String tlv) {
		device.handleTransactionLog(tlv);
	}


	@Override
	public void onPaused() { }

	@Override
	public void onCardInserted(boolean isCardInserted) {
		device.handleCardInserted(isCardInserted);
	}

	@Override
	public void onErrorMessage(String errorMessage) { }

	@Override
	public void onCardEntryMode(EmvSwipeController2.EntryMode cardEntryMode) {
		device.handleCardEntryMode(TypeConverter.toLocalEntryMode(cardEntryMode));
	}

	@Override
	public void onOutcome(EmvSwipeController2.Outcome outcomeParam, String message) { }

	@Override
	public void onDeviceData(Hashtable<String, Object> data) { }

	@Override
	public void onEmvTransactionStarted(boolean isEmvTransactionStart) {
		device.handleEmvTransactionStarted(isEmvTransactionStart);
	}


	@Override
	public void onCommandResult(boolean isSuccess, Hashtable<String, String> result) {
		device.handleCommandResult(isSuccess, result);
	}

	@Override
	public void onResultString(String resultString) {
		device.handleResultString(resultString);
	}

	@Override
	public void onApdu(boolean isSuccess, String value) {
		Hashtable<String, String> encryptataData = new Hashtable<String, String>();
		encryptataData.put("apdu", value);
		device.handleApduResult(isSuccess, encryptataData);
	}

	@Override
	public void onDataResult(boolean isSuccess, Hashtable<String, String> data) {
		device.handleDataResult(isSuccess, data);
	}

	@Override
	public void onValueReturned(String value) {
		device.handleValueReturned(value);
	}

	@Override
	public void onResultReturned(boolean isSuccess, String result) {
		device.handleResultReturned(isSuccess, result);
	}

	@Override
	public void onDeviceConnected() {
		device.handleDeviceConnected();
	}

	@Override
	public void onApduWithLength(boolean isSuccess, String data, int dataLength) {
		Hashtable<String, String> encryptataData = new Hashtable<String, String>();
		encryptataData.put("apdu", data);
		encryptataData.put("apduLength", dataLength+"");
		device.handleApduResult(isSuccess, encryptataData);
	}

	@Override
	public void onDisplayMessage(EmvSwipeController2.DisplayMessage message) {
		device.handleDisplayMessage(TypeConverter.toLocalDisplayMessage(message));
	}

	@Override
	public void onCommandResponse(boolean isSuccess, String value) {
		device.handleCommandResponse(isSuccess, value);
	}

	@Override
	public void onError(EmvSwipeController2.DeviceErrorCode errorCode, String message) {
		device.handleError(TypeConverter.toLocalErrorCode(errorCode), message);
	}

	@Override
	public void onPinPadSerialNumber(String pinPadSN) {
		device.handlePinPadSerialNumber(pinPadSN);
	}

	@Override
	public void onTlvStatus(EmvSwipeController2.TlvStatus status) {
		device.handleTlvStatus(TypeConverter.toLocalTlvResult(status));
	}

	@Override
	public void onBatteryLevel(EmvSwipeController2.BatteryLevel statusInt) {
		device.handleBatteryLevel(TypeConverter.toBatteryLevel(statusInt));
	}

	@Override
	public void onTlvStatuses(Hashtable<String, EmvSwipeController2.TlvStatus> hashtable) { }

	@Override
	public void onEnabledChanged(boolean enabled) {
		device.handleEnabledChanged(enabled);
	}

	@Override
	public void onCardPollState(EmvSwipeController2.CardPollState value, Hashtable<String, Object> data) { }

	@Override
	public void onAtrResult(boolean hasTrack2, String ksn, String encWorkingKey, int encTrack2workingKeyLength) {
		Hashtable<String, String> encryptataData = new Hashtable<String, String>();
		encryptataData.put("ksn", ksn);
		encryptataData.put("atr", encWorkingKey);
		encryptataData.put("atrLength", encTrack2workingKeyLength+"");
		device.handleAtrResult(hasTrack2, encryptataData);
	}

	@Override
	public void onMessage(String msg) {
		device.handleMessage(msg);
	}

	@Override
	public void onNoDeviceDetected() {
		device.handleNoDeviceDetected();
	}

	@Override
	public void onDeviceReset() {
		device.handleDeviceReset();
	}

	@Override
	public void onIndexedData(Hashtable<Integer, String> data) {
		device.handleIndexedData(data);
	}

	@Override
	public void onGatewayKcv(String gwKcv) { }

	@Override
	public void onEncryptedTrackData(Hashtable<String, String> decodeData) {
		device.handleEncryptedTrackData(decodeData);
	}

	@Override
	public void onSessionError(EmvSwipeController2.SessionError value, String message) { }

	@Override
	public void onVasStatus(EmvSwipeController2.VasStatus value, Hashtable<String, Object> data) { }

	@Override
	public void onDeviceBusy() {
		device.handleDeviceBusy();
	}

	@Override
	public void onCardDetected(EmvSwipeController2.CardDetectResult cardDetect, Hashtable<String, String> hashtable) {
		device.handleCardDetected(TypeConverter.toLocalCardStatus(cardDetect), hashtable);
	}

	@Override
	public void onTlvResult(EmvSwipeController2.TlvStatus status, String tlv) {
		device.handleTlvResult(TypeConverter.toLocalTlvResult(status), tlv);
	}

	@Override
	public void onCardRemoved() { }

	@Override
	public void onDisplayCleared() {
		device.handleDisplayCleared();
	}

	@Override
	public void onDeviceDisconnected() {
		device.handleDeviceDisconnected();
	}

	@Override
	public void onSupportedLanguages(String[] supportedLanguages) {
	}

	@Override
	public void onEnableResult(boolean isSuccess) {
		device.handleEnableResult(isSuccess);
	}

	@Override
	public void onApduList(ArrayList<String> apduList) {
		device.handleApduList(apduList, false);
	}

	@Override
	public void onTransactionResult(EmvSwipeController2.TransactionResult result, Hashtable<String, String> data) {
		device.handleTransactionResult(TypeConverter.toLocalTransactionResult(result));
	}

	@Override
	public void onRequestPin() {
		device.handleRequestPin();
	}

	@Override
	public void onArgumentsRequired(Hashtable<String, Object> requiredArguments) {
	}

	@Override
	public void onRequestTime() { }

	@Override
	public void onDecodeModuleData(boolean willDecodeUsingGKIModule, Hashtable<String, String> decodeData) {
	}

	@Override
	public void onApplicationLabels(String[] applicationLabelList) {
	}

}
