/*
 * Bridges the EmvSwipeController2 listener to Device. Most handled reader events become one Device
 * handler call, with library enums converted through TypeConverter first. Results that arrive as
 * loose arguments, such as APDU and ICC power-on results, are packed into string Hashtables so
 * Device receives them under fixed keys. Two requests are answered straight back through the
 * static Device.controller instead of reaching the Device instance. The adapter also keeps one
 * flag, finished, which becomes true once batch data is detected.
 */
package com.stripe.bbpos.bbdevice001;

import app.emv.CapkInfo;
import app.emv.EmvSwipeController2;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

final class ReaderCallbackAdapter implements EmvSwipeController2.EmvListener {

	private Device device;
	/**
	 * Starts false and is set true in onBatchDataDetected. Nothing in this class sets it back, so
	 * a reused adapter keeps reporting true after its first batch.
	 */
	boolean finished = false;
	
	ReaderCallbackAdapter(Device device) {
		this.device = device;
	}
	
	
	@Override
	public void onRequestStartEmv() {
		device.handleRequestStartEmv();
	}

	@Override
	public void onSessionInitialized() { }

	@Override
	public void onPowerDown() { }

	@Override
	public void onEnterStandbyMode() { }

	@Override
	public void onOnlineProcessDataDetected() { }

	@Override
	public void onRequestPinEntry() {
		// This listener's PIN request carries no source, so it is always reported as phone entry.
		device.handleRequestPinEntry(Device.InputSource.PHONE);
	}

	@Override
	public void onReversalDataDetected() { }

	@Override
	public void onRequestCheckServerConnectivity() {
		// The request is answered at once with true on the shared static controller, without
		// involving the Device instance.
		Device.controller.sendConfirmation(true);
	}

	@Override
	public void onRequestFinalConfirm() {
		device.handleRequestFinalConfirm();
	}

	@Override
	public void onReturnCAPKList(List<CapkInfo> capkList) {
		// Each CapkInfo is converted in list order, so record positions match the library's list.
		// An empty list still reaches Device as an empty list.
		List<CapkRecord> records = new ArrayList<CapkRecord>();
		for (int i = 0; i < capkList.size(); i++) {
			records.add(TypeConverter.toLocalRecord(capkList.get(i)));
		}
		device.handleCapkList(records);
	}

	@Override
	public void onReturnCAPKDetail(CapkInfo capk) {
		device.handleCapkDetail(TypeConverter.toLocalRecord(capk));
	}

