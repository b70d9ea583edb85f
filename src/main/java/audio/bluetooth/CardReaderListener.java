/*
 * Bridges the terminal and the reader library's Device. startEmv turns the terminal's enum values
 * into the library's and records the transaction type, amount and currency in a DeviceState, which
 * connection events later reset. Static fields are shared across controllers: the main-thread
 * Handler, the newest controller as commandSender, and the Bluetooth device of the last connection
 * event. The connection mode is kept per controller and changes only in connectBT and onMode. Of
 * the event methods, some forward to Callbacks, some only change state, and many have empty
 * bodies; the enums at the end are the terminal-side types the callbacks use.
 */
package audio.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.stripe.bbpos.bbdevice001.Device;
import com.stripe.bbpos.bbdevice001.TlvParser;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * The Bluetooth reader controller the terminal drives. Its commands go to the reader core
 * ({@link Device}); the core's events come back through {@link DeviceListenerAdapter} to the
 * onXxx methods below, which hand them on to the {@link Callbacks} the controller was created with.
 */
public class CardReaderListener {
    /**
     * Made by the first create and reused by every later controller; it is bound to the main
     * looper.
     */
    static Handler mainHandler;
    /** The controller that re-sends queued commands when their timeout fires. */
    static CardReaderListener commandSender;
    /**
     * Set true by onBTConnected and false by onBTDisconnected of any controller.
     */
    static boolean started;
    static BluetoothDevice activeDevice;

    final CommandStateMachine commandState = new CommandStateMachine();
    /**
     * Given this controller. It takes the type, amount and currency of each startEmv and the
     * device of each connection, and is reset on disconnection and on onConnectionReset.
     */
    final DeviceState deviceState = new DeviceState(this);
    final CommandTimeoutTask commandTimeoutTask = new CommandTimeoutTask(this);
    private final Callbacks callbacks;
    private final Device device;
    /**
     * Set to BLUETOOTH by connectBT before the connection exists, so it does not mean connected;
     * onBTDisconnected leaves it unchanged.
     */
    private ConnectionModeApi connectionMode = ConnectionModeApi.NONE;

    private CardReaderListener(Context context, Callbacks callbacks) {
        this.callbacks = callbacks;
        // Each controller owns its own Device, and the adapter holds this controller, so the
        // Device's events come back to this instance.
        this.device = new Device(context, new DeviceListenerAdapter(this));
    }

    /** Creates a controller that reports to the given callbacks. */
    public static CardReaderListener create(Context context, Callbacks callbacks) {
        // Only the first create makes the Handler; later ones reuse it.
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        CardReaderListener controller = new CardReaderListener(context, callbacks);
        commandSender = controller;
        return controller;
    }

    /** Decodes a TLV hex string into a map from each tag (upper-case hex) to its value. */
    public static Map<String, String> decodeTlv(String tlv) {
        return TlvParser.toTagMap(tlv);
    }

    public void connectBT(BluetoothDevice bluetoothDevice) {
        connectionMode = ConnectionModeApi.BLUETOOTH;
        // The mode is set before the Device is asked to connect and stays BLUETOOTH whatever the
        // outcome.
        device.connectBT(bluetoothDevice);
    }

    public void disconnectBT() {
        device.disconnectBT();
    }

    public void getDeviceInfo() {
        device.getDeviceInfo();
    }

    /**
     * Starts a transaction: the table holds the terminal's own enums (StartModeApi, EntryModeApi,
     * TransactionTypeApi), which the reader core takes as its own.
     */
    public void startEmv(Hashtable<String, Object> data) {
        // A copy, so the caller's table stays unchanged; values that are not the terminal's enums,
        // such as the library's own or strings, pass through as they are.
        Hashtable<String, Object> params = new Hashtable<>(data);
        Object value = data.get("emvOption");
        if (value instanceof StartModeApi) {
            // valueOf matches by name, so START becomes Device.EmvOption.START; a name the library
            // enum lacks throws IllegalArgumentException and the Device is never called.
            params.put("emvOption", Device.EmvOption.valueOf(((StartModeApi) value).name()));
        }
        value = data.get("checkCardMode");
        if (value instanceof EntryModeApi) {
            params.put("checkCardMode", Device.CheckCardMode.valueOf(((EntryModeApi) value).name()));
        }
        value = data.get("transactionType");
        if (value instanceof TransactionTypeApi) {
            params.put("transactionType", Device.TransactionType.valueOf(((TransactionTypeApi) value).name()));
            // The DeviceState receives the name, such as "GOODS", only when the type came as a
            // TransactionTypeApi.
            deviceState.setTransactionType(((TransactionTypeApi) value).name());
        }
        // String.valueOf stores the text "null" for a missing amount or currency, not a null.
        deviceState.setAmount(String.valueOf(data.get("amount")));
        deviceState.setCurrency(String.valueOf(data.get("currencyCode")));
        // The Device receives the converted copy, not the caller's table.
        device.startEmv(params);
    }

