/*
 * Receives every DeviceListener callback from the EMV layer and hands it to a CardReaderListener,
 * converting enum and record types with TypeMapper on the way. Most methods forward one-to-one.
 * APDU results are wrapped in a Hashtable, CAPK lists are converted element by element, and an EMV
 * report list with a missing or empty entry is held in pendingParams until onReturnKsn supplies
 * the rest. Deprecated callbacks with empty bodies drop their events.
 */
package audio.bluetooth;

import app.emv.CapkInfo;
import app.emv.DeviceListener;
import app.emv.EmvSwipeController2;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

final class DeviceCallbackForwarder implements DeviceListener {
  /**
   * Set once in the constructor; every forwarded call goes to this controller, so it must be
   * non-null before the first callback arrives.
   */
  private CardReaderListener controller;
  
  /**
   * Holds a partial report list between onReturnEmvReportList and onReturnKsn; null means nothing
   * is waiting. It starts as an empty table rather than null, so a KSN that arrives before any
   * partial report is still forwarded, merged with nothing.
   */
  private Hashtable<String, String> pendingParams = new Hashtable<String, String>();
  
  protected DeviceCallbackForwarder(CardReaderListener controller) {
    this.controller = controller;
  }
  
  @Override
  public void onConnectionChanged(boolean connected) {
    // Connection changes go to handleConnectionChanged rather than to a same-named method on the
    // controller.
    this.controller.handleConnectionChanged(connected);
  }
  
  @Override
  public void onReturnPowerOffIccResult(boolean success) {
    this.controller.onReturnPowerOffIccResult(success);
  }
  
  @Override
  public void onReturnEmvCardBalance(boolean success, String balance) {
    this.controller.handleEmvCardBalance(success, balance);
  }
  
  @Override
  public void onReturnApduResult(boolean success, String apdu, int apduLength) {
    // Hashtable rejects null values, so a null apdu throws NullPointerException here before the
    // controller is called; apduLength is boxed as an Integer.
    Hashtable<String, Object> hashtable = new Hashtable<String, Object>();
    hashtable.put("", apdu);
    hashtable.put("apduLength", Integer.valueOf(apduLength));
    this.controller.onReturnApduResult(success, hashtable);
  }
  
  @Override
  public void onReturnApduResultWithPkcs7Padding(boolean success, String apdu) {
    // Packs the table the same way as onReturnApduResult but adds no apduLength entry, so the
    // controller receives a one-entry table.
    Hashtable<String, Object> hashtable = new Hashtable<String, Object>();
    hashtable.put("", apdu);
    this.controller.onReturnApduResult(success, hashtable);
  }
  
  @Override
  @Deprecated
  public void onDeviceReset() {
    // The deprecated reset callback always reports true to the controller, because the listener
    // supplies no success flag.
    this.controller.handleDeviceReset(true);
  }
  
  @Override
  @Deprecated
  public void onRequestVerifyID(String id) {}
  
  @Override
  public void onReturnTransactionResult(EmvSwipeController2.TransactionResult result, Hashtable<String, String> data) {
    // TypeMapper turns the EmvSwipeController2 enum into the controller's API type; the data table
    // is passed through as the same reference.
    this.controller.onReturnTransactionResult(TypeMapper.toTransactionResultApi(result), data);
  }
  
  @Override
  public void onReturnCheckCardResult(EmvSwipeController2.CardDetectResult result, Hashtable<String, String> data) {
    this.controller.onReturnCheckCardResult(TypeMapper.toCardDetectResultApi(result), data);
  }
  
  @Override
  public void onReturnReadTerminalSettingResultWithValue(EmvSwipeController2.TlvStatus status, String value) {
    // The status is mapped to the controller's TLV error type, while value passes through
    // unchanged.
    this.controller.handleReadTerminalSettingResultWithValue(TypeMapper.toTlvErrorApi(status), value);
  }
  
  @Override
  public void onReturnViposExchangeApduResult(String apdu) {
    // The exchange result is not reported as a result; it is sent onward as a command through the
    // controller.
    this.controller.sendCommand(apdu);
  }
  
  @Override
  public void onRequestStartEmv() {
    this.controller.onRequestStartEmv();
  }
  
  @Override
  public void onReturnEmvReportList(Hashtable<String, String> reportList) {
    // reportList must be non-null, otherwise Hashtable.get throws NullPointerException.
    String str = reportList.get("");
    // An incomplete result is held back until onReturnKsn delivers the rest.
    if (str == null || str.equals("")) {
      // Stores the caller's own table, not a copy, and replaces any earlier pending table.
      this.pendingParams = reportList;
      this.controller.requestResultRemainder();
    } else {
      this.controller.onReturnEmvReportList(reportList);
    } 
  }
  
