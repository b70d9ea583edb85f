/*
 * Holds the controller's per-device and per-transaction state: connection flags, device identity,
 * battery readings, transaction fields, card data, raw bytes and a queue of pending command
 * strings. Only the command queue is guarded by queueLock; the other fields are plain reads and
 * writes. reset restores each field to its default, wipes the raw bytes and cancels the owner's
 * pending command timeout, and the constructor runs it once.
 */
package audio.bluetooth;

import android.bluetooth.BluetoothDevice;

import com.stripe.bbpos.bbdevice001.SecureBytes;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

final class DeviceState {
    /**
     * The trailing comments give each constant's ordinal.
     */
    static enum InfoMode {
        NA,                   // 0
        NORMAL_DEVICE_INFO,   // 1
        SP_DEVICE_INFO        // 2
    }

    /**
     * Guards commandQueue in clearCommandQueue and peekCommand, so a peek from
     * CommandTimeoutTask.run and a clear on another thread do not interleave inside the list.
     */
    private final Object queueLock = new Object();
    /**
     * Used only by reset to reach the owner's commandTimeoutTask; it may be null, and reset
     * tolerates that.
     */
    private CardReaderListener owner;
    private boolean online;
    private InfoMode infoMode;
    private BluetoothDevice bluetoothDevice;
    private String modelName;
    private boolean ready;
    private String serialNo;
    private boolean active;
    private String kernelVersion;
    private SessionConfig sessionConfig;
    private int batteryLevel;
    private String transactionType;
    private int batteryStatus;
    private String amount;
    private Hashtable<String, Object> extraData;
    private String lastResponse;
    /**
     * peekCommand treats index 0 as the next command and leaves it in place.
     */
    private List<String> commandQueue;
    private String cardNumber;
    private String expiry;
    private String currency;
    /**
     * Holds this object's own copy of the caller's bytes; the previous array is wiped with
     * SecureBytes before it is dropped or replaced.
     */
    private byte[] rawData;
    private String errorMessage;
    private String authCode;
    private String responseCode;
    private String merchantId;
    private String terminalId;
    private String referenceNumber;
    private String timestamp;

    DeviceState(CardReaderListener owner) {
        this.transactionType = "";
        this.amount = "";
        this.online = false;
        this.infoMode = InfoMode.NA;
        this.bluetoothDevice = null;
        this.modelName = "";
        this.ready = false;
        this.serialNo = "";
        this.active = false;
        this.kernelVersion = "";
        this.sessionConfig = null;
        this.extraData = null;
        this.batteryLevel = 0;
        this.batteryStatus = 0;
        this.lastResponse = "";
        this.cardNumber = "";
        this.expiry = "";
        this.currency = "";
        this.errorMessage = "";
        this.authCode = "";
        this.responseCode = "";
        this.merchantId = "";
        this.terminalId = "";
        this.referenceNumber = "";
        this.timestamp = "";
        this.rawData = null;
        this.owner = owner;
        // Must be assigned before the reset call on the next line, which calls clear on this list.
        this.commandQueue = new ArrayList<>();
        // reset checks both owner and its commandTimeoutTask for null, so construction works even
        // when either one is missing.
        reset();
    }

    void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    String getCardNumber() {
        return this.cardNumber;
    }

    void setCurrency(String currency) {
        this.currency = currency;
    }

    String getSerialNo() {
        return this.serialNo;
    }

    void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    String getKernelVersion() {
        return this.kernelVersion;
    }

    void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    /**
     * Returns the stored table itself, so a caller's changes show up in this state; it is null
     * after reset or clearExtraData.
     */
    Hashtable<String, Object> getExtraData() {
        return this.extraData;
    }

    void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    String getExpiry() {
        return this.expiry;
    }

    void setAmount(String amount) {
        this.amount = amount;
    }

    String getMerchantId() {
        return this.merchantId;
    }

    void setModelName(String modelName) {
        this.modelName = modelName;
    }

    String getCurrency() {
        return this.currency;
    }

    String getTerminalId() {
        return this.terminalId;
    }

    void setTransactionType(String transactionType) {
        this.transactionType = transactionType;
    }

    String getAuthCode() {
        return this.authCode;
    }

    String getTimestamp() {
        return this.timestamp;
    }

    String getAmount() {
        return this.amount;
    }

    int getBatteryStatus() {
        return this.batteryStatus;
    }

    int getBatteryLevel() {
        return this.batteryLevel;
    }

    String getModelName() {
        return this.modelName;
    }

