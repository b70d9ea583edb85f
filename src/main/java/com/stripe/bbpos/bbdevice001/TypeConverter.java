package com.stripe.bbpos.bbdevice001;

/**
 * Conversion between this package's reader types and the controller's types.
 *
 * <p>{@code null} inputs, and values without a mapping, give {@code null}.</p>
 */
final class TypeConverter {

    // =========================== shared record ===========================

    static e.h.a.a.c_2 toSdkRecord(CapkRecord localRecord) {
        // A null record maps to null; any other record gets a fresh SDK object.
        if (localRecord == null) {
            return null;
        }
        e.h.a.a.c_2 sdk = new e.h.a.a.c_2();
        // Each of the seven fields is assigned directly, with no conversion or validation. Any
        // field added to either type must be added here and in toLocalRecord.
        sdk.f = localRecord.f;
        sdk.d = localRecord.d;
        sdk.c = localRecord.c;
        sdk.a = localRecord.a;
        sdk.e = localRecord.e;
        sdk.b = localRecord.b;
        sdk.g = localRecord.g;
        return sdk;
    }

    // =========================== local -> SDK ===========================

    static e.h.a.a.l_2.c_2 toSdkEntryMode(DeviceController.EntryMode mode) {
        if (mode == null) {
            return null;
        }
        // The entry modes map one to one by name, so toLocalEntryMode is the exact inverse for
        // these nine values.
        switch (mode) {
            case INSERT:
                return e.h.a.a.l_2.c_2.INSERT;
            case SWIPE:
                return e.h.a.a.l_2.c_2.SWIPE;
            case TAP:
                return e.h.a.a.l_2.c_2.TAP;
            case SWIPE_OR_INSERT:
                return e.h.a.a.l_2.c_2.SWIPE_OR_INSERT;
            case SWIPE_OR_TAP:
                return e.h.a.a.l_2.c_2.SWIPE_OR_TAP;
            case INSERT_OR_TAP:
                return e.h.a.a.l_2.c_2.INSERT_OR_TAP;
            case SWIPE_OR_INSERT_OR_TAP:
                return e.h.a.a.l_2.c_2.SWIPE_OR_INSERT_OR_TAP;
            case MANUAL_PAN_ENTRY:
                return e.h.a.a.l_2.c_2.MANUAL_PAN_ENTRY;
            case QR_CODE:
                return e.h.a.a.l_2.c_2.QR_CODE;
            // This is reached only if the local enum gains a value not listed here. Callers
            // receive null instead of an exception.
            default:
                return null;
        }
    }

    static e.h.a.a.l_2.g_2 toSdkStartType(DeviceController.StartType startType) {
        if (startType == null) {
            return null;
        }
        // Only the two start types have SDK counterparts.
        switch (startType) {
            case START:
                return e.h.a.a.l_2.g_2.START;
            case START_WITH_FORCE_ONLINE:
                return e.h.a.a.l_2.g_2.START_WITH_FORCE_ONLINE;
            default:
                return null;
        }
    }

    static e.h.a.a.l_2.v toSdkTransactionType(DeviceController.TransactionType txnType) {
        if (txnType == null) {
            return null;
        }
        // The transaction types map by name. An unlisted value yields null, so callers must
        // null-check before passing the result on.
        switch (txnType) {
            case GOODS:
                return e.h.a.a.l_2.v.GOODS;
            case SERVICES:
                return e.h.a.a.l_2.v.SERVICES;
            case CASHBACK:
                return e.h.a.a.l_2.v.CASHBACK;
            case INQUIRY:
                return e.h.a.a.l_2.v.INQUIRY;
            case TRANSFER:
                return e.h.a.a.l_2.v.TRANSFER;
            case PAYMENT:
                return e.h.a.a.l_2.v.PAYMENT;
            case CASH:
                return e.h.a.a.l_2.v.CASH;
            case REFUND:
                return e.h.a.a.l_2.v.REFUND;
            default:
                return null;
        }
    }

    // =========================== SDK -> local ===========================

    static DeviceController.BatteryLevel toBatteryLevel(e.h.a.a.l_2.b_2 sdkLevel) {
        if (sdkLevel == null) {
            return null;
        }
        // Only the two low levels are carried over. Any other SDK battery level becomes null, not
        // a default.
        switch (sdkLevel) {
            case LOW:
                return DeviceController.BatteryLevel.LOW;
            case CRITICALLY_LOW:
                return DeviceController.BatteryLevel.CRITICALLY_LOW;
            default:
                return null;
        }
    }

