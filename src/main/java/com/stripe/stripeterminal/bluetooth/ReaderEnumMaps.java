/*
 * Translates five card reader SDK enums (card detect result, transaction result, display message,
 * error code and entry mode) into integer switch labels, one table per enum. Each public array is
 * indexed by a constant's ordinal() and holds that constant's label, so a switch can read
 * TABLE[value.ordinal()] and branch on plain int cases. All five arrays are built and filled in
 * one static initializer when the class first initializes. Java class initialization makes the
 * filled arrays visible to any thread that uses the class afterward.
 */
package com.stripe.stripeterminal.bluetooth;

// Ordinal lookup tables used by switch statements over the reader SDK enums.
public final class ReaderEnumMaps {
    /**
     * This array is sized by values().length so each ordinal is a valid index, including constants
     * the block never names; those entries stay 0 and match no nonzero case.
     */
    public static final int[] CARD_DETECT_RESULT = new int[audio.bluetooth.CardReaderListener.CardDetectResultApi.values().length];
    /**
     * This field and the three below have no initializer, so the static block must assign each one
     * exactly once, as Java requires of a blank static final. Their declaration order here does
     * not matter; only the order inside the block does.
     */
    public static final int[] TRANSACTION_RESULT;
    public static final int[] DISPLAY_MESSAGE;
    public static final int[] ERROR_CODE;
    public static final int[] ENTRY_MODE;