    public void cancelCheckCard() {
        device.cancelCheckCard();
    }

    public void selectApplication(int index) {
        device.selectApplication(index);
    }

    public void sendOnlineProcessResult(String tlv) {
        device.sendOnlineProcessResult(tlv);
    }

    /** Sends a raw command (hex) to the reader; used to re-send the head of the command queue. */
    void sendCommand(String command) {
        // The command goes out as given; framing and any reply are left to the Device.
        device.sendCommandHex(command);
    }

    ConnectionModeApi getConnectionMode() {
        return connectionMode;
    }

    void onBTConnected(BluetoothDevice device) {
        // Static, so these reflect the last connection any controller saw.
        started = true;
        activeDevice = device;
        deviceState.setBluetoothDevice(device);
        callbacks.onBTConnected(device);
    }

    void onBTDisconnected() {
        started = false;
        activeDevice = null;
        // DeviceState is reset before the callback runs, so the terminal's handler already sees it
        // cleared.
        deviceState.reset();
        callbacks.onBTDisconnected();
    }

    void onBTReturnScanResults(List<BluetoothDevice> devices) {
        callbacks.onBTReturnScanResults(devices);
    }

    void onRequestStartEmv() {
        callbacks.onRequestStartEmv();
    }

    void onSerialConnected() {
        callbacks.onSerialConnected();
    }

    void onReturnEmvCardDataResult(boolean success, String cardData) {
        callbacks.onReturnEmvCardDataResult(success, cardData);
    }

    void onDeviceReset() {
        callbacks.onDeviceReset();
    }

    void onSessionInitialized() {
        callbacks.onSessionInitialized();
    }

    void onReturnCancelCheckCardResult(boolean success) {
        callbacks.onReturnCancelCheckCardResult(success);
    }

    void onPowerButtonPressed() {
        callbacks.onPowerButtonPressed();
    }

    void onAudioDeviceUnplugged() {
        callbacks.onAudioDeviceUnplugged();
    }

    void onReturnBatchData(String batchData) {
        callbacks.onReturnBatchData(batchData);
    }

    void onReturnEncryptDataResult(boolean success, Hashtable<String, String> data) {
        callbacks.onReturnEncryptDataResult(success, data);
    }

    void onReturnNfcDetectCardResult(CardStatusApi status, Hashtable<String, Object> data) {
        callbacks.onReturnNfcDetectCardResult(status, data);
    }

    void onPrintDataEnd() {
        callbacks.onPrintDataEnd();
    }

    void onReturnCheckCardResult(CardDetectResultApi result, Hashtable<String, String> data) {
        callbacks.onReturnCheckCardResult(result, data);
    }

    void onRequestPrintData(int value, boolean flag) {
        callbacks.onRequestPrintData(value, flag);
    }

    void onRequestDisplayAsterisk(int length) {
        callbacks.onRequestDisplayAsterisk(length);
    }

    void onReturnCAPKDetail(AppRecord capk) {
        callbacks.onReturnCAPKDetail(capk);
    }

    void onReturnPowerOnIccResult(boolean success, String ksn, String atr, int atrLength) {
        callbacks.onReturnPowerOnIccResult(success, ksn, atr, atrLength);
    }

    void onAudioDevicePlugged() {
        callbacks.onAudioDevicePlugged();
    }

    void onReturnUpdateTerminalSettingsResult(TlvErrorApi status) {
        callbacks.onReturnUpdateTerminalSettingsResult(status);
    }

    void onSerialDisconnected() {
        callbacks.onSerialDisconnected();
    }