    static DeviceController.EntryMode toLocalEntryMode(e.h.a.a.l_2.c_2 sdkMode) {
        if (sdkMode == null) {
            return null;
        }
        switch (sdkMode) {
            case INSERT:
                return DeviceController.EntryMode.INSERT;
            case SWIPE:
                return DeviceController.EntryMode.SWIPE;
            case TAP:
                return DeviceController.EntryMode.TAP;
            case SWIPE_OR_INSERT:
                return DeviceController.EntryMode.SWIPE_OR_INSERT;
            case SWIPE_OR_TAP:
                return DeviceController.EntryMode.SWIPE_OR_TAP;
            case INSERT_OR_TAP:
                return DeviceController.EntryMode.INSERT_OR_TAP;
            case SWIPE_OR_INSERT_OR_TAP:
                return DeviceController.EntryMode.SWIPE_OR_INSERT_OR_TAP;
            case MANUAL_PAN_ENTRY:
                return DeviceController.EntryMode.MANUAL_PAN_ENTRY;
            case QR_CODE:
                return DeviceController.EntryMode.QR_CODE;
            default:
                return null;
        }
    }

    static DeviceController.CardStatus toLocalCardStatus(e.h.a.a.l_2.d_2 sdkResult) {
        if (sdkResult == null) {
            return null;
        }
        switch (sdkResult) {
            // The SDK's NONE is renamed to NO_CARD on the local side.
            case NONE:
                return DeviceController.CardStatus.NO_CARD;
            case NOT_ICC:
                return DeviceController.CardStatus.NOT_ICC;
            case BAD_SWIPE:
                return DeviceController.CardStatus.BAD_SWIPE;
            // Both the magnetic-card result and the track-2-only result report as MCR, so the
            // distinction is lost locally.
            case MCR:
            case TRACK2_ONLY:
                return DeviceController.CardStatus.MCR;
            case USE_ICC_CARD:
                return DeviceController.CardStatus.USE_ICC_CARD;
            case INSERTED_CARD:
                return DeviceController.CardStatus.INSERTED_CARD;
            case TAP_CARD_DETECTED:
                return DeviceController.CardStatus.TAP_CARD_DETECTED;
            case CARD_NOT_SUPPORTED:
                return DeviceController.CardStatus.CARD_NOT_SUPPORTED;
            case MANUAL_PAN_ENTRY:
                return DeviceController.CardStatus.MANUAL_PAN_ENTRY;
            case MAG_HEAD_FAIL:
                return DeviceController.CardStatus.MAG_HEAD_FAIL;
            default:
                return null;
        }
    }

