package com.stripe.bbpos.bbdevice001;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.stripe.bbpos.bbdevice001.p_2.c4;
import com.stripe.bbpos.bbdevice001.p_2.d4;
import com.stripe.bbpos.bbdevice001.p_2.f4;
import com.stripe.bbpos.bbdevice001.p_2.g4;
import com.stripe.bbpos.bbdevice001.p_2.l5;
import com.stripe.bbpos.bbdevice001.p_2.o4;
import com.stripe.bbpos.bbdevice001.p_2.u4;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the reader vendor's core (the part of its SDK that talks to the card reader), which
 * no registry serves. It holds a simulated reader ({@link Reader}) and answers each command through
 * its listener {@link c4} the way a reader would, computed from what it was sent: device info from
 * the reader's versions and battery, waiting for a card, the card read (a chip card's online-process
 * TLV carries the card and the transaction's amount, currency and read method; a swiped card gives
 * its track 2), the transaction result from the online result's tag 8A (read
 * with {@link TlvParser}), and cancel. Events are delivered on the core's own thread.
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
    private final c4 listener;

    public Device(Context context, c4 listener) {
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
        listener.V0(u4.valueOf(event.name()), message);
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
                listener.l(READER.deviceInfo());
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
        worker.execute(() -> listener.V0(u4.CMD_NOT_AVAILABLE, command));
    }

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
                listener.P();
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

    public void updateCapk(t capk) {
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
                    lost.listener.N();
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
                device.listener.V0(u4.COMM_ERROR, "No reader answered at " + (target == null ? null : target.getAddress()));
                return;
            }
            host = device;
            bluetoothDevice = target;
            device.listener.K0(target);
        }

        void disconnect(Device device) {
            if (host == device) {
                endSession();
                device.listener.N();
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
                device.listener.V0(u4.COMM_LINK_UNINITIALIZED, "Reader not connected");
                return false;
            }
            if (batteryPercentage < 10) {
                device.listener.Y0(batteryPercentage < 5 ? d4.CRITICALLY_LOW : d4.LOW);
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
                device.listener.V0(u4.DEVICE_BUSY, "A transaction is in progress");
                return;
            }
            transaction = params;
            CheckCardMode mode = (CheckCardMode) params.get("checkCardMode");
            waitingForCard = true;
            device.listener.d1(f4.valueOf(mode.name()));
            device.listener.g1(mode.name().contains("SWIPE") ? o4.INSERT_OR_SWIPE_CARD : o4.INSERT_CARD);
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
            device.listener.F(cancelled);
        }

        private void readCard() {
            Card card = presented;
            presented = null;
            waitingForCard = false;
            ksnCounter++;
            if (card.chip) {
                transaction.put("card", card);
                host.listener.L0(g4.INSERTED_CARD, new Hashtable<>());
                host.listener.g1(o4.PLEASE_WAIT);
                host.listener.m1(new ArrayList<>(Arrays.asList(applicationLabel(card))), false);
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
                host.listener.L0(g4.MCR, data);
            }
        }

        private static String applicationLabel(Card card) {
            return card.pan.startsWith("4") ? "VISA CREDIT" : card.pan.startsWith("5") ? "MASTERCARD" : "CREDIT";
        }

        void selectApplication(Device device, int index) {
            if (host != device || transaction == null || index != 0) {
                device.listener.t1(l5.TERMINATED);
                transaction = null;
                return;
            }
            device.listener.g1(o4.PROCESSING);
            device.listener.j(onlineRequest());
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
                device.listener.V0(u4.CMD_NOT_AVAILABLE, "No transaction waits for an online result");
                return;
            }
            String code = TlvParser.toTagMap(tlv).get("8A");
            transaction = null;
            boolean approved = "3030".equals(code);
            device.listener.g1(approved ? o4.APPROVED : o4.DECLINED);
            device.listener.t1(approved ? l5.APPROVED : l5.DECLINED);
            device.listener.g1(o4.REMOVE_CARD);
        }
    }
}