    void onReturnDisableInputAmountResult(boolean success) {
        callbacks.onReturnDisableInputAmountResult(success);
    }

    void onReturnAmountConfirmResult(boolean confirmed) {
        callbacks.onReturnAmountConfirmResult(confirmed);
    }

    void onWaitingReprintOrPrintNext() {
        callbacks.onWaitingReprintOrPrintNext();
    }

    void onReturnAmount(Hashtable<String, String> amount) {
        callbacks.onReturnAmount(amount);
    }

    void onBatteryLow(BatteryLevelApi level) {
        callbacks.onBatteryLow(level);
    }

    void onReturnEnableInputAmountResult(boolean success) {
        callbacks.onReturnEnableInputAmountResult(success);
    }

    void onRequestTerminalTime() {
        callbacks.onRequestTerminalTime();
    }

    void onDeviceHere(boolean here) {
        callbacks.onDeviceHere(here);
    }

    void onRequestClearDisplay() {
        callbacks.onRequestClearDisplay();
    }

    void onReturnEmvCardNumber(boolean success, String cardNumber) {
        callbacks.onReturnEmvCardNumber(success, cardNumber);
    }

    void onReturnReadTerminalSettingsResult(Hashtable<String, Object> settings) {
        callbacks.onReturnReadTerminalSettingsResult(settings);
    }

    void onWaitingForCard(EntryModeApi mode) {
        callbacks.onWaitingForCard(mode);
    }

    void onReturnVasResult(VasResultApi result, Hashtable<String, Object> data) {
        callbacks.onReturnVasResult(result, data);
    }

    void onRequestFinalConfirm() {
        callbacks.onRequestFinalConfirm();
    }

    void onPowerDown() {
        callbacks.onPowerDown();
    }

    void onRequestDisplayText(DisplayMessageApi message) {
        callbacks.onRequestDisplayText(message);
    }

    void onReturnUpdateCAPKResult(boolean success) {
        callbacks.onReturnUpdateCAPKResult(success);
    }

    void onSessionError(SessionErrorApi error, String message) {
        callbacks.onSessionError(error, message);
    }

    void onUsbConnected() {
        callbacks.onUsbConnected();
    }

    void onReturnApduResult(boolean success, Hashtable<String, Object> data) {
        callbacks.onReturnApduResult(success, data);
    }

    void onRequestOnlineProcess(String tlv) {
        callbacks.onRequestOnlineProcess(tlv);
    }

    void onReturnNfcDataExchangeResult(boolean success, Hashtable<String, String> data) {
        callbacks.onReturnNfcDataExchangeResult(success, data);
    }

    void onReturnDeviceInfo(Hashtable<String, String> deviceInfo) {
        callbacks.onReturnDeviceInfo(deviceInfo);
    }

    void onReturnSetPinPadButtonsResult(boolean success) {
        callbacks.onReturnSetPinPadButtonsResult(success);
    }

    void onRequestSetAmount() {
        callbacks.onRequestSetAmount();
    }

    void onRequestSelectApplication(ArrayList<String> applications) {
        callbacks.onRequestSelectApplication(applications);
    }

    void onReturnReadAIDResult(Hashtable<String, Object> data) {
        callbacks.onReturnReadAIDResult(data);
    }

    void onReturnCAPKLocation(String location) {
        callbacks.onReturnCAPKLocation(location);
    }

    void onReturnEncryptionPinResult(boolean success, Hashtable<String, String> data) {
        callbacks.onReturnEncryptionPinResult(success, data);
    }

    void onReturnReversalData(String reversalData) {
        callbacks.onReturnReversalData(reversalData);
    }

    void onPrintDataCancelled() {
        callbacks.onPrintDataCancelled();
    }

    void onReturnInjectSessionKeyResult(boolean success, Hashtable<String, String> data) {
        callbacks.onReturnInjectSessionKeyResult(success, data);
    }

    void onReturnPowerOffIccResult(boolean success) {
        callbacks.onReturnPowerOffIccResult(success);
    }

    void onReturnTransactionResult(TransactionResultApi result, Hashtable<String, String> data) {
        // Only the result is handed on: Callbacks.onReturnTransactionResult takes no data table,
        // so the data goes no further.
        callbacks.onReturnTransactionResult(result);
    }

    void onReturnEmvReportList(Hashtable<String, String> reportList) {
        callbacks.onReturnEmvReportList(reportList);
    }