    static DeviceController.DisplayMessage toLocalDisplayMessage(e.h.a.a.l_2.f_2 sdkMessage) {
        if (sdkMessage == null) {
            return null;
        }
        // All listed messages keep their names. A message the SDK adds later becomes null until a
        // case is added here.
        switch (sdkMessage) {
            case TAP_CARD_AGAIN:
                return DeviceController.DisplayMessage.TAP_CARD_AGAIN;
            case INSERT_SWIPE_OR_TRY_ANOTHER_CARD:
                return DeviceController.DisplayMessage.INSERT_SWIPE_OR_TRY_ANOTHER_CARD;
            case PLEASE_WAIT:
                return DeviceController.DisplayMessage.PLEASE_WAIT;
            case WELCOME:
                return DeviceController.DisplayMessage.WELCOME;
            case CARD_ERROR:
                return DeviceController.DisplayMessage.CARD_ERROR;
            case ENTER_AMOUNT:
                return DeviceController.DisplayMessage.ENTER_AMOUNT;
            case AMOUNT:
                return DeviceController.DisplayMessage.AMOUNT;
            case AMOUNT_OK_OR_NOT:
                return DeviceController.DisplayMessage.AMOUNT_OK_OR_NOT;
            case SELECT_ACCOUNT:
                return DeviceController.DisplayMessage.SELECT_ACCOUNT;
            case APPROVED:
                return DeviceController.DisplayMessage.APPROVED;
            case CALL_YOUR_BANK:
                return DeviceController.DisplayMessage.CALL_YOUR_BANK;
            case DECLINED:
                return DeviceController.DisplayMessage.DECLINED;
            case ENTER_PIN:
                return DeviceController.DisplayMessage.ENTER_PIN;
            case INCORRECT_PIN:
                return DeviceController.DisplayMessage.INCORRECT_PIN;
            case NOT_ACCEPTED:
                return DeviceController.DisplayMessage.NOT_ACCEPTED;
            case PIN_OK:
                return DeviceController.DisplayMessage.PIN_OK;
            case REMOVE_CARD:
                return DeviceController.DisplayMessage.REMOVE_CARD;
            case TRY_AGAIN:
                return DeviceController.DisplayMessage.TRY_AGAIN;
            case TRY_ANOTHER_INTERFACE:
                return DeviceController.DisplayMessage.TRY_ANOTHER_INTERFACE;
            case PROCESSING:
                return DeviceController.DisplayMessage.PROCESSING;
            case REFER_TO_YOUR_PAYMENT_DEVICE:
                return DeviceController.DisplayMessage.REFER_TO_YOUR_PAYMENT_DEVICE;
            case AUTHORISING:
                return DeviceController.DisplayMessage.AUTHORISING;
            case USE_MAG_STRIPE:
                return DeviceController.DisplayMessage.USE_MAG_STRIPE;
            case USE_CHIP_READER:
                return DeviceController.DisplayMessage.USE_CHIP_READER;
            case MULTIPLE_CARDS_DETECTED:
                return DeviceController.DisplayMessage.MULTIPLE_CARDS_DETECTED;
            case PRESENT_ONLY_ONE_CARD:
                return DeviceController.DisplayMessage.PRESENT_ONLY_ONE_CARD;
            case TRANSACTION_TERMINATED:
                return DeviceController.DisplayMessage.TRANSACTION_TERMINATED;
            case LAST_PIN_TRY:
                return DeviceController.DisplayMessage.LAST_PIN_TRY;
            case CANCEL_OR_ENTER:
                return DeviceController.DisplayMessage.CANCEL_OR_ENTER;
            case PROCESSING_ERROR:
                return DeviceController.DisplayMessage.PROCESSING_ERROR;
            case APPROVED_PLEASE_SIGN:
                return DeviceController.DisplayMessage.APPROVED_PLEASE_SIGN;
            case ONLINE_REQUIRED:
                return DeviceController.DisplayMessage.ONLINE_REQUIRED;
            case INSERT_OR_SWIPE_CARD:
                return DeviceController.DisplayMessage.INSERT_OR_SWIPE_CARD;
            case INSERT_CARD:
                return DeviceController.DisplayMessage.INSERT_CARD;
            case SHOW_THANK_YOU:
                return DeviceController.DisplayMessage.SHOW_THANK_YOU;
            case APPLICATION_EXPIRED:
                return DeviceController.DisplayMessage.APPLICATION_EXPIRED;
            case FINAL_CONFIRM:
                return DeviceController.DisplayMessage.FINAL_CONFIRM;
            case PIN_TRY_LIMIT_EXCEEDED:
                return DeviceController.DisplayMessage.PIN_TRY_LIMIT_EXCEEDED;
            case CAPK_LOADING_FAILED:
                return DeviceController.DisplayMessage.CAPK_LOADING_FAILED;
            case TIMEOUT:
                return DeviceController.DisplayMessage.TIMEOUT;
            case INSERT_OR_TAP_CARD:
                return DeviceController.DisplayMessage.INSERT_OR_TAP_CARD;
            default:
                return null;
        }
    }

    static DeviceController.ErrorCode toLocalErrorCode(e.h.a.a.l_2.m_2 sdkCode) {
        if (sdkCode == null) {
            return null;
        }
        // SDK error facets that collapse to ErrorCode.INPUT_INVALID.
        switch (sdkCode) {
            case INPUT_INVALID:
            case INPUT_OUT_OF_RANGE:
            case INPUT_INVALID_FORMAT:
            case CASHBACK_NOT_SUPPORTED:
            case INPUT_ZERO_VALUES:
                return DeviceController.ErrorCode.INPUT_INVALID;
            case CRC_ERROR:
                return DeviceController.ErrorCode.CRC_ERROR;
            case CMD_NOT_AVAILABLE:
                return DeviceController.ErrorCode.CMD_NOT_AVAILABLE;
            case TIMEOUT:
                return DeviceController.ErrorCode.TIMEOUT;
            case DEVICE_BUSY:
                return DeviceController.ErrorCode.DEVICE_BUSY;
            case VOLUME_WARNING_NOT_ACCEPTED:
                return DeviceController.ErrorCode.VOLUME_WARNING_NOT_ACCEPTED;
            case UNKNOWN:
                return DeviceController.ErrorCode.UNKNOWN;
            case COMM_ERROR:
                return DeviceController.ErrorCode.COMM_ERROR;
            case FAIL_TO_START_AUDIO:
                return DeviceController.ErrorCode.FAIL_TO_START_AUDIO;
            default:
                return null;
        }
    }

