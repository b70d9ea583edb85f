package audio.bluetooth;

import app.emv.CapkInfo;
import app.emv.DeviceListener;
import app.emv.EmvSwipeController2;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

final class DeviceCallbackForwarder implements DeviceListener {
  private CardReaderListener device;
  
  private Hashtable<String, String> pendingParams = new Hashtable<String, String>();
  
  protected DeviceCallbackForwarder(CardReaderListener paramBBDeviceController) {
    this.device = paramBBDeviceController;
  }
  
  @Override
  public void onConnectionChanged(boolean paramBoolean) {
    this.device.handleDeviceReset(paramBoolean);
  }
  
  @Override
  public void onReturnPowerOffIccResult(boolean paramBoolean) {
    this.device.onReturnPowerOffIccResult(paramBoolean);
  }
  
  @Override
  public void onReturnEmvCardBalance(boolean paramBoolean, String paramString) {
    this.device.handleAmountSet(paramBoolean, paramString);
  }
  
  @Override
  public void onReturnApduResult(boolean paramBoolean, String paramString, int paramInt) {
    Hashtable<String, Object> hashtable = new Hashtable<String, Object>();
    hashtable.put("", paramString);
    hashtable.put("apduLength", Integer.valueOf(paramInt));
    this.device.onReturnApduResult(paramBoolean, hashtable);
  }
  
  @Override
  public void onReturnApduResultWithPkcs7Padding(boolean paramBoolean, String paramString) {
    Hashtable<String, Object> hashtable = new Hashtable<String, Object>();
    hashtable.put("", paramString);
    this.device.onReturnApduResult(paramBoolean, hashtable);
  }
  
  @Override
  @Deprecated
  public void onDeviceReset() {
    this.device.handleRestart(true);
  }
  
  @Override
  @Deprecated
  public void onRequestVerifyID(String paramString) {}
  
  @Override
  public void onReturnTransactionResult(EmvSwipeController2.TransactionResult paramTransactionResult, Hashtable<String, String> paramHashtable) {
    this.device.onReturnTransactionResult(TypeMapper.toTransactionResultApi(paramTransactionResult), paramHashtable);
  }
  
  @Override
  public void onReturnCheckCardResult(EmvSwipeController2.CardDetectResult paramCardDetectResult, Hashtable<String, String> paramHashtable) {
    this.device.onReturnCheckCardResult(TypeMapper.toCardDetectResultApi(paramCardDetectResult), paramHashtable);
  }
  
  @Override
  public void onReturnReadTerminalSettingResultWithValue(EmvSwipeController2.TlvStatus paramTlvStatus, String paramString) {
    this.device.handleTlvStatusWithData(TypeMapper.toTlvErrorApi(paramTlvStatus), paramString);
  }
  
  @Override
  public void onReturnViposExchangeApduResult(String paramString) {
    this.device.sendCommand(paramString);
  }
  
  @Override
  public void onRequestStartEmv() {
    this.device.onRequestStartEmv();
  }
  
  @Override
  public void onReturnEmvReportList(Hashtable<String, String> paramHashtable) {
    String str = paramHashtable.get("");
    // An incomplete result is held back until onReturnKsn delivers the rest.
    if (str == null || str.equals("")) {
      this.pendingParams = paramHashtable;
      this.device.requestResultRemainder();
    } else {
      this.device.onReturnEmvReportList(paramHashtable);
    } 
  }
  
  @Override
  public void onReturnKsn(Hashtable<String, String> paramHashtable) {
    if (this.pendingParams != null) {
      Hashtable<String, String> hashtable1 = new Hashtable<String, String>();
      hashtable1.putAll(this.pendingParams);
      hashtable1.putAll(paramHashtable);
      this.device.onReturnEmvReportList(hashtable1);
      this.pendingParams = null;
    } 
  }
  
  @Override
  public void onReturnCAPKDetail(CapkInfo paramCapkInfo) {
    this.device.onReturnCAPKDetail(TypeMapper.toSettingsRecord(paramCapkInfo));
  }
  
  @Override
  public void onReturnReadTerminalSettingResult(Hashtable<String, Object> paramHashtable) {
    this.device.onReturnReadTerminalSettingsResult(TypeMapper.convertValues(paramHashtable));
  }
  
  @Override
  public void onReturnReadAIDResult(Hashtable<String, Object> paramHashtable) {
    this.device.onReturnReadTerminalSettingsResult(TypeMapper.convertValues(paramHashtable));
  }
  