    void onUsbDisconnected() {
        callbacks.onUsbDisconnected();
    }

    void onReturnEmvReport(String report) {
        callbacks.onReturnEmvReport(report);
    }

    void onReturnCAPKList(List<AppRecord> capkList) {
        callbacks.onReturnCAPKList(capkList);
    }

    void onError(ErrorCodeApi error, String message) {
        callbacks.onError(error, message);
    }

    void onConnectionReset() {
        // Only the DeviceState is reset; the terminal is not told.
        deviceState.reset();
    }

    void onMode(ConnectionModeApi mode) {
        // Besides connectBT, the only place the mode changes; no callback follows.
        connectionMode = mode;
    }

    // Reader events that have no Callbacks counterpart: the terminal does not listen to them.
    void onKeyInfo(String kernelId, String deactivateReason) {
    }

    void onReturnIntegrityCheckResult(boolean passed) {
    }

    void onCardData(String cardData) {
    }

    /**
     * An overload carrying a status and a message; the Hashtable form above is the one that
     * reaches the terminal.
     */
    void onReturnReadTerminalSettingsResult(TlvErrorApi status, String message) {
    }

    void onReturnMagStripeCardNumber(CardDetectResultApi result, String cardNumber) {
    }

    void onReturnCheckCardResultByteArray(CardDetectResultApi result, byte[] data) {
    }

    void onTextFlag(String text, boolean flag) {
    }

    void onReturnBatchDataByteArray(byte[] batchData) {
    }

    void onNameValue(String text, String detail) {
    }

    void onDeviceInfo(String deviceInfo) {
    }

    /**
     * handleEmvCardBalance, the audio controller's form of this event, is empty as well, so a card
     * balance never reaches the terminal.
     */
    void onReturnEmvCardBalance(boolean success, String balance) {
    }

    void onKeyMap(boolean success, Hashtable<String, TlvErrorApi> statuses) {
    }

    void onEncryptionInfo(String encryptionInfo) {
    }

    void onReturnEmvTransactionLog(String[] transactionLog) {
    }

    void onMessage(String text) {
    }

    void onReturnPrintResult(PrinterStatusApi status) {
    }

    void onRequestOnlineProcessByteArray(byte[] tlv) {
    }

    void onReturnPanConfirmResult(boolean confirmed) {
    }

    void onFinished() {
    }

    void onSetResult(boolean flag) {
    }

    /**
     * AID update results reach the terminal only by way of handleUpdateAIDResult; this form of the
     * event is dropped.
     */
    void onReturnUpdateAIDResult(Hashtable<String, TlvErrorApi> statuses) {
    }

    void onNameSet(String result) {
    }

    void onReturnViposBatchExchangeApduResult(Hashtable<Integer, String> results) {
    }

    void onReturnEmvLoadLog(String[] entries) {
    }

    void onReturnViposExchangeApduResult(String apdu) {
    }

    void onRequestPanConfirm() {
    }

    void onReplyText(boolean success, String text) {
    }

    void onReturnPinEntryResult(PinResultApi result, Hashtable<String, String> data) {
    }

    void onReturnDeviceInfoFlow1(Hashtable<String, String> deviceInfo) {
    }

    void onKeysResult(boolean success, Hashtable<String, TlvErrorApi> statuses) {
    }

    void onReturnReversalDataByteArray(byte[] reversalData) {
    }

    void onReturnPhoneNumber(PinEntryStatusApi status, String phoneNumber) {
    }

    void onRequestPinEntry(KeypadTypeApi type) {
    }

    void onStatusMap(String status) {
    }

    void onIntValue(int value) {
    }

    /**
     * Standby reaches the terminal only by way of handleEnterStandbyMode; this form of the event
     * is dropped.
     */
    void onEnterStandbyMode() {
    }

    void onReturnInjectMasterKeyResult(boolean success, Hashtable<String, String> data) {
    }

    void onMapObj(boolean success, Hashtable<String, Object> data) {
    }

    void onNumberCode(String slotType, int value) {
    }

    void onRequestVerifyID(String id) {
    }

    void onCleared() {
    }

    void onLastAction() {
    }

    void onCompleted(boolean flag) {
    }

    void onReturnDisableInjectMasterKey(boolean success) {
    }