    static {
        // Labels are numbered from 1 in the order written, so MSR yields 1 and MAG_HEAD_FAIL
        // yields 4, with 0 left for constants that have no entry. The values must match the case
        // numbers in the switches that read this table, so changing or reordering them here breaks
        // those switches unless they change too.
        CARD_DETECT_RESULT[audio.bluetooth.CardReaderListener.CardDetectResultApi.MSR.ordinal()] = 1;
        CARD_DETECT_RESULT[audio.bluetooth.CardReaderListener.CardDetectResultApi.NOT_ICC.ordinal()] = 2;
        CARD_DETECT_RESULT[audio.bluetooth.CardReaderListener.CardDetectResultApi.BAD_SWIPE.ordinal()] = 3;
        CARD_DETECT_RESULT[audio.bluetooth.CardReaderListener.CardDetectResultApi.MAG_HEAD_FAIL.ordinal()] = 4;
        // The array must be allocated before any entry is written, because the compiler rejects a
        // use of this blank final before its assignment.
        TRANSACTION_RESULT = new int[audio.bluetooth.CardReaderListener.TransactionResultApi.values().length];
        // Trace: for a transaction reported as DECLINED, TRANSACTION_RESULT[DECLINED.ordinal()] is
        // 2, so the switch takes its case 2 branch.
        TRANSACTION_RESULT[audio.bluetooth.CardReaderListener.TransactionResultApi.APPROVED.ordinal()] = 1;
        TRANSACTION_RESULT[audio.bluetooth.CardReaderListener.TransactionResultApi.DECLINED.ordinal()] = 2;
        TRANSACTION_RESULT[audio.bluetooth.CardReaderListener.TransactionResultApi.ICC_CARD_REMOVED.ordinal()] = 3;
        TRANSACTION_RESULT[audio.bluetooth.CardReaderListener.TransactionResultApi.TIMEOUT.ordinal()] = 4;
        // CANCELED_OR_TIMEOUT is a separate constant from TIMEOUT and CANCELED, with its own label
        // 5 between their labels 4 and 6, so each of the three can reach its own case.
        TRANSACTION_RESULT[audio.bluetooth.CardReaderListener.TransactionResultApi.CANCELED_OR_TIMEOUT.ordinal()] = 5;
        TRANSACTION_RESULT[audio.bluetooth.CardReaderListener.TransactionResultApi.CANCELED.ordinal()] = 6;
        TRANSACTION_RESULT[audio.bluetooth.CardReaderListener.TransactionResultApi.NOT_ICC.ordinal()] = 7;
        TRANSACTION_RESULT[audio.bluetooth.CardReaderListener.TransactionResultApi.NO_EMV_APPS.ordinal()] = 8;
        TRANSACTION_RESULT[audio.bluetooth.CardReaderListener.TransactionResultApi.CARD_BLOCKED.ordinal()] = 9;
        TRANSACTION_RESULT[audio.bluetooth.CardReaderListener.TransactionResultApi.CARD_SCHEME_NOT_MATCHED.ordinal()] = 10;
        TRANSACTION_RESULT[audio.bluetooth.CardReaderListener.TransactionResultApi.TERMINATED.ordinal()] = 11;
        TRANSACTION_RESULT[audio.bluetooth.CardReaderListener.TransactionResultApi.CAPK_FAIL.ordinal()] = 12;
        TRANSACTION_RESULT[audio.bluetooth.CardReaderListener.TransactionResultApi.SELECT_APP_FAIL.ordinal()] = 13;
        TRANSACTION_RESULT[audio.bluetooth.CardReaderListener.TransactionResultApi.DEVICE_ERROR.ordinal()] = 14;
        TRANSACTION_RESULT[audio.bluetooth.CardReaderListener.TransactionResultApi.APPLICATION_BLOCKED.ordinal()] = 15;
        TRANSACTION_RESULT[audio.bluetooth.CardReaderListener.TransactionResultApi.CARD_NOT_SUPPORTED.ordinal()] = 16;
        TRANSACTION_RESULT[audio.bluetooth.CardReaderListener.TransactionResultApi.CONDITION_NOT_SATISFIED.ordinal()] = 17;
        TRANSACTION_RESULT[audio.bluetooth.CardReaderListener.TransactionResultApi.INVALID_ICC_DATA.ordinal()] = 18;
        // MISSING_MANDATORY_DATA takes 19, the last label. A new entry would take 20 so that
        // labels within this table stay distinct; a repeated label would send two constants to the
        // same case.
        TRANSACTION_RESULT[audio.bluetooth.CardReaderListener.TransactionResultApi.MISSING_MANDATORY_DATA.ordinal()] = 19;
        // This array is allocated from DisplayMessageApi's own values().length rather than reusing
        // another table's size, since each enum has its own count of constants and ordinals.
        DISPLAY_MESSAGE = new int[audio.bluetooth.CardReaderListener.DisplayMessageApi.values().length];
        // INSERT_CARD maps to 1, and the list runs without gaps up to SHOW_THANK_YOU at 37.
        DISPLAY_MESSAGE[audio.bluetooth.CardReaderListener.DisplayMessageApi.INSERT_CARD.ordinal()] = 1;
        DISPLAY_MESSAGE[audio.bluetooth.CardReaderListener.DisplayMessageApi.INSERT_OR_SWIPE_CARD.ordinal()] = 2;
        DISPLAY_MESSAGE[audio.bluetooth.CardReaderListener.DisplayMessageApi.USE_MAG_STRIPE.ordinal()] = 3;
        DISPLAY_MESSAGE[audio.bluetooth.CardReaderListener.DisplayMessageApi.PRESENT_CARD_AGAIN.ordinal()] = 4;
        DISPLAY_MESSAGE[audio.bluetooth.CardReaderListener.DisplayMessageApi.MULTIPLE_CARDS_DETECTED.ordinal()] = 5;
        DISPLAY_MESSAGE[audio.bluetooth.CardReaderListener.DisplayMessageApi.NOT_ICC_CARD.ordinal()] = 6;
        DISPLAY_MESSAGE[audio.bluetooth.CardReaderListener.DisplayMessageApi.NO_EMV_APPS.ordinal()] = 7;
        DISPLAY_MESSAGE[audio.bluetooth.CardReaderListener.DisplayMessageApi.APPLICATION_EXPIRED.ordinal()] = 8;
        DISPLAY_MESSAGE[audio.bluetooth.CardReaderListener.DisplayMessageApi.NOT_ACCEPTED.ordinal()] = 9;
        DISPLAY_MESSAGE[audio.bluetooth.CardReaderListener.DisplayMessageApi.REMOVE_CARD.ordinal()] = 10;
        DISPLAY_MESSAGE[audio.bluetooth.CardReaderListener.DisplayMessageApi.TRY_AGAIN.ordinal()] = 11;
        DISPLAY_MESSAGE[audio.bluetooth.CardReaderListener.DisplayMessageApi.CARD_INSERTED.ordinal()] = 12;
        DISPLAY_MESSAGE[audio.bluetooth.CardReaderListener.DisplayMessageApi.CARD_REMOVED.ordinal()] = 13;
        DISPLAY_MESSAGE[audio.bluetooth.CardReaderListener.DisplayMessageApi.CTL_NO_EMV_APPS.ordinal()] = 14;
        DISPLAY_MESSAGE[audio.bluetooth.CardReaderListener.DisplayMessageApi.CTL_APP_NOT_SUPPORTED.ordinal()] = 15;
        DISPLAY_MESSAGE[audio.bluetooth.CardReaderListener.DisplayMessageApi.CTL_TRANSACTION_LIMIT_EXCEEDED.ordinal()] = 16;
        DISPLAY_MESSAGE[audio.bluetooth.CardReaderListener.DisplayMessageApi.PRESENT_CARD.ordinal()] = 17;
        DISPLAY_MESSAGE[audio.bluetooth.CardReaderListener.DisplayMessageApi.INSERT_SWIPE_OR_TRY_ANOTHER_CARD.ordinal()] = 18;
        DISPLAY_MESSAGE[audio.bluetooth.CardReaderListener.DisplayMessageApi.APPROVED.ordinal()] = 19;
        DISPLAY_MESSAGE[audio.bluetooth.CardReaderListener.DisplayMessageApi.APPROVED_PLEASE_SIGN.ordinal()] = 20;
        DISPLAY_MESSAGE[audio.bluetooth.CardReaderListener.DisplayMessageApi.CALL_YOUR_BANK.ordinal()] = 21;
        DISPLAY_MESSAGE[audio.bluetooth.CardReaderListener.DisplayMessageApi.DECLINED.ordinal()] = 22;
        DISPLAY_MESSAGE[audio.bluetooth.CardReaderListener.DisplayMessageApi.TIMEOUT.ordinal()] = 23;
        DISPLAY_MESSAGE[audio.bluetooth.CardReaderListener.DisplayMessageApi.TRANSACTION_TERMINATED.ordinal()] = 24;
        DISPLAY_MESSAGE[audio.bluetooth.CardReaderListener.DisplayMessageApi.ENTER_PIN.ordinal()] = 25;
        DISPLAY_MESSAGE[audio.bluetooth.CardReaderListener.DisplayMessageApi.INCORRECT_PIN.ordinal()] = 26;
        DISPLAY_MESSAGE[audio.bluetooth.CardReaderListener.DisplayMessageApi.LAST_PIN_TRY.ordinal()] = 27;
        DISPLAY_MESSAGE[audio.bluetooth.CardReaderListener.DisplayMessageApi.PIN_OK.ordinal()] = 28;
        DISPLAY_MESSAGE[audio.bluetooth.CardReaderListener.DisplayMessageApi.PIN_TRY_LIMIT_EXCEEDED.ordinal()] = 29;
        DISPLAY_MESSAGE[audio.bluetooth.CardReaderListener.DisplayMessageApi.AUTHORISING.ordinal()] = 30;
        DISPLAY_MESSAGE[audio.bluetooth.CardReaderListener.DisplayMessageApi.ENTER_AMOUNT.ordinal()] = 31;
        DISPLAY_MESSAGE[audio.bluetooth.CardReaderListener.DisplayMessageApi.FINAL_CONFIRM.ordinal()] = 32;
        DISPLAY_MESSAGE[audio.bluetooth.CardReaderListener.DisplayMessageApi.PLEASE_WAIT.ordinal()] = 33;
        DISPLAY_MESSAGE[audio.bluetooth.CardReaderListener.DisplayMessageApi.PROCESSING.ordinal()] = 34;
        DISPLAY_MESSAGE[audio.bluetooth.CardReaderListener.DisplayMessageApi.REFER_TO_YOUR_PAYMENT_DEVICE.ordinal()] = 35;
        DISPLAY_MESSAGE[audio.bluetooth.CardReaderListener.DisplayMessageApi.SELECT_ACCOUNT.ordinal()] = 36;
        // SHOW_THANK_YOU is the last entry; any DisplayMessageApi constant not listed above keeps
        // label 0.
        DISPLAY_MESSAGE[audio.bluetooth.CardReaderListener.DisplayMessageApi.SHOW_THANK_YOU.ordinal()] = 37;
        // The labels here are independent of the other tables. TIMEOUT has label 7 in this table
        // and 4 in the TRANSACTION_RESULT table, because each switch reads only its own array.
        ERROR_CODE = new int[audio.bluetooth.CardReaderListener.ErrorCodeApi.values().length];
        // The Bluetooth and location permission failures come first, at 1 and 2; position in this
        // list, not meaning, sets every label.
        ERROR_CODE[audio.bluetooth.CardReaderListener.ErrorCodeApi.BLUETOOTH_PERMISSION_DENIED.ordinal()] = 1;
        ERROR_CODE[audio.bluetooth.CardReaderListener.ErrorCodeApi.BLUETOOTH_LOCATION_PERMISSION_DENIED.ordinal()] = 2;
        ERROR_CODE[audio.bluetooth.CardReaderListener.ErrorCodeApi.COMM_LINK_UNINITIALIZED.ordinal()] = 3;
        ERROR_CODE[audio.bluetooth.CardReaderListener.ErrorCodeApi.DEVICE_BUSY.ordinal()] = 4;
        ERROR_CODE[audio.bluetooth.CardReaderListener.ErrorCodeApi.COMM_ERROR.ordinal()] = 5;
        ERROR_CODE[audio.bluetooth.CardReaderListener.ErrorCodeApi.CRC_ERROR.ordinal()] = 6;
        ERROR_CODE[audio.bluetooth.CardReaderListener.ErrorCodeApi.TIMEOUT.ordinal()] = 7;
        ERROR_CODE[audio.bluetooth.CardReaderListener.ErrorCodeApi.FAIL_TO_START_BT.ordinal()] = 8;
        ERROR_CODE[audio.bluetooth.CardReaderListener.ErrorCodeApi.BTV4_NOT_SUPPORTED.ordinal()] = 9;
        ERROR_CODE[audio.bluetooth.CardReaderListener.ErrorCodeApi.AUDIO_PERMISSION_DENIED.ordinal()] = 10;
        ERROR_CODE[audio.bluetooth.CardReaderListener.ErrorCodeApi.FAIL_TO_START_AUDIO.ordinal()] = 11;
        ERROR_CODE[audio.bluetooth.CardReaderListener.ErrorCodeApi.VOLUME_WARNING_NOT_ACCEPTED.ordinal()] = 12;
        ERROR_CODE[audio.bluetooth.CardReaderListener.ErrorCodeApi.USB_DEVICE_NOT_FOUND.ordinal()] = 13;
        ERROR_CODE[audio.bluetooth.CardReaderListener.ErrorCodeApi.USB_DEVICE_PERMISSION_DENIED.ordinal()] = 14;
        ERROR_CODE[audio.bluetooth.CardReaderListener.ErrorCodeApi.USB_NOT_SUPPORTED.ordinal()] = 15;
        ERROR_CODE[audio.bluetooth.CardReaderListener.ErrorCodeApi.FAIL_TO_START_SERIAL.ordinal()] = 16;
        ERROR_CODE[audio.bluetooth.CardReaderListener.ErrorCodeApi.SERIAL_PERMISSION_DENIED.ordinal()] = 17;
        // UNKNOWN sits mid-table at 18 rather than last, because its label comes only from where
        // it appears in this sequence.
        ERROR_CODE[audio.bluetooth.CardReaderListener.ErrorCodeApi.UNKNOWN.ordinal()] = 18;
        ERROR_CODE[audio.bluetooth.CardReaderListener.ErrorCodeApi.INPUT_INVALID.ordinal()] = 19;
        ERROR_CODE[audio.bluetooth.CardReaderListener.ErrorCodeApi.INPUT_INVALID_FORMAT.ordinal()] = 20;
        ERROR_CODE[audio.bluetooth.CardReaderListener.ErrorCodeApi.INPUT_OUT_OF_RANGE.ordinal()] = 21;
        ERROR_CODE[audio.bluetooth.CardReaderListener.ErrorCodeApi.INVALID_FUNCTION_IN_CURRENT_CONNECTION_MODE.ordinal()] = 22;
        ERROR_CODE[audio.bluetooth.CardReaderListener.ErrorCodeApi.PCI_ERROR.ordinal()] = 23;
        ERROR_CODE[audio.bluetooth.CardReaderListener.ErrorCodeApi.CMD_NOT_AVAILABLE.ordinal()] = 24;
        ERROR_CODE[audio.bluetooth.CardReaderListener.ErrorCodeApi.HARDWARE_NOT_SUPPORTED.ordinal()] = 25;
        ERROR_CODE[audio.bluetooth.CardReaderListener.ErrorCodeApi.CASHBACK_NOT_SUPPORTED.ordinal()] = 26;
        ERROR_CODE[audio.bluetooth.CardReaderListener.ErrorCodeApi.CHANNEL_BUFFER_FULL.ordinal()] = 27;
        ERROR_CODE[audio.bluetooth.CardReaderListener.ErrorCodeApi.TAMPER.ordinal()] = 28;
        // The entry mode table comes last; its labels run from 1 for SWIPE_OR_INSERT to 9 for
        // QR_CODE.
        ENTRY_MODE = new int[audio.bluetooth.CardReaderListener.EntryModeApi.values().length];
        ENTRY_MODE[audio.bluetooth.CardReaderListener.EntryModeApi.SWIPE_OR_INSERT.ordinal()] = 1;
        ENTRY_MODE[audio.bluetooth.CardReaderListener.EntryModeApi.SWIPE.ordinal()] = 2;
        ENTRY_MODE[audio.bluetooth.CardReaderListener.EntryModeApi.INSERT.ordinal()] = 3;
        // Trace: for TAP, ENTRY_MODE[TAP.ordinal()] is 4, so a switch over this table handles a
        // tap in its case 4.
        ENTRY_MODE[audio.bluetooth.CardReaderListener.EntryModeApi.TAP.ordinal()] = 4;
        ENTRY_MODE[audio.bluetooth.CardReaderListener.EntryModeApi.SWIPE_OR_TAP.ordinal()] = 5;
        ENTRY_MODE[audio.bluetooth.CardReaderListener.EntryModeApi.INSERT_OR_TAP.ordinal()] = 6;
        ENTRY_MODE[audio.bluetooth.CardReaderListener.EntryModeApi.SWIPE_OR_INSERT_OR_TAP.ordinal()] = 7;
        ENTRY_MODE[audio.bluetooth.CardReaderListener.EntryModeApi.MANUAL_PAN_ENTRY.ordinal()] = 8;
        // If the SDK present at run time lacks any constant named in this block, the field lookup
        // throws NoSuchFieldError. The whole class then fails to initialize, and all five tables
        // are lost with it.
        ENTRY_MODE[audio.bluetooth.CardReaderListener.EntryModeApi.QR_CODE.ordinal()] = 9;
    }
}