  @Override
  public void onReturnNfcDetectCardResult(EmvSwipeController2.CardPollState paramCardPollState, Hashtable<String, Object> paramHashtable) {
    this.device.onReturnNfcDetectCardResult(TypeMapper.toCardStatusApi(paramCardPollState), paramHashtable);
  }
  
  @Override
  public void onRequestClearDisplay() {
    this.device.onRequestClearDisplay();
  }
  
  @Override
  public void onWaitingForCard(EmvSwipeController2.EntryMode paramEntryMode) {
    this.device.onWaitingForCard(TypeMapper.toEntryModeApi(paramEntryMode));
  }
  
  @Override
  public void onReturnCAPKList(List<CapkInfo> paramList) {
    ArrayList<AppRecord> arrayList = new ArrayList();
    for (int b = 0; b < paramList.size(); b++)
      arrayList.add(TypeMapper.toSettingsRecord(paramList.get(b))); 
    this.device.onReturnCAPKList(arrayList);
  }
  
  @Override
  public void onSessionError(EmvSwipeController2.SessionError paramSessionError, String paramString) {
    this.device.onSessionError(TypeMapper.toSessionErrorApi(paramSessionError), paramString);
  }
  
  @Override
  @Deprecated
  public void onReturnTransactionLog(String paramString) {}
  
  @Override
  public void onSessionInitialized() {
    this.device.onSessionInitialized();
  }
  
  @Override
  public void onReturnVasResult(EmvSwipeController2.VasStatus paramVasStatus, Hashtable<String, Object> paramHashtable) {
    this.device.onReturnVasResult(TypeMapper.toVasResultApi(paramVasStatus), paramHashtable);
  }
  
  @Override
  public void onRequestDisplayText(EmvSwipeController2.DisplayMessage paramDisplayMessage) {
    this.device.onRequestDisplayText(TypeMapper.toDisplayMessageApi(paramDisplayMessage));
  }
  
  @Override
  public void onReturnBatchData(String paramString) {
    this.device.onReturnBatchData(paramString);
  }
  
  @Override
  public void onBatchDataDetected() {
    this.device.handleCardRemoved();
  }
  
  @Override
  public void onEnterStandbyMode() {
    this.device.handleReaderIdle();
  }
  
  @Override
  public void onRequestSetAmount() {
    this.device.onRequestSetAmount();
  }
  
  @Override
  public void onRequestCheckServerConnectivity() {
    this.device.handleSignatureRequested();
  }
  
  @Override
  public void onRequestTerminalTime() {
    this.device.onRequestTerminalTime();
  }
  
  @Override
  public void onReturnEmvCardNumber(boolean paramBoolean, String paramString) {
    this.device.onReturnEmvCardNumber(paramBoolean, paramString);
  }
  
  @Override
  public void onReturnEncryptDataResult(boolean paramBoolean, Hashtable<String, String> paramHashtable) {
    this.device.onReturnEncryptDataResult(paramBoolean, paramHashtable);
  }
  
  @Override
  public void onReturnUpdateAIDResult(Hashtable<String, EmvSwipeController2.TlvStatus> paramHashtable) {
    this.device.handleTlvStatusTable(TypeMapper.toTlvErrorApiMap(paramHashtable));
  }
  
  @Override
  public void onReturnEmvLoadLog(String[] paramArrayOfString) {
    this.device.handleLanguageList(paramArrayOfString);
  }
  
  @Override
  public void onReturnPowerOnIccResult(boolean paramBoolean, String paramString1, String paramString2, int paramInt) {
    this.device.onReturnPowerOnIccResult(paramBoolean, paramString1, paramString2, paramInt);
  }
  
  @Override
  public void onTagsRead(boolean paramBoolean, Hashtable<String, String> paramHashtable) {
    this.device.handleTagsUpdated(paramBoolean, paramHashtable);
  }
  
  @Override
  @Deprecated
  public void onRequestAdviceProcess(String paramString) {}
  
  @Override
  public void onRequestOnlineProcess(String paramString) {
    this.device.onRequestOnlineProcess(paramString);
  }
  
  @Override
  public void onDevicePlugged() {
    this.device.onAudioDevicePlugged();
  }
  
  @Override
  public void onReturnReversalData(String paramString) {
    this.device.onReturnReversalData(paramString);
  }
  