    void onReturnKeyExchangeResult(boolean success, Hashtable<String, String> data) {
    }

    void onObjectResult(boolean success, Hashtable<String, Object> data) {
    }

    // Events of the audio EMV controller that only DeviceCallbackForwarder hands on (the others go to the onXxx above).
    /** Asks the reader for the rest of a result that came without its key part: the KSN, which its device info carries. */
    void requestResultRemainder() {
        // The reply arrives later as onReturnDeviceInfo and goes to Callbacks.onReturnDeviceInfo
        // like any other device info; nothing here links it to the earlier result.
        device.getDeviceInfo();
    }

    void handleDeviceReset(boolean restarted) {
        // A restart and a plain reset both end in onDeviceReset, the same callback the library's
        // reset event reaches.
        callbacks.onDeviceReset();
    }

    void handleEnterStandbyMode() {
        // The one path by which Callbacks.onEnterStandbyMode is called in this class.
        callbacks.onEnterStandbyMode();
    }

    void handleUpdateAIDResult(Hashtable<String, TlvErrorApi> statuses) {
        // The one path by which Callbacks.onReturnUpdateAIDResult is called in this class.
        callbacks.onReturnUpdateAIDResult(statuses);
    }

    void handleNoDeviceDetected() {
        // The audio controller's no-device event reaches the terminal as onNoAudioDeviceDetected.
        callbacks.onNoAudioDeviceDetected();
    }

    // Audio EMV controller events that have no Callbacks counterpart: the terminal does not listen to them.
    void handleConnectionChanged(boolean connected) {
    }

    void handleEmvCardBalance(boolean success, String balance) {
    }

    void handleReadTerminalSettingResultWithValue(TlvErrorApi status, String value) {
    }

    void handleBatchDataDetected() {
    }

    void handleRequestCheckServerConnectivity() {
    }

    void handleEmvLoadLog(String[] loadLog) {
    }

    void handleTagsRead(boolean success, Hashtable<String, String> tags) {
    }

    void handleOnlineProcessDataDetected() {
    }

    void handleEmvTransactionLog(String[] transactionLog) {
    }

    void handleRequestPinEntry() {
    }

    void handleReversalDataDetected() {
    }

    void handleRequestReferProcess(String pan) {
    }

    void handleDataRead(boolean success, Hashtable<String, String> data) {
    }

    void handleViposBatchExchangeApduResult(Hashtable<Integer, String> results) {
    }