	@Override
	public void onReturnReversalData(String tlv) {
		device.handleReversalData(tlv);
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
	public void onReturnDeviceInfo(Hashtable<String, String> deviceInfo) {
		device.handleDeviceInfo(deviceInfo);
	}

	@Override
	public void onRequestReferProcess(String data) {
		// Referrals are always answered as approved
		Device.controller.sendReferralResult(EmvSwipeController2.ReferralResult.APPROVED);
	}

	@Override
	public void onBatchDataDetected() {
		// Only the flag changes here; the batch TLV itself arrives through onReturnBatchData.
		finished = true;
	}

	@Override
	public void onReturnEmvCardDataResult(boolean success, String tlv) {
		device.handleEmvCardDataResult(success, tlv);
	}

	@Override
	public void onReturnTransactionLog(String tlv) {
		device.handleTransactionLog(tlv);
	}


	@Override
	public void onPowerButtonPressed() { }

	@Override
	public void onDeviceHere(boolean here) {
		device.handleDeviceHere(here);
	}

	@Override
	public void onRequestAdviceProcess(String errorMessage) { }

	@Override
	public void onWaitingForCard(EmvSwipeController2.EntryMode cardEntryMode) {
		// The entry mode is converted to the local type before Device's waiting-for-card handler
		// runs.
		device.handleWaitingForCard(TypeConverter.toLocalEntryMode(cardEntryMode));
	}

	@Override
	public void onReturnStartEmvResult(EmvSwipeController2.Outcome outcomeParam, String message) { }

	@Override
	public void onReturnReadTerminalSettingResult(Hashtable<String, Object> data) { }

	@Override
	public void onReturnCancelCheckCardResult(boolean success) {
		device.handleCancelCheckCardResult(success);
	}


	@Override
	public void onReturnNfcDataExchangeResult(boolean isSuccess, Hashtable<String, String> data) {
		device.handleNfcDataExchangeResult(isSuccess, data);
	}

	@Override
	public void onRequestOnlineProcess(String tlv) {
		device.handleRequestOnlineProcess(tlv);
	}

	@Override
	public void onReturnApduResultWithPkcs7Padding(boolean isSuccess, String apdu) {
		Hashtable<String, String> result = new Hashtable<String, String>();
		// Hashtable rejects null values, so a null apdu makes put throw NullPointerException
		// before Device is called.
		result.put("apdu", apdu);
		device.handleApduResult(isSuccess, result);
	}

	@Override
	public void onReturnEncryptDataResult(boolean isSuccess, Hashtable<String, String> data) {
		device.handleEncryptDataResult(isSuccess, data);
	}

	@Override
	public void onReturnCAPKLocation(String location) {
		device.handleCapkLocation(location);
	}

	@Override
	public void onReturnEmvCardNumber(boolean isSuccess, String cardNumber) {
		device.handleEmvCardNumber(isSuccess, cardNumber);
	}

	@Override
	public void onDevicePlugged() {
		device.handleDevicePlugged();
	}

	@Override
	public void onReturnApduResult(boolean isSuccess, String apdu, int apduLength) {
		Hashtable<String, String> result = new Hashtable<String, String>();
		result.put("apdu", apdu);
		// The int length is stored as decimal text; for example, 12 becomes "12". The same null
		// rule applies to apdu here.
		result.put("apduLength", apduLength+"");
		device.handleApduResult(isSuccess, result);
	}

	@Override
	public void onRequestDisplayText(EmvSwipeController2.DisplayMessage message) {
		device.handleDisplayMessage(TypeConverter.toLocalDisplayMessage(message));
	}

	@Override
	public void onReturnEmvCardBalance(boolean isSuccess, String balance) {
		device.handleEmvCardBalance(isSuccess, balance);
	}

	@Override
	public void onError(EmvSwipeController2.DeviceErrorCode errorCode, String message) {
		device.handleError(TypeConverter.toLocalErrorCode(errorCode), message);
	}

	@Override
	public void onRequestVerifyID(String id) {
		device.handleRequestVerifyId(id);
	}

	@Override
	public void onReturnUpdateTerminalSettingResult(EmvSwipeController2.TlvStatus status) {
		device.handleTlvStatus(TypeConverter.toLocalTlvResult(status));
	}

	@Override
	public void onBatteryLow(EmvSwipeController2.BatteryLevel batteryLevel) {
		device.handleBatteryLevel(TypeConverter.toBatteryLevel(batteryLevel));
	}

	@Override
	public void onReturnUpdateAIDResult(Hashtable<String, EmvSwipeController2.TlvStatus> hashtable) { }

	@Override
	public void onReturnPowerOffIccResult(boolean success) {
		device.handlePowerOffIccResult(success);
	}

	@Override
	public void onReturnNfcDetectCardResult(EmvSwipeController2.CardPollState status, Hashtable<String, Object> data) { }

	@Override
	public void onReturnPowerOnIccResult(boolean success, String ksn, String atr, int atrLength) {
		Hashtable<String, String> data = new Hashtable<String, String>();
		// The ksn, atr and atrLength are stored under keys of the same names. A null ksn or atr
		// makes Hashtable.put throw before Device is called.
		data.put("ksn", ksn);
		data.put("atr", atr);
		data.put("atrLength", atrLength+"");
		device.handlePowerOnIccResult(success, data);
	}

	@Override
	public void onReturnEmvReport(String report) {
		device.handleEmvReport(report);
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
	public void onReturnViposBatchExchangeApduResult(Hashtable<Integer, String> data) {
		device.handleViposBatchExchangeApduResult(data);
	}

	@Override
	public void onReturnViposExchangeApduResult(String apdu) { }

	@Override
	public void onReturnKsn(Hashtable<String, String> ksn) {
		device.handleKsn(ksn);
	}

	@Override
	public void onSessionError(EmvSwipeController2.SessionError error, String message) { }

	@Override
	public void onReturnVasResult(EmvSwipeController2.VasStatus status, Hashtable<String, Object> data) { }

	@Override
	public void onUsbConnected() {
		// A USB connection is reported to Device through its busy handler.
		device.handleDeviceBusy();
	}

	@Override
	public void onReturnCheckCardResult(EmvSwipeController2.CardDetectResult result, Hashtable<String, String> data) {
		device.handleCheckCardResult(TypeConverter.toLocalCardStatus(result), data);
	}

	@Override
	public void onReturnReadTerminalSettingResultWithValue(EmvSwipeController2.TlvStatus status, String value) {
		// Unlike the update result, a read result carries the setting's value, which is forwarded
		// with the converted status.
		device.handleTlvResult(TypeConverter.toLocalTlvResult(status), value);
	}

	@Override
	public void onUsbDisconnected() { }

	@Override
	public void onRequestClearDisplay() {
		device.handleRequestClearDisplay();
	}

	@Override
	public void onDeviceUnplugged() {
		device.handleDeviceUnplugged();
	}

	@Override
	public void onReturnEmvLoadLog(String[] loadLog) {
	}

	@Override
	public void onReturnUpdateCAPKResult(boolean isSuccess) {
		device.handleUpdateCapkResult(isSuccess);
	}

	@Override
	public void onRequestSelectApplication(ArrayList<String> applications) {
		// As in the Bluetooth adapter, the second argument is always false.
		device.handleRequestSelectApplication(applications, false);
	}

	@Override
	public void onReturnTransactionResult(EmvSwipeController2.TransactionResult result, Hashtable<String, String> data) {
		// Only the converted result reaches Device; the accompanying data table is not passed on.
		device.handleTransactionResult(TypeConverter.toLocalTransactionResult(result));
	}

	@Override
	public void onRequestSetAmount() {
		device.handleRequestSetAmount();
	}

	@Override
	public void onReturnReadAIDResult(Hashtable<String, Object> data) {
	}

	@Override
	public void onRequestTerminalTime() { }

	@Override
	public void onReturnEncryptPinResult(boolean success, Hashtable<String, String> data) {
	}

	@Override
	public void onReturnEmvTransactionLog(String[] transactionLog) {
	}

}