  @Override
  public void onBatteryLow(EmvSwipeController2.BatteryLevel paramBatteryLevel) {
    this.device.onBatteryLow(TypeMapper.toBatteryLevelApi(paramBatteryLevel));
  }
  
  @Override
  public void onPowerButtonPressed() {
    this.device.onPowerButtonPressed();
  }
  
  @Override
  public void onOnlineProcessDataDetected() {
    this.device.handleOnlineProcessRequested();
  }
  
  @Override
  @Deprecated
  public void onReturnStartEmvResult(EmvSwipeController2.Outcome paramLegacyStatus, String paramString) {}
  
  @Override
  public void onReturnUpdateTerminalSettingResult(EmvSwipeController2.TlvStatus paramTlvStatus) {
    this.device.onReturnUpdateTerminalSettingsResult(TypeMapper.toTlvErrorApi(paramTlvStatus));
  }
  
  @Override
  public void onReturnEmvTransactionLog(String[] paramArrayOfString) {
    this.device.handleAidList(paramArrayOfString);
  }
  
  @Override
  public void onError(EmvSwipeController2.DeviceErrorCode paramDeviceErrorCode, String paramString) {
    this.device.onError(TypeMapper.toErrorCodeApi(paramDeviceErrorCode), paramString);
  }
  
  @Override
  public void onReturnEmvReport(String paramString) {
    this.device.onReturnEmvReport(paramString);
  }
  
  @Override
  public void onDeviceHere(boolean paramBoolean) {
    this.device.onDeviceHere(paramBoolean);
  }
  
  @Override
  public void onRequestPinEntry() {
    this.device.handlePinRequested();
  }
  
  @Override
  public void onReturnCancelCheckCardResult(boolean paramBoolean) {
    this.device.onReturnCancelCheckCardResult(paramBoolean);
  }
  
  @Override
  public void onRequestSelectApplication(ArrayList<String> paramArrayList) {
    this.device.onRequestSelectApplication(paramArrayList);
  }
  
  @Override
  public void onReturnEncryptPinResult(boolean paramBoolean, Hashtable<String, String> paramHashtable) {
    this.device.onReturnEncryptionPinResult(paramBoolean, paramHashtable);
  }
  
  @Override
  public void onReturnDeviceInfo(Hashtable<String, String> paramHashtable) {
    this.device.onReturnDeviceInfo(paramHashtable);
  }
  
  @Override
  public void onDeviceUnplugged() {
    this.device.onAudioDeviceUnplugged();
  }
  
  @Override
  public void onUsbDisconnected() {
    this.device.onUsbDisconnected();
  }
  
  @Override
  public void onReturnUpdateCAPKResult(boolean paramBoolean) {
    this.device.onReturnUpdateCAPKResult(paramBoolean);
  }
  
  @Override
  public void onNoDeviceDetected() {
    this.device.handleConnectionTimeout();
  }
  
  @Override
  @Deprecated
  public void onReversalDataDetected() {
    this.device.handleLegacyReset();
  }
  
  @Override
  public void onRequestReferProcess(String paramString) {
    this.device.handleMessageShown(paramString);
  }
  
  @Override
  public void onReturnNfcDataExchangeResult(boolean paramBoolean, Hashtable<String, String> paramHashtable) {
    this.device.onReturnNfcDataExchangeResult(paramBoolean, paramHashtable);
  }
  
  @Override
  public void onReturnEmvCardDataResult(boolean paramBoolean, String paramString) {
    this.device.onReturnEmvCardDataResult(paramBoolean, paramString);
  }
  
  @Override
  public void onPowerDown() {
    this.device.onPowerDown();
  }
  
  @Override
  public void onRequestFinalConfirm() {
    this.device.onRequestFinalConfirm();
  }
  
  @Override
  public void onDataRead(boolean paramBoolean, Hashtable<String, String> paramHashtable) {
    this.device.handleSettingsRead(paramBoolean, paramHashtable);
  }
  
  @Override
  public void onReturnViposBatchExchangeApduResult(Hashtable<Integer, String> paramHashtable) {
    this.device.handleIndexedValues(paramHashtable);
  }
  
  @Override
  public void onReturnCAPKLocation(String paramString) {
    this.device.onReturnCAPKLocation(paramString);
  }
  
  @Override
  public void onUsbConnected() {
    this.device.onUsbConnected();
  }
}
