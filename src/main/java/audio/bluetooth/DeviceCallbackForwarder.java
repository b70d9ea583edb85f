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
  public void onDeviceReset(boolean paramBoolean) {
    this.device.handleDeviceReset(paramBoolean);
  }
  
  @Override
  public void onPowerStateChanged(boolean paramBoolean) {
    this.device.handlePowerStateChanged(paramBoolean);
  }
  
  @Override
  public void onAmountSet(boolean paramBoolean, String paramString) {
    this.device.handleAmountSet(paramBoolean, paramString);
  }
  
  @Override
  public void onApduResultWithLength(boolean paramBoolean, String paramString, int paramInt) {
    Hashtable<String, Object> hashtable = new Hashtable<String, Object>();
    hashtable.put("", paramString);
    hashtable.put("apduLength", Integer.valueOf(paramInt));
    this.device.handleApduResult(paramBoolean, hashtable);
  }
  
  @Override
  public void onApduResult(boolean paramBoolean, String paramString) {
    Hashtable<String, Object> hashtable = new Hashtable<String, Object>();
    hashtable.put("", paramString);
    this.device.handleApduResult(paramBoolean, hashtable);
  }
  
  @Override
  @Deprecated
  public void onLegacyRestart() {
    this.device.handleRestart(true);
  }
  
  @Override
  @Deprecated
  public void onLegacyStatus(String paramString) {}
  
  @Override
  public void onTransactionResult(EmvSwipeController2.TransactionResult paramTransactionResult, Hashtable<String, String> paramHashtable) {
    this.device.handleTransactionResult(ApiConverter.transactionResultToApi(paramTransactionResult), paramHashtable);
  }
  
  @Override
  public void onCardDetectResult(EmvSwipeController2.CardDetectResult paramCardDetectResult, Hashtable<String, String> paramHashtable) {
    this.device.handleCardDetectResult(ApiConverter.cardDetectResultToApi(paramCardDetectResult), paramHashtable);
  }
  
  @Override
  public void onTlvStatusWithData(EmvSwipeController2.TlvStatus paramTlvStatus, String paramString) {
    this.device.handleTlvStatusWithData(ApiConverter.tlvErrorToApi(paramTlvStatus), paramString);
  }
  
  @Override
  public void onCommandRequest(String paramString) {
    this.device.sendCommand(paramString);
  }
  
  @Override
  public void onTransactionStarted() {
    this.device.handleTransactionStarted();
  }
  
  @Override
  public void onResultData(Hashtable<String, String> paramHashtable) {
    String str = paramHashtable.get("");
    // An incomplete result is held back until onResultRemainder delivers the rest.
    if (str == null || str.equals("")) {
      this.pendingParams = paramHashtable;
      this.device.requestResultRemainder();
    } else {
      this.device.handleResultData(paramHashtable);
    } 
  }
  
  @Override
  public void onResultRemainder(Hashtable<String, String> paramHashtable) {
    if (this.pendingParams != null) {
      Hashtable<String, String> hashtable1 = new Hashtable<String, String>();
      hashtable1.putAll(this.pendingParams);
      hashtable1.putAll(paramHashtable);
      this.device.handleResultData(hashtable1);
      this.pendingParams = null;
    } 
  }
  
  @Override
  public void onCapkInfo(CapkInfo paramCapkInfo) {
    this.device.handleCapkInfo(ApiConverter.toSettingsRecord(paramCapkInfo));
  }
  
  @Override
  public void onSessionData(Hashtable<String, Object> paramHashtable) {
    this.device.handleSessionData(ApiConverter.convertValues(paramHashtable));
  }
  
  @Override
  public void onSessionDataUpdate(Hashtable<String, Object> paramHashtable) {
    this.device.handleSessionData(ApiConverter.convertValues(paramHashtable));
  }
  
  @Override
  public void onCardPollResult(EmvSwipeController2.CardPollState paramCardPollState, Hashtable<String, Object> paramHashtable) {
    this.device.handleCardPollResult(ApiConverter.cardStatusToApi(paramCardPollState), paramHashtable);
  }
  
  @Override
  public void onTransactionCancelled() {
    this.device.handleTransactionCancelled();
  }
  
  @Override
  public void onEntryMode(EmvSwipeController2.EntryMode paramEntryMode) {
    this.device.handleEntryMode(ApiConverter.toEntryModeApi(paramEntryMode));
  }
  
  @Override
  public void onCapkList(List<CapkInfo> paramList) {
    ArrayList<AppRecord> arrayList = new ArrayList();
    for (int b = 0; b < paramList.size(); b++)
      arrayList.add(ApiConverter.toSettingsRecord(paramList.get(b))); 
    this.device.handleCapkList(arrayList);
  }
  
  @Override
  public void onSessionError(EmvSwipeController2.SessionError paramSessionError, String paramString) {
    this.device.handleSessionError(ApiConverter.toSessionErrorApi(paramSessionError), paramString);
  }
  
  @Override
  @Deprecated
  public void onLegacyData(String paramString) {}
  
  @Override
  public void onPinCancelled() {
    this.device.handlePinCancelled();
  }
  
  @Override
  public void onVasResult(EmvSwipeController2.VasStatus paramVasStatus, Hashtable<String, Object> paramHashtable) {
    this.device.handleVasResult(ApiConverter.toVasResultApi(paramVasStatus), paramHashtable);
  }
  
  @Override
  public void onDisplayMessage(EmvSwipeController2.DisplayMessage paramDisplayMessage) {
    this.device.handleDisplayMessage(ApiConverter.toDisplayMessageApi(paramDisplayMessage));
  }
  
  @Override
  public void onBatchData(String paramString) {
    this.device.handleBatchData(paramString);
  }
  
  @Override
  public void onCardRemoved() {
    this.device.handleCardRemoved();
  }
  
  @Override
  public void onReaderIdle() {
    this.device.handleReaderIdle();
  }
  
  @Override
  public void onWaitingForCard() {
    this.device.handleWaitingForCard();
  }
  
  @Override
  public void onSignatureRequested() {
    this.device.handleSignatureRequested();
  }
  
  @Override
  public void onPrintRequested() {
    this.device.handlePrintRequested();
  }
  
  @Override
  public void onTerminalTimeSet(boolean paramBoolean, String paramString) {
    this.device.handleTerminalTimeSet(paramBoolean, paramString);
  }
  
  @Override
  public void onConfigUpdated(boolean paramBoolean, Hashtable<String, String> paramHashtable) {
    this.device.handleConfigUpdated(paramBoolean, paramHashtable);
  }
  
  @Override
  public void onTlvStatusTable(Hashtable<String, EmvSwipeController2.TlvStatus> paramHashtable) {
    this.device.handleTlvStatusTable(ApiConverter.tlvStatusTableToApi(paramHashtable));
  }
  
  @Override
  public void onLanguageList(String[] paramArrayOfString) {
    this.device.handleLanguageList(paramArrayOfString);
  }
  
  @Override
  public void onKeyExchangeResult(boolean paramBoolean, String paramString1, String paramString2, int paramInt) {
    this.device.handleKeyExchangeResult(paramBoolean, paramString1, paramString2, paramInt);
  }
  
  @Override
  public void onTagsUpdated(boolean paramBoolean, Hashtable<String, String> paramHashtable) {
    this.device.handleTagsUpdated(paramBoolean, paramHashtable);
  }
  
  @Override
  @Deprecated
  public void onLegacyMessage(String paramString) {}
  
  @Override
  public void onTerminalData(String paramString) {
    this.device.handleTerminalData(paramString);
  }
  
  @Override
  public void onDeviceConnected() {
    this.device.handleDeviceConnected();
  }
  
  @Override
  public void onKsnReceived(String paramString) {
    this.device.handleKsnReceived(paramString);
  }
  
  @Override
  public void onBatteryLevel(EmvSwipeController2.BatteryLevel paramBatteryLevel) {
    this.device.handleBatteryLevel(ApiConverter.toBatteryLevelApi(paramBatteryLevel));
  }
  
  @Override
  public void onBatteryLow() {
    this.device.handleBatteryLow();
  }
  
  @Override
  public void onOnlineProcessRequested() {
    this.device.handleOnlineProcessRequested();
  }
  
  @Override
  @Deprecated
  public void onLegacyError(EmvSwipeController2.LegacyStatus paramLegacyStatus, String paramString) {}
  
  @Override
  public void onTlvStatus(EmvSwipeController2.TlvStatus paramTlvStatus) {
    this.device.handleTlvStatus(ApiConverter.tlvErrorToApi(paramTlvStatus));
  }
  
  @Override
  public void onAidList(String[] paramArrayOfString) {
    this.device.handleAidList(paramArrayOfString);
  }
  
  @Override
  public void onError(EmvSwipeController2.DeviceErrorCode paramDeviceErrorCode, String paramString) {
    this.device.handleError(ApiConverter.toErrorCodeApi(paramDeviceErrorCode), paramString);
  }
  
  @Override
  public void onDebugText(String paramString) {
    this.device.handleDebugText(paramString);
  }
  
  @Override
  public void onBeepPlayed(boolean paramBoolean) {
    this.device.handleBeepPlayed(paramBoolean);
  }
  
  @Override
  public void onPinRequested() {
    this.device.handlePinRequested();
  }
  
  @Override
  public void onDisplayCleared(boolean paramBoolean) {
    this.device.handleDisplayCleared(paramBoolean);
  }
  
  @Override
  public void onBatchList(ArrayList<String> paramArrayList) {
    this.device.handleBatchList(paramArrayList);
  }
  
  @Override
  public void onCardNumberResult(boolean paramBoolean, Hashtable<String, String> paramHashtable) {
    this.device.handleCardNumberResult(paramBoolean, paramHashtable);
  }
  
  @Override
  public void onDeviceInfo(Hashtable<String, String> paramHashtable) {
    this.device.handleDeviceInfo(paramHashtable);
  }
  
  @Override
  public void onDeviceDisconnected() {
    this.device.handleDeviceDisconnected();
  }
  
  @Override
  public void onUpdateFinished() {
    this.device.handleUpdateFinished();
  }
  
  @Override
  public void onKeyInjected(boolean paramBoolean) {
    this.device.handleKeyInjected(paramBoolean);
  }
  
  @Override
  public void onConnectionTimeout() {
    this.device.handleConnectionTimeout();
  }
  
  @Override
  @Deprecated
  public void onLegacyReset() {
    this.device.handleLegacyReset();
  }
  
  @Override
  public void onMessageShown(String paramString) {
    this.device.handleMessageShown(paramString);
  }
  
  @Override
  public void onEmvCardDataResult(boolean paramBoolean, Hashtable<String, String> paramHashtable) {
    this.device.handleEmvCardDataResult(paramBoolean, paramHashtable);
  }
  
  @Override
  public void onEncryptedDataResult(boolean paramBoolean, String paramString) {
    this.device.handleEncryptedDataResult(paramBoolean, paramString);
  }
  
  @Override
  public void onPowerDown() {
    this.device.handlePowerDown();
  }
  
  @Override
  public void onFinalConfirmRequested() {
    this.device.handleFinalConfirmRequested();
  }
  
  @Override
  public void onSettingsRead(boolean paramBoolean, Hashtable<String, String> paramHashtable) {
    this.device.handleSettingsRead(paramBoolean, paramHashtable);
  }
  
  @Override
  public void onIndexedValues(Hashtable<Integer, String> paramHashtable) {
    this.device.handleIndexedValues(paramHashtable);
  }
  
  @Override
  public void onSerialNumber(String paramString) {
    this.device.handleSerialNumber(paramString);
  }
  
  @Override
  public void onUpdateStarted() {
    this.device.handleUpdateStarted();
  }
}
