package com.stripe.stripeterminal.bluetooth;

// Ordinal lookup tables used by switch statements over the reader SDK enums.
public final class ReaderEnumMaps {
    /**
     * Each table is indexed by ordinal and sized by values().length, so any constant of the enum
     * can be looked up without going out of bounds. This one is allocated at its declaration,
     * which runs before the static block that fills it.
     */
    public static final int[] $SwitchMap$e$h$a$b$a_2$h_2 = new int[audio.bluetooth.CardReaderListener.CardDetectResultApi.values().length];
    /**
     * Left unassigned here and allocated inside the static block before its first write; moving a
     * fill above its allocation would throw a NullPointerException during class initialization.
     */
    public static final int[] $SwitchMap$e$h$a$b$a_2$g0;
    public static final int[] $SwitchMap$e$h$a$b$a_2$o_2;
    public static final int[] $SwitchMap$e$h$a$b$a_2$u;
    public static final int[] $SwitchMap$e$h$a$b$a_2$g_2;

    static {
        // The stored numbers are case labels counted from 1. A constant not listed keeps the array
        // default of 0, which matches no case and falls to the default branch of the switch.
        $SwitchMap$e$h$a$b$a_2$h_2[audio.bluetooth.CardReaderListener.CardDetectResultApi.MSR.ordinal()] = 1;
        $SwitchMap$e$h$a$b$a_2$h_2[audio.bluetooth.CardReaderListener.CardDetectResultApi.NOT_ICC.ordinal()] = 2;
        $SwitchMap$e$h$a$b$a_2$h_2[audio.bluetooth.CardReaderListener.CardDetectResultApi.BAD_SWIPE.ordinal()] = 3;
        $SwitchMap$e$h$a$b$a_2$h_2[audio.bluetooth.CardReaderListener.CardDetectResultApi.MAG_HEAD_FAIL.ordinal()] = 4;
        // The table must be allocated in this position, before the writes below it. Its size comes
        // from the enum's current constant count, not from how many entries are listed.
        $SwitchMap$e$h$a$b$a_2$g0 = new int[audio.bluetooth.CardReaderListener.TransactionResultApi.values().length];
        // Entries may be written in any order, since each one depends only on its own ordinal. The
        // label values must stay distinct within a table so that each switch case maps to one
        // constant.
        $SwitchMap$e$h$a$b$a_2$g0[audio.bluetooth.CardReaderListener.TransactionResultApi.APPROVED.ordinal()] = 1;
        $SwitchMap$e$h$a$b$a_2$g0[audio.bluetooth.CardReaderListener.TransactionResultApi.DECLINED.ordinal()] = 2;
        $SwitchMap$e$h$a$b$a_2$g0[audio.bluetooth.CardReaderListener.TransactionResultApi.ICC_CARD_REMOVED.ordinal()] = 3;
        $SwitchMap$e$h$a$b$a_2$g0[audio.bluetooth.CardReaderListener.TransactionResultApi.TIMEOUT.ordinal()] = 4;
        $SwitchMap$e$h$a$b$a_2$g0[audio.bluetooth.CardReaderListener.TransactionResultApi.CANCELED_OR_TIMEOUT.ordinal()] = 5;
        $SwitchMap$e$h$a$b$a_2$g0[audio.bluetooth.CardReaderListener.TransactionResultApi.CANCELED.ordinal()] = 6;
        $SwitchMap$e$h$a$b$a_2$g0[audio.bluetooth.CardReaderListener.TransactionResultApi.NOT_ICC.ordinal()] = 7;
        $SwitchMap$e$h$a$b$a_2$g0[audio.bluetooth.CardReaderListener.TransactionResultApi.NO_EMV_APPS.ordinal()] = 8;
        $SwitchMap$e$h$a$b$a_2$g0[audio.bluetooth.CardReaderListener.TransactionResultApi.CARD_BLOCKED.ordinal()] = 9;
        $SwitchMap$e$h$a$b$a_2$g0[audio.bluetooth.CardReaderListener.TransactionResultApi.CARD_SCHEME_NOT_MATCHED.ordinal()] = 10;
        $SwitchMap$e$h$a$b$a_2$g0[audio.bluetooth.CardReaderListener.TransactionResultApi.TERMINATED.ordinal()] = 11;
        $SwitchMap$e$h$a$b$a_2$g0[audio.bluetooth.CardReaderListener.TransactionResultApi.CAPK_FAIL.ordinal()] = 12;
        $SwitchMap$e$h$a$b$a_2$g0[audio.bluetooth.CardReaderListener.TransactionResultApi.SELECT_APP_FAIL.ordinal()] = 13;
        $SwitchMap$e$h$a$b$a_2$g0[audio.bluetooth.CardReaderListener.TransactionResultApi.DEVICE_ERROR.ordinal()] = 14;
        $SwitchMap$e$h$a$b$a_2$g0[audio.bluetooth.CardReaderListener.TransactionResultApi.APPLICATION_BLOCKED.ordinal()] = 15;
        $SwitchMap$e$h$a$b$a_2$g0[audio.bluetooth.CardReaderListener.TransactionResultApi.CARD_NOT_SUPPORTED.ordinal()] = 16;
        $SwitchMap$e$h$a$b$a_2$g0[audio.bluetooth.CardReaderListener.TransactionResultApi.CONDITION_NOT_SATISFIED.ordinal()] = 17;
        $SwitchMap$e$h$a$b$a_2$g0[audio.bluetooth.CardReaderListener.TransactionResultApi.INVALID_ICC_DATA.ordinal()] = 18;
        $SwitchMap$e$h$a$b$a_2$g0[audio.bluetooth.CardReaderListener.TransactionResultApi.MISSING_MANDATORY_DATA.ordinal()] = 19;
        // This table has 37 labelled constants. Adding a constant to the enum without listing it
        // here routes that constant to the switch's default branch instead of raising an error.
        $SwitchMap$e$h$a$b$a_2$o_2 = new int[audio.bluetooth.CardReaderListener.DisplayMessageApi.values().length];
        $SwitchMap$e$h$a$b$a_2$o_2[audio.bluetooth.CardReaderListener.DisplayMessageApi.INSERT_CARD.ordinal()] = 1;
        $SwitchMap$e$h$a$b$a_2$o_2[audio.bluetooth.CardReaderListener.DisplayMessageApi.INSERT_OR_SWIPE_CARD.ordinal()] = 2;
        $SwitchMap$e$h$a$b$a_2$o_2[audio.bluetooth.CardReaderListener.DisplayMessageApi.USE_MAG_STRIPE.ordinal()] = 3;
        $SwitchMap$e$h$a$b$a_2$o_2[audio.bluetooth.CardReaderListener.DisplayMessageApi.PRESENT_CARD_AGAIN.ordinal()] = 4;
        $SwitchMap$e$h$a$b$a_2$o_2[audio.bluetooth.CardReaderListener.DisplayMessageApi.MULTIPLE_CARDS_DETECTED.ordinal()] = 5;
        $SwitchMap$e$h$a$b$a_2$o_2[audio.bluetooth.CardReaderListener.DisplayMessageApi.NOT_ICC_CARD.ordinal()] = 6;
        $SwitchMap$e$h$a$b$a_2$o_2[audio.bluetooth.CardReaderListener.DisplayMessageApi.NO_EMV_APPS.ordinal()] = 7;
        $SwitchMap$e$h$a$b$a_2$o_2[audio.bluetooth.CardReaderListener.DisplayMessageApi.APPLICATION_EXPIRED.ordinal()] = 8;
        $SwitchMap$e$h$a$b$a_2$o_2[audio.bluetooth.CardReaderListener.DisplayMessageApi.NOT_ACCEPTED.ordinal()] = 9;
        $SwitchMap$e$h$a$b$a_2$o_2[audio.bluetooth.CardReaderListener.DisplayMessageApi.REMOVE_CARD.ordinal()] = 10;
        $SwitchMap$e$h$a$b$a_2$o_2[audio.bluetooth.CardReaderListener.DisplayMessageApi.TRY_AGAIN.ordinal()] = 11;
        $SwitchMap$e$h$a$b$a_2$o_2[audio.bluetooth.CardReaderListener.DisplayMessageApi.CARD_INSERTED.ordinal()] = 12;
        $SwitchMap$e$h$a$b$a_2$o_2[audio.bluetooth.CardReaderListener.DisplayMessageApi.CARD_REMOVED.ordinal()] = 13;
        $SwitchMap$e$h$a$b$a_2$o_2[audio.bluetooth.CardReaderListener.DisplayMessageApi.CTL_NO_EMV_APPS.ordinal()] = 14;
        $SwitchMap$e$h$a$b$a_2$o_2[audio.bluetooth.CardReaderListener.DisplayMessageApi.CTL_APP_NOT_SUPPORTED.ordinal()] = 15;
        $SwitchMap$e$h$a$b$a_2$o_2[audio.bluetooth.CardReaderListener.DisplayMessageApi.CTL_TRANSACTION_LIMIT_EXCEEDED.ordinal()] = 16;
        $SwitchMap$e$h$a$b$a_2$o_2[audio.bluetooth.CardReaderListener.DisplayMessageApi.PRESENT_CARD.ordinal()] = 17;
        $SwitchMap$e$h$a$b$a_2$o_2[audio.bluetooth.CardReaderListener.DisplayMessageApi.INSERT_SWIPE_OR_TRY_ANOTHER_CARD.ordinal()] = 18;
        $SwitchMap$e$h$a$b$a_2$o_2[audio.bluetooth.CardReaderListener.DisplayMessageApi.APPROVED.ordinal()] = 19;
        $SwitchMap$e$h$a$b$a_2$o_2[audio.bluetooth.CardReaderListener.DisplayMessageApi.APPROVED_PLEASE_SIGN.ordinal()] = 20;
        $SwitchMap$e$h$a$b$a_2$o_2[audio.bluetooth.CardReaderListener.DisplayMessageApi.CALL_YOUR_BANK.ordinal()] = 21;
        $SwitchMap$e$h$a$b$a_2$o_2[audio.bluetooth.CardReaderListener.DisplayMessageApi.DECLINED.ordinal()] = 22;
        $SwitchMap$e$h$a$b$a_2$o_2[audio.bluetooth.CardReaderListener.DisplayMessageApi.TIMEOUT.ordinal()] = 23;
        $SwitchMap$e$h$a$b$a_2$o_2[audio.bluetooth.CardReaderListener.DisplayMessageApi.TRANSACTION_TERMINATED.ordinal()] = 24;
        $SwitchMap$e$h$a$b$a_2$o_2[audio.bluetooth.CardReaderListener.DisplayMessageApi.ENTER_PIN.ordinal()] = 25;
        $SwitchMap$e$h$a$b$a_2$o_2[audio.bluetooth.CardReaderListener.DisplayMessageApi.INCORRECT_PIN.ordinal()] = 26;
        $SwitchMap$e$h$a$b$a_2$o_2[audio.bluetooth.CardReaderListener.DisplayMessageApi.LAST_PIN_TRY.ordinal()] = 27;
        $SwitchMap$e$h$a$b$a_2$o_2[audio.bluetooth.CardReaderListener.DisplayMessageApi.PIN_OK.ordinal()] = 28;
        $SwitchMap$e$h$a$b$a_2$o_2[audio.bluetooth.CardReaderListener.DisplayMessageApi.PIN_TRY_LIMIT_EXCEEDED.ordinal()] = 29;
        $SwitchMap$e$h$a$b$a_2$o_2[audio.bluetooth.CardReaderListener.DisplayMessageApi.AUTHORISING.ordinal()] = 30;
        $SwitchMap$e$h$a$b$a_2$o_2[audio.bluetooth.CardReaderListener.DisplayMessageApi.ENTER_AMOUNT.ordinal()] = 31;
        $SwitchMap$e$h$a$b$a_2$o_2[audio.bluetooth.CardReaderListener.DisplayMessageApi.FINAL_CONFIRM.ordinal()] = 32;
        $SwitchMap$e$h$a$b$a_2$o_2[audio.bluetooth.CardReaderListener.DisplayMessageApi.PLEASE_WAIT.ordinal()] = 33;
        $SwitchMap$e$h$a$b$a_2$o_2[audio.bluetooth.CardReaderListener.DisplayMessageApi.PROCESSING.ordinal()] = 34;
        $SwitchMap$e$h$a$b$a_2$o_2[audio.bluetooth.CardReaderListener.DisplayMessageApi.REFER_TO_YOUR_PAYMENT_DEVICE.ordinal()] = 35;
        $SwitchMap$e$h$a$b$a_2$o_2[audio.bluetooth.CardReaderListener.DisplayMessageApi.SELECT_ACCOUNT.ordinal()] = 36;
        $SwitchMap$e$h$a$b$a_2$o_2[audio.bluetooth.CardReaderListener.DisplayMessageApi.SHOW_THANK_YOU.ordinal()] = 37;
        // The labels here are independent of the other tables. TIMEOUT has label 7 in this table
        // and 4 in the g0 table, because each switch reads only its own array.
        $SwitchMap$e$h$a$b$a_2$u = new int[audio.bluetooth.CardReaderListener.ErrorCodeApi.values().length];
        $SwitchMap$e$h$a$b$a_2$u[audio.bluetooth.CardReaderListener.ErrorCodeApi.BLUETOOTH_PERMISSION_DENIED.ordinal()] = 1;
        $SwitchMap$e$h$a$b$a_2$u[audio.bluetooth.CardReaderListener.ErrorCodeApi.BLUETOOTH_LOCATION_PERMISSION_DENIED.ordinal()] = 2;
        $SwitchMap$e$h$a$b$a_2$u[audio.bluetooth.CardReaderListener.ErrorCodeApi.COMM_LINK_UNINITIALIZED.ordinal()] = 3;
        $SwitchMap$e$h$a$b$a_2$u[audio.bluetooth.CardReaderListener.ErrorCodeApi.DEVICE_BUSY.ordinal()] = 4;
        $SwitchMap$e$h$a$b$a_2$u[audio.bluetooth.CardReaderListener.ErrorCodeApi.COMM_ERROR.ordinal()] = 5;
        $SwitchMap$e$h$a$b$a_2$u[audio.bluetooth.CardReaderListener.ErrorCodeApi.CRC_ERROR.ordinal()] = 6;
        $SwitchMap$e$h$a$b$a_2$u[audio.bluetooth.CardReaderListener.ErrorCodeApi.TIMEOUT.ordinal()] = 7;
        $SwitchMap$e$h$a$b$a_2$u[audio.bluetooth.CardReaderListener.ErrorCodeApi.FAIL_TO_START_BT.ordinal()] = 8;
        $SwitchMap$e$h$a$b$a_2$u[audio.bluetooth.CardReaderListener.ErrorCodeApi.BTV4_NOT_SUPPORTED.ordinal()] = 9;
        $SwitchMap$e$h$a$b$a_2$u[audio.bluetooth.CardReaderListener.ErrorCodeApi.AUDIO_PERMISSION_DENIED.ordinal()] = 10;
        $SwitchMap$e$h$a$b$a_2$u[audio.bluetooth.CardReaderListener.ErrorCodeApi.FAIL_TO_START_AUDIO.ordinal()] = 11;
        $SwitchMap$e$h$a$b$a_2$u[audio.bluetooth.CardReaderListener.ErrorCodeApi.VOLUME_WARNING_NOT_ACCEPTED.ordinal()] = 12;
        $SwitchMap$e$h$a$b$a_2$u[audio.bluetooth.CardReaderListener.ErrorCodeApi.USB_DEVICE_NOT_FOUND.ordinal()] = 13;
        $SwitchMap$e$h$a$b$a_2$u[audio.bluetooth.CardReaderListener.ErrorCodeApi.USB_DEVICE_PERMISSION_DENIED.ordinal()] = 14;
        $SwitchMap$e$h$a$b$a_2$u[audio.bluetooth.CardReaderListener.ErrorCodeApi.USB_NOT_SUPPORTED.ordinal()] = 15;
        $SwitchMap$e$h$a$b$a_2$u[audio.bluetooth.CardReaderListener.ErrorCodeApi.FAIL_TO_START_SERIAL.ordinal()] = 16;
        $SwitchMap$e$h$a$b$a_2$u[audio.bluetooth.CardReaderListener.ErrorCodeApi.SERIAL_PERMISSION_DENIED.ordinal()] = 17;
        // UNKNOWN has its own explicit label, so it is handled separately from constants that are
        // left unlisted. Unlisted constants read as 0.
        $SwitchMap$e$h$a$b$a_2$u[audio.bluetooth.CardReaderListener.ErrorCodeApi.UNKNOWN.ordinal()] = 18;
        $SwitchMap$e$h$a$b$a_2$u[audio.bluetooth.CardReaderListener.ErrorCodeApi.INPUT_INVALID.ordinal()] = 19;
        $SwitchMap$e$h$a$b$a_2$u[audio.bluetooth.CardReaderListener.ErrorCodeApi.INPUT_INVALID_FORMAT.ordinal()] = 20;
        $SwitchMap$e$h$a$b$a_2$u[audio.bluetooth.CardReaderListener.ErrorCodeApi.INPUT_OUT_OF_RANGE.ordinal()] = 21;
        $SwitchMap$e$h$a$b$a_2$u[audio.bluetooth.CardReaderListener.ErrorCodeApi.INVALID_FUNCTION_IN_CURRENT_CONNECTION_MODE.ordinal()] = 22;
        $SwitchMap$e$h$a$b$a_2$u[audio.bluetooth.CardReaderListener.ErrorCodeApi.PCI_ERROR.ordinal()] = 23;
        $SwitchMap$e$h$a$b$a_2$u[audio.bluetooth.CardReaderListener.ErrorCodeApi.CMD_NOT_AVAILABLE.ordinal()] = 24;
        $SwitchMap$e$h$a$b$a_2$u[audio.bluetooth.CardReaderListener.ErrorCodeApi.HARDWARE_NOT_SUPPORTED.ordinal()] = 25;
        $SwitchMap$e$h$a$b$a_2$u[audio.bluetooth.CardReaderListener.ErrorCodeApi.CASHBACK_NOT_SUPPORTED.ordinal()] = 26;
        $SwitchMap$e$h$a$b$a_2$u[audio.bluetooth.CardReaderListener.ErrorCodeApi.CHANNEL_BUFFER_FULL.ordinal()] = 27;
        $SwitchMap$e$h$a$b$a_2$u[audio.bluetooth.CardReaderListener.ErrorCodeApi.TAMPER.ordinal()] = 28;
        // This is the last table filled. Code that reads any of these arrays during class
        // initialization, before this point, would see an unallocated or partly filled table.
        $SwitchMap$e$h$a$b$a_2$g_2 = new int[audio.bluetooth.CardReaderListener.EntryModeApi.values().length];
        $SwitchMap$e$h$a$b$a_2$g_2[audio.bluetooth.CardReaderListener.EntryModeApi.SWIPE_OR_INSERT.ordinal()] = 1;
        $SwitchMap$e$h$a$b$a_2$g_2[audio.bluetooth.CardReaderListener.EntryModeApi.SWIPE.ordinal()] = 2;
        $SwitchMap$e$h$a$b$a_2$g_2[audio.bluetooth.CardReaderListener.EntryModeApi.INSERT.ordinal()] = 3;
        $SwitchMap$e$h$a$b$a_2$g_2[audio.bluetooth.CardReaderListener.EntryModeApi.TAP.ordinal()] = 4;
        $SwitchMap$e$h$a$b$a_2$g_2[audio.bluetooth.CardReaderListener.EntryModeApi.SWIPE_OR_TAP.ordinal()] = 5;
        $SwitchMap$e$h$a$b$a_2$g_2[audio.bluetooth.CardReaderListener.EntryModeApi.INSERT_OR_TAP.ordinal()] = 6;
        $SwitchMap$e$h$a$b$a_2$g_2[audio.bluetooth.CardReaderListener.EntryModeApi.SWIPE_OR_INSERT_OR_TAP.ordinal()] = 7;
        $SwitchMap$e$h$a$b$a_2$g_2[audio.bluetooth.CardReaderListener.EntryModeApi.MANUAL_PAN_ENTRY.ordinal()] = 8;
        $SwitchMap$e$h$a$b$a_2$g_2[audio.bluetooth.CardReaderListener.EntryModeApi.QR_CODE.ordinal()] = 9;
    }
}
