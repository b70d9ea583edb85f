/*
 * Public facade: a single shared instance wraps one EmvSwipeController, and each public method
 * writes a UI log line and then forwards to a controller method. Results and requests come back
 * through EmvListener callbacks, many of which report their outcome with the enums declared here.
 * getInstance builds the instance on the first call and afterwards only swaps the listener.
 * deleteController shuts the session and clears the instance, so the next getInstance builds a new
 * controller.
 */
package app.emv;

import android.content.Context;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class EmvSwipeController2 {
    /**
     * Set on each construction to whether the named OTA controller class can be loaded.
     */
    static boolean otaAvailable;
    static EmvSwipeController2 instance;
    EmvSwipeController controller;

    EmvSwipeController2(Context context, EmvListener listener) {
        this.controller = new EmvSwipeController(context, listener);
        otaAvailable = isClassAvailable("com.stripe.bbpos.bbdevice.ota.BBDeviceOTAController");
    }

    /**
     * The listener is checked on every call, the context only when a new instance is built; a
     * later call with a null context still returns the existing instance. The log line is written
     * before either check.
     */
    public static EmvSwipeController2 getInstance(Context context, EmvListener listener) {
        Logger.writeUiLog("[EmvSwipeController] [getInstance]");
        if (listener == null) {
            throw new IllegalArgumentException("EmvSwipeControllerListener cannot be null");
        }
        if (instance == null) {
            if (context == null) {
                throw new IllegalArgumentException("Context cannot be null");
            }
            instance = new EmvSwipeController2(context, listener);
        } else {
            // An existing instance keeps its controller; only EmvSwipeController's static listener
            // field is replaced, so the most recent listener applies to every caller.
            EmvSwipeController.listener = listener;
        }
        return instance;
    }

    public void selectApplication(int index) {
        Logger.writeUiLog("[EmvSwipeController] [selectApplication] index : " + index);
        this.controller.selectApplication(index);
    }

    public void updateCapk(CapkInfo capkInfo) {
        Logger.writeUiLog("[EmvSwipeController] [updateCAPK] capk : " + capkInfo);
        this.controller.updateCapk(capkInfo);
    }

    public void sendReferProcessResult(ReferralResult referralResult) {
        Logger.writeUiLog("[EmvSwipeController] [sendReferProcessResult] referralResult : " + referralResult);
        this.controller.sendReferProcessResult(referralResult);
    }

    /**
     * The string is passed unchanged to sendDataBlocks and also written in full to the UI log.
     */
    public void encryptData(String data) {
        Logger.writeUiLog("[EmvSwipeController] [encryptData] data : " + data);
        this.controller.sendDataBlocks(data);
    }

    /**
     * The bytes go unchanged to startAudioUpdate; only the log line shows them as hex.
     */
    public void runInternalFunction(byte[] firmwareVersion) {
        Logger.writeUiLog("[EmvSwipeController] [internalFunction1] arg0 : " + DataConverter.bytesToHex(firmwareVersion));
        this.controller.startAudioUpdate(firmwareVersion);
    }

    public void sendServerConnectivity(boolean isConnected) {
        Logger.writeUiLog("[EmvSwipeController] [sendServerConnectivity] isConnected : " + isConnected);
        this.controller.sendServerConnectivity(isConnected);
    }

    public void cancelCheckCard() {
        Logger.writeUiLog("[EmvSwipeController] [cancelCheckCard]");
        this.controller.cancelCheckCard();
    }

    public void setDetectDeviceChange(boolean detect) {
        Logger.writeUiLog("[EmvSwipeController] [setDetectDeviceChange]");
        this.controller.setDetectDeviceChange(detect);
    }

    /**
     * Forwards to sendCancelSelect on the wrapped controller.
     */
    public void cancelSelectApplication() {
        Logger.writeUiLog("[EmvSwipeController] [cancelSelectApplication]");
        this.controller.sendCancelSelect();
    }

    /**
     * Class.forName also initializes the class when it is found. Only ClassNotFoundException gives
     * false; linkage or initializer errors reach the caller.
     */
    static boolean isClassAvailable(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public void startEmv(Hashtable<String, Object> data) {
        Logger.writeUiLog("[EmvSwipeController] [startEmv] data : " + data);
        this.controller.startTransaction(data);
    }

    /**
     * The old object keeps its controller, but the next getInstance builds a new one and needs a
     * non-null context again.
     */
    public void deleteController() {
        Logger.writeUiLog("[EmvSwipeController] [deleteEmvSwipeController]");
        this.controller.shutdownSession();
        instance = null;
    }

    public void sendOnlineProcessResult(String tlv) {
        Logger.writeUiLog("[EmvSwipeController] [sendOnlineProcessResult] tlv : " + tlv);
        this.controller.sendOnlineProcessResult(tlv);
    }

    public void getDeviceInfo() {
        Logger.writeUiLog("[EmvSwipeController] [getDeviceInfo]");
        this.controller.getDeviceInfo();
    }

    public void viposBatchExchangeApdu(Hashtable<Integer, String[]> apduCommands) {
        Logger.writeUiLog("[EmvSwipeController] [viposBatchExchangeApdu] apduCommands : " + apduCommands);
        this.controller.startBatchApdus(apduCommands);
    }

    public void setAutoConfig(String settings) {
        Logger.writeUiLog("[EmvSwipeController] [setAutoConfig] settings : " + settings);
        this.controller.setAutoConfig(settings);
    }

    public void getKsn() {
        Logger.writeUiLog("[EmvSwipeController] [getKsn]");
        this.controller.getKsn();
    }

    public void resetConfig() {
        Logger.writeUiLog("[EmvSwipeController] [resetConfig]");
        this.controller.resetConfig();
    }

    /**
     * Forwards to resumeDevice on the wrapped controller.
     */
    public void resetSession() {
        Logger.writeUiLog("[EmvSwipeController] [resetSession]");
        this.controller.resumeDevice();
    }

    public void stopAudio() {
        Logger.writeUiLog("[EmvSwipeController] [stopAudio]");
        // resetSession runs first, so resumeDevice reaches the controller before stopAudio.
        resetSession();
        this.controller.stopAudio();
    }

    public enum PaddingMode {
        ZERO_PADDING,
        PKCS7
    }

    public enum CipherMode {
        TDES_ECB,
        TDES_CBC,
        AES_ECB,
        AES_CBC,
        MAC_ANSI_X9_9,
        MAC_ANSI_X9_19,
        MAC_METHOD_1,
        MAC_METHOD_2
    }

    /**
     * Reported per key by onReturnUpdateAIDResult, and alone by
     * onReturnUpdateTerminalSettingResult and onReturnReadTerminalSettingResultWithValue.
     */
    public enum TlvStatus {
        SUCCESS,
        TAG_NOT_FOUND,
        LENGTH_INCORRECT,
        TLV_INCORRECT,
        BOOTLOADER_NOT_SUPPORT,
        TAG_NOT_ALLOWED_TO_ACCESS,
        USER_DEFINED_DATA_NOT_ENALBLED,
        TAG_NOT_WRITTEN_CORRECTLY,
        INVALID_VALUE
    }

    /**
     * Passed to onSessionError together with a message string.
     */
    public enum SessionError {
        FIRMWARE_NOT_SUPPORTED,
        INVALID_SESSION,
        INVALID_VENDOR_TOKEN,
        SESSION_NOT_INITIALIZED
    }

    /**
     * Passed to onWaitingForCard.
     */
    public enum EntryMode {
        SWIPE,
        INSERT,
        TAP,
        SWIPE_OR_INSERT,
        SWIPE_OR_TAP,
        INSERT_OR_TAP,
        SWIPE_OR_INSERT_OR_TAP,
        MANUAL_PAN_ENTRY,
        QR_CODE
    }

    /**
     * Passed to onError together with a message string.
     */
    public enum DeviceErrorCode {
        UNKNOWN,
        CMD_NOT_AVAILABLE,
        TIMEOUT,
        DEVICE_RESET,
        DEVICE_BUSY,
        INPUT_OUT_OF_RANGE,
        INPUT_INVALID_FORMAT,
        INPUT_ZERO_VALUES,
        INPUT_INVALID,
        CASHBACK_NOT_SUPPORTED,
        CRC_ERROR,
        COMM_ERROR,
        VOLUME_WARNING_NOT_ACCEPTED,
        FAIL_TO_START_AUDIO,
        COMM_LINK_UNINITIALIZED,
        INVALID_FUNCTION_IN_CURRENT_MODE,
        USB_DEVICE_NOT_FOUND,
        USB_DEVICE_PERMISSION_DENIED,
        USB_NOT_SUPPORTED,
        HARDWARE_NOT_SUPPORTED,
        TAMPER,
        PCI_ERROR
    }

    public enum ReadMode {
        READ_1ST,
        READ_NEXT
    }

    /**
     * Passed to onReturnStartEmvResult together with a ksn string.
     */
    public enum Outcome {
        SUCCESS,
        FAIL
    }

    public enum ConnectionType {
        NONE,
        AUDIO,
        USB
    }

    /**
     * Reported by onReturnNfcDetectCardResult along with a data table.
     */
    public enum CardPollState {
        WAITING_FOR_CARD,
        CARD_DETECTED,
        WAITING_CARD_REMOVAL,
        CARD_REMOVED,
        TIMEOUT,
        CARD_NOT_SUPPORTED,
        MULTIPLE_CARD_DETECTED
    }

    public enum StartMode {
        START,
        START_WITH_FORCE_ONLINE
    }

    public enum KeyType {
        TEK,
        TAK,
        TPK
    }

    /**
     * Passed to onBatteryLow.
     */
    public enum BatteryLevel {
        LOW,
        CRITICALLY_LOW
    }

    public enum InitError {
        PHONE_NOT_SUPPORTED,
        INTERRUPTED
    }

    /**
     * Reported by onReturnVasResult along with a data table.
     */
    public enum VasStatus {
        SUCCESS,
        VAS_DATA_NOT_FOUND,
        VAS_DATA_NOT_ACTIVATED,
        USER_INTERVENTION_REQUIRED,
        INCORRECT_COMMAND_DATA,
        UNSUPPORTED_APP_VERSION,
        NON_VAS_CARD_DETECTED
    }

    /**
     * Reported by onReturnTransactionResult along with a string table.
     */
    public enum TransactionResult {
        APPROVED,
        TERMINATED,
        DECLINED,
        CANCELED_OR_TIMEOUT,
        CAPK_FAIL,
        NOT_ICC,
        CARD_BLOCKED,
        DEVICE_ERROR,
        CARD_NOT_SUPPORTED,
        MISSING_MANDATORY_DATA,
        NO_EMV_APPS,
        INVALID_ICC_DATA,
        CONDITION_NOT_SATISFIED,
        APPLICATION_BLOCKED,
        ICC_CARD_REMOVED,
        CANCELED,
        TIMEOUT
    }

    public enum RandomKeySource {
        BY_DEVICE_16_BYTES_RANDOM_NUMBER,
        BY_DEVICE_8_BYTES_RANDOM_NUMBER,
        BOTH,
        BY_SERVER_16_BYTES_WORKING_KEY,
        BY_SERVER_8_BYTES_WORKING_KEY,
        STORED_IN_DEVICE_16_BYTES_KEY
    }

    public enum TransactionType {
        GOODS,
        SERVICES,
        CASHBACK,
        INQUIRY,
        TRANSFER,
        PAYMENT,
        REFUND,
        CASH
    }

    /**
     * Reported by onReturnCheckCardResult along with a table of decoded values.
     */
    public enum CardDetectResult {
        NONE,
        INSERTED_CARD,
        NOT_ICC,
        BAD_SWIPE,
        MCR,
        MAG_HEAD_FAIL,
        NO_RESPONSE,
        TRACK2_ONLY,
        NFC_TRACK2,
        USE_ICC_CARD,
        TAP_CARD_DETECTED,
        MANUAL_PAN_ENTRY,
        CARD_NOT_SUPPORTED
    }

    /**
     * Passed to onRequestDisplayText.
     */
    public enum DisplayMessage {
        AMOUNT,
        AMOUNT_OK_OR_NOT,
        APPROVED,
        CALL_YOUR_BANK,
        CANCEL_OR_ENTER,
        CARD_ERROR,
        DECLINED,
        ENTER_AMOUNT,
        ENTER_PIN,
        INCORRECT_PIN,
        INSERT_CARD,
        NOT_ACCEPTED,
        PIN_OK,
        PLEASE_WAIT,
        PROCESSING_ERROR,
        REMOVE_CARD,
        USE_CHIP_READER,
        USE_MAG_STRIPE,
        TRY_AGAIN,
        REFER_TO_YOUR_PAYMENT_DEVICE,
        TRANSACTION_TERMINATED,
        TRY_ANOTHER_INTERFACE,
        ONLINE_REQUIRED,
        PROCESSING,
        WELCOME,
        PRESENT_ONLY_ONE_CARD,
        CAPK_LOADING_FAILED,
        LAST_PIN_TRY,
        INSERT_OR_TAP_CARD,
        SELECT_ACCOUNT,
        APPROVED_PLEASE_SIGN,
        TAP_CARD_AGAIN,
        AUTHORISING,
        INSERT_SWIPE_OR_TRY_ANOTHER_CARD,
        INSERT_OR_SWIPE_CARD,
        MULTIPLE_CARDS_DETECTED,
        TIMEOUT,
        APPLICATION_EXPIRED,
        FINAL_CONFIRM,
        SHOW_THANK_YOU,
        PIN_TRY_LIMIT_EXCEEDED,
        NOT_ICC_CARD,
        CARD_INSERTED,
        CARD_REMOVED,
        NO_EMV_APPS,
        CTL_NO_EMV_APPS,
        CTL_APP_NOT_SUPPORTED,
        CTL_TRANSACTION_LIMIT_EXCEEDED
    }

    enum PowerStatus {
        SUCCESS,
        NOT_YET_POWER_ON,
        NO_RESPONSE
    }

    /**
     * Taken by sendReferProcessResult and forwarded unchanged to the controller.
     */
    public enum ReferralResult {
        APPROVED,
        DECLINED
    }

    public enum SessionMode {
        VAS,
        DUAL,
        SINGLE,
        PAYMENT
    }

    /**
     * Supplied to getInstance; a null listener is rejected. It is handed to the EmvSwipeController
     * constructor on the first call, or set on that class's static field when the instance already
     * exists.
     */
    public interface EmvListener {
        void onRequestSetAmount();

        void onReturnCancelCheckCardResult(boolean isSuccess);

        void onRequestFinalConfirm();

        void onRequestTerminalTime();

        void onReturnEmvCardBalance(boolean isSuccess, String tlv);

        void onReturnReadTerminalSettingResult(Hashtable<String, Object> data);

        void onReturnUpdateAIDResult(Hashtable<String, TlvStatus> data);

        void onRequestVerifyID(String tlv);

        void onRequestCheckServerConnectivity();

        void onSessionInitialized();

        void onRequestClearDisplay();

        void onReturnViposBatchExchangeApduResult(Hashtable<Integer, String> data);

        void onReturnPowerOffIccResult(boolean isSuccess);

        void onReturnEmvLoadLog(String[] logs);

        void onDeviceReset();

        void onRequestReferProcess(String pan);

        void onReturnBatchData(String tlv);

        void onReturnEncryptPinResult(boolean isSuccess, Hashtable<String, String> data);

        void onReturnDeviceInfo(Hashtable<String, String> deviceInfo);

        void onPowerButtonPressed();

        void onReturnReadAIDResult(Hashtable<String, Object> data);

        void onReturnEmvReport(String tlv);

        void onRequestSelectApplication(ArrayList<String> appList);

        void onReturnNfcDataExchangeResult(boolean isSuccess, Hashtable<String, String> data);

        void onPowerDown();

        void onRequestOnlineProcess(String tlv);

        void onUsbDisconnected();

        void onDeviceHere(boolean isHere);

        void onReturnReversalData(String tlv);

        void onReturnEmvReportList(Hashtable<String, String> data);

        void onOnlineProcessDataDetected();

        void onReversalDataDetected();

        void onReturnTransactionLog(String tlv);

        void onBatchDataDetected();

        void onReturnCAPKList(List<CapkInfo> capkList);

        void onReturnPowerOnIccResult(boolean isSuccess, String ksn, String atr, int atrLength);

        void onDevicePlugged();

        void onReturnEmvCardDataResult(boolean isSuccess, String tlv);

        void onReturnViposExchangeApduResult(String apdu);

        void onDeviceUnplugged();

        void onWaitingForCard(EntryMode entryMode);

        void onReturnUpdateTerminalSettingResult(TlvStatus status);

        void onNoDeviceDetected();

        void onSessionError(SessionError sessionError, String errorMessage);

        void onReturnUpdateCAPKResult(boolean isSuccess);

        void onReturnVasResult(VasStatus status, Hashtable<String, Object> data);

        void onUsbConnected();

        void onReturnStartEmvResult(Outcome outcome, String ksn);

        void onEnterStandbyMode();

        void onError(DeviceErrorCode errorCode, String errorMessage);

        void onRequestAdviceProcess(String tlv);

        void onRequestDisplayText(DisplayMessage displayMessage);

        void onReturnEncryptDataResult(boolean isSuccess, Hashtable<String, String> data);

        void onReturnNfcDetectCardResult(CardPollState cardPollState, Hashtable<String, Object> data);

        void onReturnCAPKDetail(CapkInfo capk);

        void onBatteryLow(BatteryLevel batteryLevel);

        void onReturnEmvCardNumber(boolean isSuccess, String cardNumber);

        void onRequestStartEmv();

        void onReturnTransactionResult(TransactionResult transactionResult, Hashtable<String, String> data);

        void onReturnKsn(Hashtable<String, String> ksnTable);

        void onReturnCheckCardResult(CardDetectResult cardDetectResult, Hashtable<String, String> decodeData);

        void onRequestPinEntry();

        void onReturnReadTerminalSettingResultWithValue(TlvStatus status, String value);

        void onReturnApduResult(boolean isSuccess, String apdu, int apduLength);

        void onReturnApduResultWithPkcs7Padding(boolean isSuccess, String apdu);

        void onReturnEmvTransactionLog(String[] transactionLogs);

        void onReturnCAPKLocation(String location);
    }
}