    /** What the controller reports; implemented by the terminal's reader event handler. */
    public interface Callbacks {
        /**
         * Called when the reader asks the terminal to start a transaction, by way of
         * onRequestStartEmv.
         */
        void onRequestStartEmv();
        void onSerialConnected();
        void onReturnEmvCardDataResult(boolean success, String cardData);
        void onNoAudioDeviceDetected();
        /**
         * Reached both from the library's reset event and from handleDeviceReset.
         */
        void onDeviceReset();
        void onRequestDisplayAsterisk(int length);
        void onReturnUpdateTerminalSettingsResult(TlvErrorApi terminalSettingStatus);
        void onSessionInitialized();
        void onReturnDisplayPromptResult(DisplayPromptResultApi displayPromptResult);
        void onReturnCancelCheckCardResult(boolean success);
        void onReturnAccountSelectionResult(AccountSelectionResultApi accountSelectionResult, int i);
        void onPowerButtonPressed();
        void onBatteryLow(BatteryLevelApi batteryLevel);
        void onRequestPinEntry(PinEntrySourceApi pinEntrySource);
        void onReturnBatchData(String batchData);
        void onRequestDisplayLEDIndicator(ContactlessStatusApi contactlessStatus);
        void onReturnEncryptDataResult(boolean isSuccess, Hashtable<String, String> data);
        void onWaitingForCard(EntryModeApi checkCardMode);
        /**
         * Called after the static started and activeDevice fields and the DeviceState have been
         * updated.
         */
        void onBTConnected(BluetoothDevice bluetoothDevice);
        void onPrintDataEnd();
        void onReturnPinEntryResult(PinEntryResultApi pinEntryResult, Hashtable<String, String> hashtable);
        void onRequestPrintData(int value, boolean flag);
        /**
         * Called after those fields are cleared and the DeviceState is reset.
         */
        void onBTDisconnected();
        void onError(ErrorCodeApi error, String message);
        void onReturnPhoneNumber(PhoneEntryResultApi phoneEntryResult, String s);
        /**
         * Gets the result alone; the data table that came with the event is not passed on.
         */
        void onReturnTransactionResult(TransactionResultApi transactionResult);
        void onSerialDisconnected();
        void onAudioDevicePlugged();
        void onReturnDisableInputAmountResult(boolean isSuccess);
        void onAudioDeviceUnplugged();
        void onReturnAmountConfirmResult(boolean isSuccess);
        /**
         * Gets the settings table exactly as the reader library delivered it.
         */
        void onReturnReadTerminalSettingsResult(Hashtable<String, Object> settings);
        void onReturnVasResult(VasResultApi vasResult, Hashtable<String, Object> data);
        void onReturnUpdateWiFiSettingsResult(boolean isSuccess, Hashtable<String, TlvErrorApi> hashtable);
        /**
         * Gets the AppRecord exactly as delivered, with the same object reaching the terminal.
         */
        void onReturnCAPKDetail(AppRecord capk);
        void onWaitingReprintOrPrintNext();
        void onRequestDisplayText(DisplayMessageApi displayText);
        void onRequestProduceAudioTone(ContactlessStatusToneApi contactlessStatusTone);
        void onReturnAmount(Hashtable<String, String> amount);
        void onBTReturnScanResults(List<BluetoothDevice> bluetoothDevices);
        void onReturnPrintResult(PrintResultApi printResult);
        void onReturnEnableInputAmountResult(boolean isSuccess);
        void onSessionError(SessionErrorApi sessionError, String message);
        void onRequestTerminalTime();
        void onReturnRemoveCAPKResult(boolean isSuccess);
        void onDeviceHere(boolean here);
        void onBTScanTimeout();
        void onRequestClearDisplay();
        void onReturnDisableAccountSelectionResult(boolean isSuccess);
        void onReturnNfcDetectCardResult(CardStatusApi nfcDetectCardResult, Hashtable<String, Object> data);
        void onReturnEmvCardNumber(boolean isSuccess, String cardNumber);
        void onBTRequestPairing();
        void onReturnUpdateAIDResult(Hashtable<String, TlvErrorApi> hashtable);
        void onReturnCheckCardResult(CardDetectResultApi result, Hashtable<String, String> data);
        void onRequestFinalConfirm();
        void onReturnFunctionKey(FunctionKeyApi functionKey);
        void onPowerDown();
        void onReturnUpdateCAPKResult(boolean isSuccess);
        void onUsbConnected();
        void onReturnApduResult(boolean isSuccess, Hashtable<String, Object> data);
        void onRequestOnlineProcess(String tlv);
        void onReturnNfcDataExchangeResult(boolean isSuccess, Hashtable<String, String> data);
        void onReturnControlLEDResult(boolean isSuccess, String s);
        void onReturnDeviceInfo(Hashtable<String, String> deviceInfo);
        void onReturnSetPinPadButtonsResult(boolean isSuccess);
        void onRequestSetAmount();
        void onReturnUpdateGprsSettingsResult(boolean isSuccess, Hashtable<String, TlvErrorApi> hashtable);
        void onReturnReadAIDResult(Hashtable<String, Object> data);
        void onReturnCAPKLocation(String location);
        void onRequestSelectApplication(ArrayList<String> applications);
        void onReturnEncryptionPinResult(boolean isSuccess, Hashtable<String, String> data);
        void onReturnReversalData(String reversalData);
        void onPrintDataCancelled();
        void onEnterStandbyMode();
        void onReturnInjectSessionKeyResult(boolean isSuccess, Hashtable<String, String> data);
        void onReturnReadGprsSettingsResult(boolean isSuccess, Hashtable<String, Object> hashtable);
        void onReturnPowerOffIccResult(boolean isSuccess);
        void onReturnEmvReportList(Hashtable<String, String> reportList);
        void onDeviceDisplayingPrompt();
        void onRequestKeypadResponse();
        void onUsbDisconnected();
        void onReturnEnableAccountSelectionResult(boolean isSuccess);
        void onReturnEmvReport(String report);
        void onReturnCAPKList(List<AppRecord> capkList);
        void onReturnPowerOnIccResult(boolean isSuccess, String ksn, String atr, int atrLength);
        void onReturnReadWiFiSettingsResult(boolean isSuccess, Hashtable<String, Object> hashtable);
    }