  @Override
  public void onReturnKsn(Hashtable<String, String> ksn) {
    // Because of the putAll order, the KSN value overwrites the pending one when both tables hold
    // the same key. Example: pending holds A=1 and ksn holds A=2 and B=3; the controller receives
    // A=2 and B=3.
    if (this.pendingParams != null) {
      Hashtable<String, String> merged = new Hashtable<String, String>();
      merged.putAll(this.pendingParams);
      merged.putAll(ksn);
      this.controller.onReturnEmvReportList(merged);
      // Cleared after forwarding, so a later KSN without a new partial report is not forwarded.
      this.pendingParams = null;
    } 
  }
  
  @Override
  public void onReturnCAPKDetail(CapkInfo capk) {
    // Each CapkInfo becomes an AppRecord before forwarding; onReturnCAPKList applies the same
    // conversion to each element.
    this.controller.onReturnCAPKDetail(TypeMapper.toAppRecord(capk));
  }
  
  @Override
  public void onReturnReadTerminalSettingResult(Hashtable<String, Object> settings) {
    // Terminal settings and AID reads (below) both pass through convertValues and end at the same
    // controller method, so the call alone does not tell them apart.
    this.controller.onReturnReadTerminalSettingsResult(TypeMapper.convertValues(settings));
  }
  
  @Override
  public void onReturnReadAIDResult(Hashtable<String, Object> data) {
    this.controller.onReturnReadTerminalSettingsResult(TypeMapper.convertValues(data));
  }
  
  @Override
  public void onReturnNfcDetectCardResult(EmvSwipeController2.CardPollState status, Hashtable<String, Object> data) {
    this.controller.onReturnNfcDetectCardResult(TypeMapper.toCardStatusApi(status), data);
  }
  
  @Override
  public void onRequestClearDisplay() {
    this.controller.onRequestClearDisplay();
  }
  
  @Override
  public void onWaitingForCard(EmvSwipeController2.EntryMode mode) {
    this.controller.onWaitingForCard(TypeMapper.toEntryModeApi(mode));
  }
  
  @Override
  public void onReturnCAPKList(List<CapkInfo> capkList) {
    // Builds a new list in the input's order; an empty capkList forwards an empty list, and a null
    // one throws on size().
    ArrayList<AppRecord> arrayList = new ArrayList();
    for (int b = 0; b < capkList.size(); b++)
      arrayList.add(TypeMapper.toAppRecord(capkList.get(b))); 
    this.controller.onReturnCAPKList(arrayList);
  }
  
  @Override
  public void onSessionError(EmvSwipeController2.SessionError error, String message) {
    this.controller.onSessionError(TypeMapper.toSessionErrorApi(error), message);
  }
  
  @Override
  @Deprecated
  public void onReturnTransactionLog(String paramString) {}
  
  @Override
  public void onSessionInitialized() {
    this.controller.onSessionInitialized();
  }
  
  @Override
  public void onReturnVasResult(EmvSwipeController2.VasStatus result, Hashtable<String, Object> data) {
    this.controller.onReturnVasResult(TypeMapper.toVasResultApi(result), data);
  }
  
  @Override
  public void onRequestDisplayText(EmvSwipeController2.DisplayMessage message) {
    this.controller.onRequestDisplayText(TypeMapper.toDisplayMessageApi(message));
  }
  
  @Override
  public void onReturnBatchData(String batchData) {
    this.controller.onReturnBatchData(batchData);
  }
  
  @Override
  public void onBatchDataDetected() {
    this.controller.handleBatchDataDetected();
  }
  
  @Override
  public void onEnterStandbyMode() {
    this.controller.handleEnterStandbyMode();
  }
  
  @Override
  public void onRequestSetAmount() {
    this.controller.onRequestSetAmount();
  }
  
  @Override
  public void onRequestCheckServerConnectivity() {
    this.controller.handleRequestCheckServerConnectivity();
  }
  
  @Override
  public void onRequestTerminalTime() {
    this.controller.onRequestTerminalTime();
  }
  
  @Override
  public void onReturnEmvCardNumber(boolean success, String cardNumber) {
    this.controller.onReturnEmvCardNumber(success, cardNumber);
  }
  
  @Override
  public void onReturnEncryptDataResult(boolean success, Hashtable<String, String> data) {
    this.controller.onReturnEncryptDataResult(success, data);
  }
  
  @Override
  public void onReturnUpdateAIDResult(Hashtable<String, EmvSwipeController2.TlvStatus> statuses) {
    // The per-key status map is converted as a whole by toTlvErrorApiMap before forwarding.
    this.controller.handleUpdateAIDResult(TypeMapper.toTlvErrorApiMap(statuses));
  }
  
  @Override
  public void onReturnEmvLoadLog(String[] loadLog) {
    this.controller.handleEmvLoadLog(loadLog);
  }
  
  @Override
  public void onReturnPowerOnIccResult(boolean success, String ksn, String atr, int atrLength) {
    this.controller.onReturnPowerOnIccResult(success, ksn, atr, atrLength);
  }
  