    String getLastResponse() {
        return this.lastResponse;
    }

    String getTransactionType() {
        return this.transactionType;
    }

    boolean isReady() {
        return this.ready;
    }

    boolean isActive() {
        return this.active;
    }

    void clearCommandQueue() {
        synchronized (this.queueLock) {
            this.commandQueue.clear();
        }
    }

    boolean isOnline() {
        return this.online;
    }

    void setBatteryStatus(int batteryStatus) {
        this.batteryStatus = batteryStatus;
    }

    /**
     * Empty strings, false, zero and null are the defaults; the command queue is emptied in place,
     * so the list object itself is kept.
     */
    void reset() {
        this.transactionType = "";
        this.amount = "";
        this.online = false;
        this.infoMode = InfoMode.NA;
        this.bluetoothDevice = null;
        this.modelName = "";
        this.ready = false;
        this.serialNo = "";
        this.active = false;
        this.kernelVersion = "";
        this.commandQueue.clear();
        this.sessionConfig = null;
        this.extraData = null;
        this.batteryLevel = 0;
        this.batteryStatus = 0;
        this.lastResponse = "";
        this.cardNumber = "";
        this.expiry = "";
        this.currency = "";
        this.errorMessage = "";
        this.authCode = "";
        this.responseCode = "";
        this.merchantId = "";
        this.terminalId = "";
        this.referenceNumber = "";
        this.timestamp = "";
        // Wiping the array before dropping the reference leaves no copy of the old bytes in that
        // array.
        if (this.rawData != null) {
            SecureBytes.wipe(this.rawData);
            this.rawData = null;
        }
        // Removes any posted timeout and clears its pending flag, so a timeout armed before the
        // reset does not run afterward.
        if (this.owner != null && this.owner.commandTimeoutTask != null) {
            this.owner.commandTimeoutTask.cancelTimeout();
        }
    }

    void setBluetoothDevice(BluetoothDevice device) {
        this.bluetoothDevice = device;
    }

    void clearExtraData() {
        this.extraData = null;
    }

    void setInfoMode(InfoMode mode) {
        this.infoMode = mode;
    }

    void setSessionConfigMap(Hashtable<String, String> table) {
        // A null table clears the config; otherwise each call builds a new SessionConfig from the
        // table.
        if (table == null) {
            this.sessionConfig = null;
        } else {
            this.sessionConfig = new SessionConfig(table);
        }
    }

    void setReady(boolean ready) {
        this.ready = ready;
    }

    void setRawData(byte[] data) {
        // Wipes the previous array before replacing it; because of the copy below, later changes
        // to the caller's array do not reach rawData.
        if (this.rawData != null) {
            SecureBytes.wipe(this.rawData);
        }
        if (data == null) {
            this.rawData = null;
        } else {
            // Copies element by element; a zero-length input stores a zero-length array, not null.
            this.rawData = new byte[data.length];
            for (int i = 0; i < data.length; i++) {
                this.rawData[i] = data[i];
            }
        }
    }

    String getErrorMessage() {
        return this.errorMessage;
    }

    void setBatteryLevel(int level) {
        this.batteryLevel = level;
    }

    void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    void setExtraData(Hashtable<String, Object> extraData) {
        this.extraData = extraData;
    }

    void setActive(boolean active) {
        this.active = active;
    }

    String getReferenceNumber() {
        return this.referenceNumber;
    }

    void setReferenceNumber(String referenceNumber) {
        this.referenceNumber = referenceNumber;
    }

    void setOnline(boolean online) {
        this.online = online;
    }

    void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    /**
     * Returns the internal array, not a copy, so a caller that wipes or edits it changes the
     * stored bytes.
     */
    byte[] getRawData() {
        return this.rawData;
    }

    String peekCommand() {
        synchronized (this.queueLock) {
            // Returns the head without removing it, or null when the queue is empty; repeated
            // calls return the same command until the list changes.
            if (this.commandQueue.size() > 0) {
                return this.commandQueue.get(0);
            }
        }
        return null;
    }

    void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    BluetoothDevice getBluetoothDevice() {
        return this.bluetoothDevice;
    }

    void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    SessionConfig getSessionConfig() {
        return this.sessionConfig;
    }

    void setKernelVersion(String kernelVersion) {
        this.kernelVersion = kernelVersion;
    }

    InfoMode getInfoMode() {
        return this.infoMode;
    }

    void setExpiry(String expiry) {
        this.expiry = expiry;
    }

    String getResponseCode() {
        return this.responseCode;
    }
}
