package com.stripe.bbpos.bbdevice001;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import app.emv.EmvSwipeController2;

import com.stripe.bbpos.bbdevice001.core.CardDetectResult;
import com.stripe.bbpos.bbdevice001.core.EntryMode;
import com.stripe.bbpos.bbdevice001.core.KeypadType;
import com.stripe.bbpos.bbdevice001.core.PhoneEntryResult;
import com.stripe.bbpos.bbdevice001.core.PinEntryResult;
import com.stripe.bbpos.bbdevice001.core.ReaderListener;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the reader vendor's core (the part of its SDK that talks to the card reader), which
 * no registry serves. It holds a simulated reader ({@link Reader}) and answers each command through
 * its listener {@link ReaderListener} the way a reader would, computed from what it was sent: device info from
 * the reader's versions and battery, waiting for a card, the card read (a chip card's online-process
 * TLV carries the card and the transaction's amount, currency and read method; a swiped card gives
 * its track 2), the transaction result from the online result's tag 8A (read
 * with {@link TlvParser}), and cancel. Events are delivered on the core's own thread. The handleXxx
 * methods take the events of the controllers linked to the core (ReaderCallbackAdapter,
 * BluetoothCallbackAdapter) and hand each on to the listener where it has a call for it; the others
 * are kept in {@link #unhandled}. Its {@link #controller} keeps the answers given to those controllers.
 */
public class Device {
    public enum EmvOption { START, START_WITH_FORCE_ONLINE }

    public enum CheckCardMode {
        SWIPE, INSERT, TAP, SWIPE_OR_INSERT, SWIPE_OR_TAP, INSERT_OR_TAP, SWIPE_OR_INSERT_OR_TAP, MANUAL_PAN_ENTRY, QR_CODE
    }

    public enum TransactionType { GOODS, SERVICES, CASH, CASHBACK, INQUIRY, TRANSFER, PAYMENT, REFUND }

    /** Host hardware models with their own reader power handling; a phone is none of them. */
    public enum Model { PHONE, WisePOS_SEVEN, WisePOSPlus }

    /** Events the core reports on its own. */
    public enum Event { VOLUME_WARNING_NOT_ACCEPTED }

    /** Where a linked controller asks for input (a PIN) to be entered. */
    public enum InputSource { PHONE }

    public enum BatteryLevel { LOW, CRITICALLY_LOW }

    public enum CardStatus {
        NO_CARD, NOT_ICC, BAD_SWIPE, MCR, USE_ICC_CARD, INSERTED_CARD, TAP_CARD_DETECTED, CARD_NOT_SUPPORTED, MANUAL_PAN_ENTRY,
        MAG_HEAD_FAIL
    }

    public enum DisplayMessage {
        TAP_CARD_AGAIN, INSERT_SWIPE_OR_TRY_ANOTHER_CARD, PLEASE_WAIT, WELCOME, CARD_ERROR, ENTER_AMOUNT, AMOUNT, AMOUNT_OK_OR_NOT,
        SELECT_ACCOUNT, APPROVED, CALL_YOUR_BANK, DECLINED, ENTER_PIN, INCORRECT_PIN, NOT_ACCEPTED, PIN_OK, REMOVE_CARD, TRY_AGAIN,
        TRY_ANOTHER_INTERFACE, PROCESSING, REFER_TO_YOUR_PAYMENT_DEVICE, AUTHORISING, USE_MAG_STRIPE, USE_CHIP_READER,
        MULTIPLE_CARDS_DETECTED, PRESENT_ONLY_ONE_CARD, TRANSACTION_TERMINATED, LAST_PIN_TRY, CANCEL_OR_ENTER, PROCESSING_ERROR,
        APPROVED_PLEASE_SIGN, ONLINE_REQUIRED, INSERT_OR_SWIPE_CARD, INSERT_CARD, SHOW_THANK_YOU, APPLICATION_EXPIRED, FINAL_CONFIRM,
        PIN_TRY_LIMIT_EXCEEDED, CAPK_LOADING_FAILED, TIMEOUT, INSERT_OR_TAP_CARD
    }

    public enum ErrorCode {
        INPUT_INVALID, CRC_ERROR, CMD_NOT_AVAILABLE, TIMEOUT, DEVICE_BUSY, VOLUME_WARNING_NOT_ACCEPTED, UNKNOWN, COMM_ERROR,
        FAIL_TO_START_AUDIO
    }

    public enum TlvResult {
        SUCCESS, TAG_NOT_FOUND, INVALID_LENGTH, INVALID_TLV_FORMAT, USER_DEFINED_DATA_NOT_ENALBLED, TAG_NOT_ALLOWED_TO_ACCESS,
        TAG_NOT_WRITTEN_CORRECTLY, INVALID_VALUE, BOOTLOADER_NOT_SUPPORTED
    }

    public enum TransactionResult {
        APPROVED, DECLINED, TERMINATED, CANCELED, CAPK_FAIL, NOT_ICC, CARD_NOT_SUPPORTED, MISSING_MANDATORY_DATA, CARD_BLOCKED,
        NO_EMV_APPS, INVALID_ICC_DATA, CONDITION_NOT_SATISFIED, ICC_CARD_REMOVED, CANCELED_OR_TIMEOUT, TIMEOUT, APPLICATION_BLOCKED
    }

    /** The answers the core gives a linked controller's confirmation and referral requests. */
    static final Controller controller = new Controller();

    static final class Controller {
        volatile Boolean confirmation;
        volatile EmvSwipeController2.ReferralResult referralResult;

        void sendConfirmation(boolean confirmed) {
            confirmation = confirmed;
        }

        void sendReferralResult(EmvSwipeController2.ReferralResult result) {
            referralResult = result;
        }
    }

    /** A hardware link switched on around each write on hosts that have one (none here). */
    static final HwLink hwLink = new HwLink();

    static final class HwLink {
        boolean active;

        void activate() {
            active = true;
        }

        void deactivate() {
            active = false;
        }
    }

    /** The simulated reader in radio range; tests and the start command present cards to it. */
    public static final Reader READER = new Reader();

    private static final ExecutorService worker = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "reader-core");
        thread.setDaemon(true);
        return thread;
    });

    final Context context;
    private final ReaderListener listener;

    public Device(Context context, ReaderListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public Context getContext() {
        return context;
    }

    public static Model getModel() {
        return Model.PHONE;
    }

    void report(Event event, String message) {
        listener.onError(com.stripe.bbpos.bbdevice001.core.ErrorCode.valueOf(event.name()), message);
    }

    public void connectBT(BluetoothDevice device) {
        worker.execute(() -> READER.connect(this, device));
    }

    public void disconnectBT() {
        worker.execute(() -> READER.disconnect(this));
    }

    public void getDeviceInfo() {
        worker.execute(() -> {
            if (READER.check(this)) {
                listener.onReturnDeviceInfo(READER.deviceInfo());
            }
        });
    }

    public void startEmv(Hashtable<String, Object> params) {
        worker.execute(() -> READER.startEmv(this, params));
    }

    public void cancelCheckCard() {
        worker.execute(() -> READER.cancel(this));
    }

    public void selectApplication(int index) {
        worker.execute(() -> READER.selectApplication(this, index));
    }

    public void sendOnlineProcessResult(String tlv) {
        worker.execute(() -> READER.onlineResult(this, tlv));
    }

    /** A raw command: the simulated reader takes none, so it answers that the command is not available. */
    public void sendCommandHex(String command) {
        worker.execute(() -> listener.onError(com.stripe.bbpos.bbdevice001.core.ErrorCode.CMD_NOT_AVAILABLE, command));
    }

    /** Linked controllers' events that the listener has no call for, in arrival order ("name[values]"). */
    final List<String> unhandled = Collections.synchronizedList(new ArrayList<>());

    private void record(String event, Object... values) {
        unhandled.add(event + Arrays.toString(values));
    }

    /** One of the core's own enums for a linked controller's value of the same name (null if it has none). */
    private static <E extends Enum<E>> E byName(Class<E> type, Enum<?> value) {
        try {
            return value == null ? null : Enum.valueOf(type, value.name());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    // Events from the linked controllers, handed on to the listener on the core's thread.
    void handleRequestStartEmv() { worker.execute(listener::onRequestStartEmv); }
    void handleRequestPinEntry(InputSource source) { worker.execute(() -> listener.onRequestPinEntry(byName(KeypadType.class, source))); }
    void handleRequestFinalConfirm() { worker.execute(listener::onRequestFinalConfirm); }
    void handleRequestSetAmount() { worker.execute(listener::onRequestSetAmount); }
    void handleCapkList(List<CapkRecord> records) { worker.execute(() -> listener.onReturnCAPKList(records)); }
    void handleCapkDetail(CapkRecord record) { worker.execute(() -> listener.onReturnCAPKDetail(record)); }
    void handleReversalData(String tlv) { worker.execute(() -> listener.onReturnReversalData(tlv)); }
    void handleBatchData(String tlv) { worker.execute(() -> listener.onReturnBatchData(tlv)); }
    void handleEmvReportList(Hashtable<String, String> data) { worker.execute(() -> listener.onReturnEmvReportList(data)); }
    void handleDeviceInfo(Hashtable<String, String> info) { worker.execute(() -> listener.onReturnDeviceInfo(info)); }
    void handleKsn(Hashtable<String, String> data) { worker.execute(() -> listener.onReturnKsn(data)); }
    void handleEmvCardDataResult(boolean success, String tlv) { worker.execute(() -> listener.onReturnEmvCardDataResult(success, tlv)); }
    void handleRequestOnlineProcess(String tlv) { worker.execute(() -> listener.onRequestOnlineProcess(tlv)); }
    void handleDeviceHere(boolean here) { worker.execute(() -> listener.onDeviceHere(here)); }
    void handleWaitingForCard(CheckCardMode mode) { worker.execute(() -> listener.onWaitingForCard(byName(EntryMode.class, mode))); }
    void handleCancelCheckCardResult(boolean success) { worker.execute(() -> listener.onReturnCancelCheckCardResult(success)); }
    void handleNfcDataExchangeResult(boolean success, Hashtable<String, String> result) { worker.execute(() -> listener.onReturnNfcDataExchangeResult(success, result)); }
    void handleApduResult(boolean success, Hashtable<String, String> result) { worker.execute(() -> listener.onReturnApduResult(success, result)); }
    void handleEncryptDataResult(boolean success, Hashtable<String, String> data) { worker.execute(() -> listener.onReturnEncryptDataResult(success, data)); }
    void handlePowerOnIccResult(boolean success, Hashtable<String, String> data) { worker.execute(() -> listener.onReturnPowerOnIccResult(success, data)); }
    void handleCapkLocation(String location) { worker.execute(() -> listener.onReturnCAPKLocation(location)); }
    void handleEmvCardNumber(boolean success, String cardNumber) { worker.execute(() -> listener.onReturnEmvCardNumber(success, cardNumber)); }
    void handleEmvCardBalance(boolean success, String balance) { worker.execute(() -> listener.onReturnEmvCardBalance(success, balance)); }
    void handleRequestVerifyId(String id) { worker.execute(() -> listener.onRequestVerifyID(id)); }
    void handleEmvReport(String report) { worker.execute(() -> listener.onReturnEmvReport(report)); }
    void handlePowerOffIccResult(boolean success) { worker.execute(() -> listener.onReturnPowerOffIccResult(success)); }
    void handleUpdateCapkResult(boolean success) { worker.execute(() -> listener.onReturnUpdateCAPKResult(success)); }
    void handleAmountConfirmResult(boolean confirmed) { worker.execute(() -> listener.onReturnAmountConfirmResult(confirmed)); }
    void handleViposBatchExchangeApduResult(Hashtable<Integer, String> data) { worker.execute(() -> listener.onReturnViposBatchExchangeApduResult(data)); }
    void handleDevicePlugged() { worker.execute(listener::onDevicePlugged); }
    void handleDeviceUnplugged() { worker.execute(listener::onDeviceUnplugged); }
    void handleNoDeviceDetected() { worker.execute(listener::onNoDeviceDetected); }
    void handleDeviceReset() { worker.execute(listener::onDeviceReset); }
    void handleRequestClearDisplay() { worker.execute(listener::onRequestClearDisplay); }
    void handleDisplayMessage(DisplayMessage message) { worker.execute(() -> listener.onRequestDisplayText(byName(com.stripe.bbpos.bbdevice001.core.DisplayMessage.class, message))); }
    void handleError(ErrorCode code, String message) { worker.execute(() -> listener.onError(byName(com.stripe.bbpos.bbdevice001.core.ErrorCode.class, code), message)); }
    void handleBatteryLevel(BatteryLevel level) { worker.execute(() -> listener.onBatteryLow(byName(com.stripe.bbpos.bbdevice001.core.BatteryLevel.class, level))); }
    void handleCheckCardResult(CardStatus status, Hashtable<String, String> data) { worker.execute(() -> listener.onReturnCheckCardResult(byName(CardDetectResult.class, status), data)); }
    void handleTransactionResult(TransactionResult result) { worker.execute(() -> listener.onReturnTransactionResult(byName(com.stripe.bbpos.bbdevice001.core.TransactionResult.class, result))); }
    void handleRequestSelectApplication(ArrayList<String> applications, boolean flag) { worker.execute(() -> listener.onRequestSelectApplication(applications, flag)); }
    void handlePinEntryResult(PinEntryResult result, Hashtable<String, String> data) { worker.execute(() -> listener.onReturnPinEntryResult(result, data)); }
    void handlePhoneEntryResult(PhoneEntryResult result, String phoneNumber) { worker.execute(() -> listener.onReturnPhoneNumber(result, phoneNumber)); }
    void handleRequestPrintData(int value, boolean flag) { worker.execute(() -> listener.onRequestPrintData(value, flag)); }
    void handleBTv2Connected(BluetoothDevice device) { worker.execute(() -> listener.onBTv2Connected(device)); }
    void handleBTv4Connected(BluetoothDevice device) { worker.execute(() -> listener.onBTv4Connected(device)); }
    void handleTransactionLog(String tlv) { record("transactionLog", tlv); }
    void handleTlvStatus(TlvResult status) { record("tlvStatus", status); }
    void handleTlvResult(TlvResult status, String value) { record("tlvResult", status, value); }
    void handleDeviceBusy() { record("deviceBusy"); }
    void handleScanTimeout() { record("scanTimeout"); }
    void handlePairingRequested() { record("pairingRequested"); }
    void handleAutoConnectResult(boolean success) { record("autoConnectResult", success); }
    void handleSleepResult(boolean success) { record("sleepResult", success); }
    void handleConnectionMode(ConnectionMode mode) { record("connectionMode", mode); }

    /** How a linked reader is attached to the phone (the audio jack or USB). */
    public enum ConnectionMode { AUDIO, USB }

    private ConnectionMode connectionMode;
    private boolean enabled;

    public ConnectionMode getConnectionMode() {
        return connectionMode;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** The hand-over from the audio-jack controller: the reader on the jack is taken over and reported plugged. */
    public void connect(Hashtable<String, String> reader) {
        startAudio();
    }

    public void startAudio() {
        worker.execute(() -> {
            if (enabled) {
                connectionMode = ConnectionMode.AUDIO;
                listener.onDevicePlugged();
            }
        });
    }

    public void stopAudio() {
        worker.execute(() -> connectionMode = connectionMode == ConnectionMode.AUDIO ? null : connectionMode);
    }

    public void stopUsb() {
        worker.execute(() -> connectionMode = connectionMode == ConnectionMode.USB ? null : connectionMode);
    }

    public void release() {
        worker.execute(() -> {
            connectionMode = null;
            enabled = false;
        });
    }

    /** The simulated reader keeps no session for a linked host, so ending or resuming one changes nothing. */
    public void endSession() {
    }

    public void resume() {
    }

    public void cancelSelectApplication() {
        selectApplication(-1);
    }

    /** The online-process result of a linked reader. */
    public void sendApdu(String tlv) {
        sendOnlineProcessResult(tlv);
    }

    /** Key, CAPK and APDU commands: the simulated reader takes none, so it answers that they are not available. */
    public void getCardStatus() {
        sendCommandHex("getCardStatus");
    }

    public void encryptData(Hashtable<String, Object> data) {
        sendCommandHex("encryptData");
    }

    public void updateCapk(CapkRecord capk) {
        sendCommandHex("updateCapk");
    }

    public void viposBatchExchangeApdu(Hashtable<Integer, String[]> apdus) {
        sendCommandHex("viposBatchExchangeApdu");
    }

    /** A card as the simulated reader reads it. */
    public static final class Card {
        final String pan;
        final String expiry; // YYMM
        final String holder;
        final boolean chip;

        public Card(String pan, String expiry, String holder, boolean chip) {
            this.pan = pan;
            this.expiry = expiry;
            this.holder = holder;
            this.chip = chip;
        }

        String track2() {
            return pan + "=" + expiry + "2011000000000000";
        }
    }

    /** The simulated card reader: its identity, versions and battery, and the session with one host. */
    public static final class Reader {
        public String name = "CHB2099900001";
        public String serialNumber = "CHB2099900001";
        public String hardwareVersion = "1.00";
        public String firmwareVersion = "1.00.03.34-SZZZ_Generic_v37-300001";
        public String terminalSettingVersion = "SWIPE_v1";
        public String keyProfileName = "Stripe";
        public int batteryPercentage = 80;
        private long ksnCounter = 0;
        private boolean inRange = true;
        private volatile Device host;
        private BluetoothDevice bluetoothDevice;
        private Hashtable<String, Object> transaction;
        private boolean waitingForCard;
        private Card presented;

        private Reader() {
        }

        public boolean isConnected() {
            return host != null;
        }

        /** Puts a card on the reader (inserted or swiped); it is read at once if a transaction waits for one. */
        public void presentCard(Card card) {
            worker.execute(() -> {
                presented = card;
                if (waitingForCard) {
                    readCard();
                }
            });
        }

        /** Takes the reader out of radio range (or back in): a connected host sees it disconnect. */
        public void setInRange(boolean inRange) {
            worker.execute(() -> {
                this.inRange = inRange;
                if (!inRange && host != null) {
                    Device lost = host;
                    endSession();
                    lost.listener.onBTv4Disconnected();
                }
            });
        }

        /** Resets the reader to its first state (out of any session, no card). */
        public void reset() {
            worker.execute(() -> {
                endSession();
                inRange = true;
                presented = null;
            });
        }

        void connect(Device device, BluetoothDevice target) {
            if (!inRange || target == null || !name.equals(target.getName())) {
                device.listener.onError(com.stripe.bbpos.bbdevice001.core.ErrorCode.COMM_ERROR, "No reader answered at " + (target == null ? null : target.getAddress()));
                return;
            }
            host = device;
            bluetoothDevice = target;
            device.listener.onBTv4Connected(target);
        }

        void disconnect(Device device) {
            if (host == device) {
                endSession();
                device.listener.onBTv4Disconnected();
            }
        }

        private void endSession() {
            host = null;
            bluetoothDevice = null;
            transaction = null;
            waitingForCard = false;
        }

        boolean check(Device device) {
            if (host != device) {
                device.listener.onError(com.stripe.bbpos.bbdevice001.core.ErrorCode.COMM_LINK_UNINITIALIZED, "Reader not connected");
                return false;
            }
            if (batteryPercentage < 10) {
                device.listener.onBatteryLow(batteryPercentage < 5 ? com.stripe.bbpos.bbdevice001.core.BatteryLevel.CRITICALLY_LOW : com.stripe.bbpos.bbdevice001.core.BatteryLevel.LOW);
            }
            return true;
        }

        Hashtable<String, String> deviceInfo() {
            Hashtable<String, String> info = new Hashtable<>();
            info.put("serialNumber", serialNumber);
            info.put("bID", bluetoothDevice.getAddress());
            info.put("hardwareVersion", hardwareVersion);
            info.put("firmwareVersion", firmwareVersion);
            info.put("terminalSettingVersion", terminalSettingVersion);
            info.put("keyProfileName", keyProfileName);
            info.put("batteryPercentage", String.valueOf(batteryPercentage));
            info.put("isCharging", "false");
            info.put("emvKsn", ksn());
            info.put("trackKsn", ksn());
            return info;
        }

        private String ksn() {
            return String.format(Locale.US, "FFFF%s%06X", serialNumber.substring(serialNumber.length() - 8), ksnCounter);
        }

        void startEmv(Device device, Hashtable<String, Object> params) {
            if (!check(device)) {
                return;
            }
            if (transaction != null) {
                device.listener.onError(com.stripe.bbpos.bbdevice001.core.ErrorCode.DEVICE_BUSY, "A transaction is in progress");
                return;
            }
            transaction = params;
            CheckCardMode mode = (CheckCardMode) params.get("checkCardMode");
            waitingForCard = true;
            device.listener.onWaitingForCard(EntryMode.valueOf(mode.name()));
            device.listener.onRequestDisplayText(mode.name().contains("SWIPE") ? com.stripe.bbpos.bbdevice001.core.DisplayMessage.INSERT_OR_SWIPE_CARD : com.stripe.bbpos.bbdevice001.core.DisplayMessage.INSERT_CARD);
            if (presented != null) {
                readCard();
            }
        }

        void cancel(Device device) {
            boolean cancelled = host == device && waitingForCard;
            if (cancelled) {
                transaction = null;
                waitingForCard = false;
            }
            device.listener.onReturnCancelCheckCardResult(cancelled);
        }

        private void readCard() {
            Card card = presented;
            presented = null;
            waitingForCard = false;
            ksnCounter++;
            if (card.chip) {
                transaction.put("card", card);
                host.listener.onReturnCheckCardResult(CardDetectResult.INSERTED_CARD, new Hashtable<>());
                host.listener.onRequestDisplayText(com.stripe.bbpos.bbdevice001.core.DisplayMessage.PLEASE_WAIT);
                host.listener.onRequestSelectApplication(new ArrayList<>(Arrays.asList(applicationLabel(card))), false);
            } else {
                Hashtable<String, String> data = new Hashtable<>();
                data.put("formatID", "38");
                data.put("maskedPAN", card.pan.substring(0, 6) + "******" + card.pan.substring(card.pan.length() - 4));
                data.put("expiryDate", card.expiry);
                data.put("cardholderName", card.holder);
                data.put("serviceCode", "201");
                data.put("ksn", ksn());
                data.put("encTrack2", card.track2());
                transaction = null;
                host.listener.onReturnCheckCardResult(CardDetectResult.MCR, data);
            }
        }

        private static String applicationLabel(Card card) {
            return card.pan.startsWith("4") ? "VISA CREDIT" : card.pan.startsWith("5") ? "MASTERCARD" : "CREDIT";
        }

        void selectApplication(Device device, int index) {
            if (host != device || transaction == null || index != 0) {
                device.listener.onReturnTransactionResult(com.stripe.bbpos.bbdevice001.core.TransactionResult.TERMINATED);
                transaction = null;
                return;
            }
            device.listener.onRequestDisplayText(com.stripe.bbpos.bbdevice001.core.DisplayMessage.PROCESSING);
            device.listener.onRequestOnlineProcess(onlineRequest());
        }

        /** The online-process request: the card's and the transaction's EMV data as TLV hex. */
        private String onlineRequest() {
            String terminalTime = String.valueOf(transaction.get("terminalTime"));
            String amount = String.format(Locale.US, "%012d", ((Number) transaction.get("amount")).longValue());
            String currency = String.format(Locale.US, "%04d", Integer.parseInt(String.valueOf(transaction.get("currencyCode"))));
            Card card = (Card) transaction.get("card");
            String pan = card.pan.length() % 2 == 0 ? card.pan : card.pan + "F";
            StringBuilder tlv = new StringBuilder();
            tlv.append(tlv("5A", pan));
            tlv.append(tlv("5F24", card.expiry + "31"));
            tlv.append(tlv("57", card.track2().replace('=', 'D') + (card.track2().length() % 2 == 0 ? "" : "F")));
            tlv.append(tlv("5F20", HexCodec.toHexString(card.holder.getBytes(StandardCharsets.US_ASCII))));
            tlv.append(tlv("9F02", amount));
            tlv.append(tlv("5F2A", currency));
            tlv.append(tlv("9C", transactionTypeCode((TransactionType) transaction.get("transactionType"))));
            tlv.append(tlv("9A", terminalTime.substring(0, 6)));
            tlv.append(tlv("9F21", terminalTime.substring(6, 12)));
            tlv.append(tlv("9F39", "05"));
            tlv.append(tlv("9F33", "E0F8C8"));
            tlv.append(tlv("DFEE26", HexCodec.toHexString(ksn().getBytes(StandardCharsets.US_ASCII))));
            return tlv.toString();
        }

        private static String transactionTypeCode(TransactionType type) {
            return type == TransactionType.REFUND ? "20" : type == TransactionType.CASH ? "01" : "00";
        }

        private static String tlv(String tag, String valueHex) {
            return tag + String.format(Locale.US, "%02X", valueHex.length() / 2) + valueHex;
        }

        void onlineResult(Device device, String tlv) {
            if (host != device || transaction == null) {
                device.listener.onError(com.stripe.bbpos.bbdevice001.core.ErrorCode.CMD_NOT_AVAILABLE, "No transaction waits for an online result");
                return;
            }
            String code = TlvParser.toTagMap(tlv).get("8A");
            transaction = null;
            boolean approved = "3030".equals(code);
            device.listener.onRequestDisplayText(approved ? com.stripe.bbpos.bbdevice001.core.DisplayMessage.APPROVED : com.stripe.bbpos.bbdevice001.core.DisplayMessage.DECLINED);
            device.listener.onReturnTransactionResult(approved ? com.stripe.bbpos.bbdevice001.core.TransactionResult.APPROVED : com.stripe.bbpos.bbdevice001.core.TransactionResult.DECLINED);
            device.listener.onRequestDisplayText(com.stripe.bbpos.bbdevice001.core.DisplayMessage.REMOVE_CARD);
        }
    }
}