    static DeviceController.TlvResult toLocalTlvResult(e.h.a.a.l_2.t sdkStatus) {
        if (sdkStatus == null) {
            return null;
        }
        switch (sdkStatus) {
            case SUCCESS:
                return DeviceController.TlvResult.SUCCESS;
            case TAG_NOT_FOUND:
                return DeviceController.TlvResult.TAG_NOT_FOUND;
            // Several TLV results change name on the way through: LENGTH_INCORRECT to
            // INVALID_LENGTH, TLV_INCORRECT to INVALID_TLV_FORMAT, and BOOTLOADER_NOT_SUPPORT to
            // BOOTLOADER_NOT_SUPPORTED. The misspelled USER_DEFINED_DATA_NOT_ENALBLED is the same
            // on both sides.
            case LENGTH_INCORRECT:
                return DeviceController.TlvResult.INVALID_LENGTH;
            case TLV_INCORRECT:
                return DeviceController.TlvResult.INVALID_TLV_FORMAT;
            case USER_DEFINED_DATA_NOT_ENALBLED:
                return DeviceController.TlvResult.USER_DEFINED_DATA_NOT_ENALBLED;
            case TAG_NOT_ALLOWED_TO_ACCESS:
                return DeviceController.TlvResult.TAG_NOT_ALLOWED_TO_ACCESS;
            case TAG_NOT_WRITTEN_CORRECTLY:
                return DeviceController.TlvResult.TAG_NOT_WRITTEN_CORRECTLY;
            case INVALID_VALUE:
                return DeviceController.TlvResult.INVALID_VALUE;
            case BOOTLOADER_NOT_SUPPORT:
                return DeviceController.TlvResult.BOOTLOADER_NOT_SUPPORTED;
            default:
                return null;
        }
    }

    static DeviceController.TransactionResult toLocalTransactionResult(e.h.a.a.l_2.u sdkResult) {
        if (sdkResult == null) {
            return null;
        }
        switch (sdkResult) {
            case APPROVED:
                return DeviceController.TransactionResult.APPROVED;
            case DECLINED:
                return DeviceController.TransactionResult.DECLINED;
            case TERMINATED:
                return DeviceController.TransactionResult.TERMINATED;
            case CANCELED:
                return DeviceController.TransactionResult.CANCELED;
            case CAPK_FAIL:
                return DeviceController.TransactionResult.CAPK_FAIL;
            case NOT_ICC:
                return DeviceController.TransactionResult.NOT_ICC;
            case CARD_NOT_SUPPORTED:
                return DeviceController.TransactionResult.CARD_NOT_SUPPORTED;
            case MISSING_MANDATORY_DATA:
                return DeviceController.TransactionResult.MISSING_MANDATORY_DATA;
            case CARD_BLOCKED:
                return DeviceController.TransactionResult.CARD_BLOCKED;
            case NO_EMV_APPS:
                return DeviceController.TransactionResult.NO_EMV_APPS;
            case INVALID_ICC_DATA:
                return DeviceController.TransactionResult.INVALID_ICC_DATA;
            case CONDITION_NOT_SATISFIED:
                return DeviceController.TransactionResult.CONDITION_NOT_SATISFIED;
            case ICC_CARD_REMOVED:
                return DeviceController.TransactionResult.ICC_CARD_REMOVED;
            case CANCELED_OR_TIMEOUT:
                return DeviceController.TransactionResult.CANCELED_OR_TIMEOUT;
            case TIMEOUT:
                return DeviceController.TransactionResult.TIMEOUT;
            // A device error surfaces to callers as DECLINED, not as a distinct result.
            case DEVICE_ERROR:
                return DeviceController.TransactionResult.DECLINED;
            case APPLICATION_BLOCKED:
                return DeviceController.TransactionResult.APPLICATION_BLOCKED;
            default:
                return null;
        }
    }

    /**
     * This mirrors toSdkRecord field for field, so a record converted there and back carries the
     * same field values.
     */
    static CapkRecord toLocalRecord(e.h.a.a.c_2 sdkRecord) {
        if (sdkRecord == null) {
            return null;
        }
        CapkRecord local = new CapkRecord();
        local.f = sdkRecord.f;
        local.d = sdkRecord.d;
        local.c = sdkRecord.c;
        local.a = sdkRecord.a;
        local.e = sdkRecord.e;
        local.b = sdkRecord.b;
        local.g = sdkRecord.g;
        return local;
    }
}