  @Override
  public void onTagsRead(boolean success, Hashtable<String, String> tags) {
    this.controller.handleTagsRead(success, tags);
  }
  
  @Override
  @Deprecated
  public void onRequestAdviceProcess(String paramString) {}
  
  @Override
  public void onRequestOnlineProcess(String tlv) {
    this.controller.onRequestOnlineProcess(tlv);
  }
  
  @Override
  public void onDevicePlugged() {
    // Plug and unplug events map to the controller's audio-device methods.
    this.controller.onAudioDevicePlugged();
  }
  
  @Override
  public void onReturnReversalData(String reversalData) {
    this.controller.onReturnReversalData(reversalData);
  }
  
  @Override
  public void onBatteryLow(EmvSwipeController2.BatteryLevel level) {
    this.controller.onBatteryLow(TypeMapper.toBatteryLevelApi(level));
  }
  
  @Override
  public void onPowerButtonPressed() {
    this.controller.onPowerButtonPressed();
  }
  
  @Override
  public void onOnlineProcessDataDetected() {
    this.controller.handleOnlineProcessDataDetected();
  }
  
  @Override
  @Deprecated
  public void onReturnStartEmvResult(EmvSwipeController2.Outcome paramLegacyStatus, String paramString) {}
  
  @Override
  public void onReturnUpdateTerminalSettingResult(EmvSwipeController2.TlvStatus status) {
    this.controller.onReturnUpdateTerminalSettingsResult(TypeMapper.toTlvErrorApi(status));
  }
  
  @Override
  public void onReturnEmvTransactionLog(String[] transactionLog) {
    this.controller.handleEmvTransactionLog(transactionLog);
  }
  
  @Override
  public void onError(EmvSwipeController2.DeviceErrorCode error, String message) {
    this.controller.onError(TypeMapper.toErrorCodeApi(error), message);
  }
  
  @Override
  public void onReturnEmvReport(String report) {
    this.controller.onReturnEmvReport(report);
  }
  
  @Override
  public void onDeviceHere(boolean here) {
    this.controller.onDeviceHere(here);
  }
  
  @Override
  public void onRequestPinEntry() {
    this.controller.handleRequestPinEntry();
  }
  
  @Override
  public void onReturnCancelCheckCardResult(boolean success) {
    this.controller.onReturnCancelCheckCardResult(success);
  }
  
  @Override
  public void onRequestSelectApplication(ArrayList<String> applications) {
    this.controller.onRequestSelectApplication(applications);
  }
  
  @Override
  public void onReturnEncryptPinResult(boolean success, Hashtable<String, String> data) {
    // Forwards to onReturnEncryptionPinResult, whose name differs from the listener's
    // onReturnEncryptPinResult.
    this.controller.onReturnEncryptionPinResult(success, data);
  }
  
  @Override
  public void onReturnDeviceInfo(Hashtable<String, String> deviceInfo) {
    this.controller.onReturnDeviceInfo(deviceInfo);
  }
  
  @Override
  public void onDeviceUnplugged() {
    this.controller.onAudioDeviceUnplugged();
  }
  
  @Override
  public void onUsbDisconnected() {
    this.controller.onUsbDisconnected();
  }
  
  @Override
  public void onReturnUpdateCAPKResult(boolean success) {
    this.controller.onReturnUpdateCAPKResult(success);
  }
  
  @Override
  public void onNoDeviceDetected() {
    this.controller.handleNoDeviceDetected();
  }
  
  @Override
  @Deprecated
  public void onReversalDataDetected() {
    // Still forwarded although deprecated, unlike the deprecated callbacks with empty bodies.
    this.controller.handleReversalDataDetected();
  }
  
  @Override
  public void onRequestReferProcess(String pan) {
    this.controller.handleRequestReferProcess(pan);
  }
  
  @Override
  public void onReturnNfcDataExchangeResult(boolean success, Hashtable<String, String> data) {
    this.controller.onReturnNfcDataExchangeResult(success, data);
  }
  
  @Override
  public void onReturnEmvCardDataResult(boolean success, String cardData) {
    this.controller.onReturnEmvCardDataResult(success, cardData);
  }
  
  @Override
  public void onPowerDown() {
    this.controller.onPowerDown();
  }
  
  @Override
  public void onRequestFinalConfirm() {
    this.controller.onRequestFinalConfirm();
  }
  
  @Override
  public void onDataRead(boolean success, Hashtable<String, String> data) {
    this.controller.handleDataRead(success, data);
  }
  
  @Override
  public void onReturnViposBatchExchangeApduResult(Hashtable<Integer, String> results) {
    // The index-keyed result table passes through unchanged.
    this.controller.handleViposBatchExchangeApduResult(results);
  }
  
  @Override
  public void onReturnCAPKLocation(String location) {
    this.controller.onReturnCAPKLocation(location);
  }
  
  @Override
  public void onUsbConnected() {
    this.controller.onUsbConnected();
  }
}