    /** Marker for listeners that take a controller's raw command traffic. */
    public interface DeviceCallback {
    }

    public enum AccountSelectionResultApi { }
    /**
     * The level passed to onBatteryLow.
     */
    public enum BatteryLevelApi { CRITICALLY_LOW, LOW }
    public enum CardDetectResultApi { NO_CARD, INSERTED_CARD, NOT_ICC, BAD_SWIPE, MSR, MAG_HEAD_FAIL,
        USE_ICC_CARD, TAP_CARD_DETECTED, MANUAL_PAN_ENTRY, CARD_NOT_SUPPORTED }
    public enum CardStatusApi { CARD_DETECTED, CARD_NOT_SUPPORTED, CARD_REMOVED, MULTIPLE_CARD_DETECTED,
        TIMEOUT, WAITING_CARD_REMOVAL, WAITING_FOR_CARD }
    /**
     * NONE is a controller's mode until connectBT or onMode changes it.
     */
    public enum ConnectionModeApi { NONE, BLUETOOTH }
    public enum ContactlessStatusApi { }
    public enum ContactlessStatusToneApi { }
    public enum CurrencyCharacter {
        A, B, C, D, E, F, G, H, I, J, K, L, M, N, O, P, Q, R, S, y, z, V, W, X, Y, Z,
        RUPEE, YEN, POUND, EURO, WON, DIRHAM, RIYAL, RIYAL_2, DOLLAR, SPACE, SLASH_AND_DOT, DOT, YUAN, NEW_SHEKEL
    }
    public enum CryptoAlgorithmApi { TDES_ECB, TDES_CBC, AES_ECB, AES_CBC, MAC_ANSI_X9_9, MAC_ANSI_X9_19,
        MAC_METHOD_1, MAC_METHOD_2 }
    public enum DisplayMessageApi { APPLICATION_EXPIRED, APPROVED, APPROVED_PLEASE_SIGN, AUTHORISING,
        CALL_YOUR_BANK, CARD_INSERTED, CARD_REMOVED, CTL_APP_NOT_SUPPORTED, CTL_NO_EMV_APPS,
        CTL_TRANSACTION_LIMIT_EXCEEDED, DECLINED, ENTER_AMOUNT, ENTER_PIN, FINAL_CONFIRM, INCORRECT_PIN,
        INSERT_CARD, INSERT_OR_SWIPE_CARD, INSERT_SWIPE_OR_TRY_ANOTHER_CARD, LAST_PIN_TRY,
        MULTIPLE_CARDS_DETECTED, NOT_ACCEPTED, NOT_ICC_CARD, NO_EMV_APPS, PIN_OK, PIN_TRY_LIMIT_EXCEEDED,
        PLEASE_WAIT, PRESENT_CARD, PRESENT_CARD_AGAIN, PROCESSING, REFER_TO_YOUR_PAYMENT_DEVICE, REMOVE_CARD,
        SELECT_ACCOUNT, SHOW_THANK_YOU, TIMEOUT, TRANSACTION_TERMINATED, TRY_AGAIN, USE_MAG_STRIPE }
    public enum DisplayPromptResultApi { }
    /**
     * startEmv maps these by name onto Device.CheckCardMode, so a constant renamed here or missing
     * there makes valueOf throw at runtime.
     */
    public enum EntryModeApi { SWIPE, INSERT, TAP, SWIPE_OR_INSERT, SWIPE_OR_TAP, INSERT_OR_TAP,
        SWIPE_OR_INSERT_OR_TAP, MANUAL_PAN_ENTRY, QR_CODE }
    public enum ErrorCodeApi { AUDIO_PERMISSION_DENIED, BLUETOOTH_LOCATION_PERMISSION_DENIED,
        BLUETOOTH_PERMISSION_DENIED, BTV4_NOT_SUPPORTED, CASHBACK_NOT_SUPPORTED, CHANNEL_BUFFER_FULL,
        CMD_NOT_AVAILABLE, COMM_ERROR, COMM_LINK_UNINITIALIZED, CRC_ERROR, DEVICE_BUSY, FAIL_TO_START_AUDIO,
        FAIL_TO_START_BT, FAIL_TO_START_SERIAL, HARDWARE_NOT_SUPPORTED, INPUT_INVALID, INPUT_INVALID_FORMAT, INPUT_OUT_OF_RANGE,
        INVALID_FUNCTION_IN_CURRENT_CONNECTION_MODE, PCI_ERROR, SERIAL_PERMISSION_DENIED, TAMPER, TIMEOUT,
        UNKNOWN, USB_DEVICE_NOT_FOUND, USB_DEVICE_PERMISSION_DENIED, USB_NOT_SUPPORTED,
        VOLUME_WARNING_NOT_ACCEPTED }
    public enum FunctionKeyApi { }
    public enum KeyKindApi { TEK, TAK, TPK }
    public enum KeyTypeApi { BOTH, BY_DEVICE_16_BYTES_RANDOM_NUMBER, BY_DEVICE_8_BYTES_RANDOM_NUMBER,
        BY_SERVER_16_BYTES_WORKING_KEY, BY_SERVER_8_BYTES_WORKING_KEY, STORED_IN_DEVICE_16_BYTES_KEY }
    public enum KeypadTypeApi { KEYPAD, PHONE, SMARTPOS }
    public enum PaddingModeApi { ZERO_PADDING, PKCS7 }
    public enum PhoneEntryResultApi { }
    public enum PinEntryResultApi { }
    public enum PinEntrySourceApi { }
    /**
     * Used only by onReturnPhoneNumber, whose body is empty.
     */
    public enum PinEntryStatusApi { ENTERED, TIMEOUT, CANCEL, WRONG_LENGTH, BYPASS }
    /**
     * Used only by onReturnPinEntryResult, whose body is empty.
     */
    public enum PinResultApi { ENTERED, BYPASS, CANCEL, TIMEOUT, INCORRECT_PIN, WRONG_PIN_LENGTH }
    public enum PrintResultApi { }
    public enum PrinterStatusApi { SUCCESS, NO_PAPER_OR_COVER_OPENED, WRONG_PRINTER_COMMAND, OVERHEAT,
        PRINTER_ERROR }
    public enum SessionErrorApi { FIRMWARE_NOT_SUPPORTED, INVALID_SESSION, INVALID_VENDOR_TOKEN,
        SESSION_NOT_INITIALIZED }
    /**
     * Names must match Device.EmvOption's, since startEmv converts with valueOf on the name.
     */
    public enum StartModeApi { START, START_WITH_FORCE_ONLINE }
    /**
     * The status type of terminal-setting updates and of the per-tag status tables of AID and key
     * results.
     */
    public enum TlvErrorApi { SUCCESS, INVALID_VALUE, LENGTH_INCORRECT, TAG_NOT_ALLOWED_TO_ACCESS,
        TAG_NOT_FOUND, TAG_NOT_WRITTEN_CORRECTLY, TLV_INCORRECT, BOOTLOADER_NOT_SUPPORT,
        USER_DEFINED_DATA_NOT_ENALBLED }
    public enum TransactionResultApi { APPROVED, DECLINED, TERMINATED, CANCELED, CANCELED_OR_TIMEOUT, TIMEOUT,
        ICC_CARD_REMOVED, NOT_ICC, CARD_BLOCKED, APPLICATION_BLOCKED, CAPK_FAIL, CARD_NOT_SUPPORTED,
        CARD_SCHEME_NOT_MATCHED, CONDITION_NOT_SATISFIED, DEVICE_ERROR, INVALID_ICC_DATA,
        MISSING_MANDATORY_DATA, NO_EMV_APPS, SELECT_APP_FAIL }
    /**
     * Names must match Device.TransactionType's for startEmv's valueOf, and the chosen name is
     * also what DeviceState stores.
     */
    public enum TransactionTypeApi { GOODS, SERVICES, CASH, CASHBACK, INQUIRY, TRANSFER, PAYMENT, REFUND }
    public enum VasResultApi { SUCCESS, INCORRECT_COMMAND_DATA, NON_VAS_CARD_DETECTED,
        UNSUPPORTED_APP_VERSION, USER_INTERVENTION_REQUIRED, VAS_DATA_NOT_ACTIVATED, VAS_DATA_NOT_FOUND }
}
