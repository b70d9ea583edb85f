/*
 * Translates values between this package's reader types and the app.emv controller types, with one
 * static method for each pair of types. Each enum method checks for null before its switch,
 * because a Java switch on a null enum throws NullPointerException, and its default branch covers
 * any constant not listed. Most constants pair with one of the same name, but a few are renamed
 * and some are merged into one, so a round trip does not always return the starting value. The two
 * record methods move seven fields between CapkRecord and CapkInfo by plain assignment.
 */
package com.stripe.bbpos.bbdevice001;

import app.emv.CapkInfo;
import app.emv.EmvSwipeController2;

/**
 * Conversion between this package's reader types and the controller's types.
 *
 * <p>{@code null} inputs, and values without a mapping, give {@code null}.</p>
 */
final class TypeConverter {

    // =========================== shared record ===========================

    static CapkInfo toSdkRecord(CapkRecord localRecord) {
        // Builds a new CapkInfo and assigns rid, location, index, checksum, modulus, exponent and
        // size by name; toLocalRecord assigns the same seven fields the other way, so a record
        // passed through both keeps these values.
        if (localRecord == null) {
            return null;
        }
        CapkInfo sdk = new CapkInfo();
        sdk.rid = localRecord.rid;
        sdk.location = localRecord.location;
        sdk.index = localRecord.index;
        sdk.checksum = localRecord.checksum;
        sdk.modulus = localRecord.modulus;
        sdk.exponent = localRecord.exponent;
        sdk.size = localRecord.size;
        return sdk;
    }

    // =========================== local -> SDK ===========================

    static EmvSwipeController2.EntryMode toSdkEntryMode(Device.CheckCardMode mode) {
        // The null check must come first: without it the switch below would throw instead of
        // returning null.
        if (mode == null) {
            return null;
        }
        // The nine modes map one to one by name, and toLocalEntryMode is the exact inverse. For
        // example, SWIPE_OR_TAP becomes the controller's SWIPE_OR_TAP and converts back to
        // SWIPE_OR_TAP.
        switch (mode) {
            case INSERT:
                return EmvSwipeController2.EntryMode.INSERT;
            case SWIPE:
                return EmvSwipeController2.EntryMode.SWIPE;
            case TAP:
                return EmvSwipeController2.EntryMode.TAP;
            case SWIPE_OR_INSERT:
                return EmvSwipeController2.EntryMode.SWIPE_OR_INSERT;
            case SWIPE_OR_TAP:
                return EmvSwipeController2.EntryMode.SWIPE_OR_TAP;
            case INSERT_OR_TAP:
                return EmvSwipeController2.EntryMode.INSERT_OR_TAP;
            case SWIPE_OR_INSERT_OR_TAP:
                return EmvSwipeController2.EntryMode.SWIPE_OR_INSERT_OR_TAP;
            case MANUAL_PAN_ENTRY:
                return EmvSwipeController2.EntryMode.MANUAL_PAN_ENTRY;
            case QR_CODE:
                return EmvSwipeController2.EntryMode.QR_CODE;
            default:
                return null;
        }
    }

    /**
     * Only START and START_WITH_FORCE_ONLINE are mapped, each to the controller constant of the
     * same name.
     */
    static EmvSwipeController2.StartMode toSdkStartType(Device.EmvOption startType) {
        if (startType == null) {
            return null;
        }
        switch (startType) {
            case START:
                return EmvSwipeController2.StartMode.START;
            case START_WITH_FORCE_ONLINE:
                return EmvSwipeController2.StartMode.START_WITH_FORCE_ONLINE;
            // A start option that is not one of the two listed constants ends here and yields
            // null.
            default:
                return null;
        }
    }

    /**
     * Eight transaction types map by name, from GOODS through REFUND; the order of the cases has
     * no effect on the result.
     */
    static EmvSwipeController2.TransactionType toSdkTransactionType(Device.TransactionType txnType) {
        if (txnType == null) {
            return null;
        }
        switch (txnType) {
            case GOODS:
                return EmvSwipeController2.TransactionType.GOODS;
            case SERVICES:
                return EmvSwipeController2.TransactionType.SERVICES;
            case CASHBACK:
                return EmvSwipeController2.TransactionType.CASHBACK;
            case INQUIRY:
                return EmvSwipeController2.TransactionType.INQUIRY;
            case TRANSFER:
                return EmvSwipeController2.TransactionType.TRANSFER;
            case PAYMENT:
                return EmvSwipeController2.TransactionType.PAYMENT;
            case CASH:
                return EmvSwipeController2.TransactionType.CASH;
            case REFUND:
                return EmvSwipeController2.TransactionType.REFUND;
            default:
                return null;
        }
    }

    // =========================== SDK -> local ===========================

    static Device.BatteryLevel toBatteryLevel(EmvSwipeController2.BatteryLevel sdkLevel) {
        // Only LOW and CRITICALLY_LOW carry over. A null result can mean either a null input or a
        // controller level with no local match.
        if (sdkLevel == null) {
            return null;
        }
        switch (sdkLevel) {
            case LOW:
                return Device.BatteryLevel.LOW;
            case CRITICALLY_LOW:
                return Device.BatteryLevel.CRITICALLY_LOW;
            default:
                return null;
        }
    }

    /**
     * Mirror of toSdkEntryMode over the same nine constants, so converting there and back gives
     * the starting mode.
     */
    static Device.CheckCardMode toLocalEntryMode(EmvSwipeController2.EntryMode sdkMode) {
        if (sdkMode == null) {
            return null;
        }
        switch (sdkMode) {
            case INSERT:
                return Device.CheckCardMode.INSERT;
            case SWIPE:
                return Device.CheckCardMode.SWIPE;
            case TAP:
                return Device.CheckCardMode.TAP;
            case SWIPE_OR_INSERT:
                return Device.CheckCardMode.SWIPE_OR_INSERT;
            case SWIPE_OR_TAP:
                return Device.CheckCardMode.SWIPE_OR_TAP;
            case INSERT_OR_TAP:
                return Device.CheckCardMode.INSERT_OR_TAP;
            case SWIPE_OR_INSERT_OR_TAP:
                return Device.CheckCardMode.SWIPE_OR_INSERT_OR_TAP;
            case MANUAL_PAN_ENTRY:
                return Device.CheckCardMode.MANUAL_PAN_ENTRY;
            case QR_CODE:
                return Device.CheckCardMode.QR_CODE;
            default:
                return null;
        }
    }

    /**
     * One case is renamed: the controller's NONE becomes NO_CARD.
     */
    static Device.CardStatus toLocalCardStatus(EmvSwipeController2.CardDetectResult sdkResult) {
        if (sdkResult == null) {
            return null;
        }
        switch (sdkResult) {
            case NONE:
                return Device.CardStatus.NO_CARD;
            case NOT_ICC:
                return Device.CardStatus.NOT_ICC;
            case BAD_SWIPE:
                return Device.CardStatus.BAD_SWIPE;
            // MCR and TRACK2_ONLY both become MCR, so the local value cannot tell which of the two
            // the controller reported, and no local value maps back to TRACK2_ONLY.
            case MCR:
            case TRACK2_ONLY:
                return Device.CardStatus.MCR;
            case USE_ICC_CARD:
                return Device.CardStatus.USE_ICC_CARD;
            case INSERTED_CARD:
                return Device.CardStatus.INSERTED_CARD;
            case TAP_CARD_DETECTED:
                return Device.CardStatus.TAP_CARD_DETECTED;
            case CARD_NOT_SUPPORTED:
                return Device.CardStatus.CARD_NOT_SUPPORTED;
            case MANUAL_PAN_ENTRY:
                return Device.CardStatus.MANUAL_PAN_ENTRY;
            case MAG_HEAD_FAIL:
                return Device.CardStatus.MAG_HEAD_FAIL;
            default:
                return null;
        }
    }

    /**
     * Each listed controller message maps to the local message of the same name; no message is
     * renamed or merged here.
     */
    static Device.DisplayMessage toLocalDisplayMessage(EmvSwipeController2.DisplayMessage sdkMessage) {
        if (sdkMessage == null) {
            return null;
        }
        switch (sdkMessage) {
            case TAP_CARD_AGAIN:
                return Device.DisplayMessage.TAP_CARD_AGAIN;
            case INSERT_SWIPE_OR_TRY_ANOTHER_CARD:
                return Device.DisplayMessage.INSERT_SWIPE_OR_TRY_ANOTHER_CARD;
            case PLEASE_WAIT:
                return Device.DisplayMessage.PLEASE_WAIT;
            case WELCOME:
                return Device.DisplayMessage.WELCOME;
            case CARD_ERROR:
                return Device.DisplayMessage.CARD_ERROR;
            case ENTER_AMOUNT:
                return Device.DisplayMessage.ENTER_AMOUNT;
            case AMOUNT:
                return Device.DisplayMessage.AMOUNT;
            case AMOUNT_OK_OR_NOT:
                return Device.DisplayMessage.AMOUNT_OK_OR_NOT;
            case SELECT_ACCOUNT:
                return Device.DisplayMessage.SELECT_ACCOUNT;
            case APPROVED:
                return Device.DisplayMessage.APPROVED;
            case CALL_YOUR_BANK:
                return Device.DisplayMessage.CALL_YOUR_BANK;
            case DECLINED:
                return Device.DisplayMessage.DECLINED;
            case ENTER_PIN:
                return Device.DisplayMessage.ENTER_PIN;
            case INCORRECT_PIN:
                return Device.DisplayMessage.INCORRECT_PIN;
            case NOT_ACCEPTED:
                return Device.DisplayMessage.NOT_ACCEPTED;
            case PIN_OK:
                return Device.DisplayMessage.PIN_OK;
            case REMOVE_CARD:
                return Device.DisplayMessage.REMOVE_CARD;
            case TRY_AGAIN:
                return Device.DisplayMessage.TRY_AGAIN;
            case TRY_ANOTHER_INTERFACE:
                return Device.DisplayMessage.TRY_ANOTHER_INTERFACE;
            case PROCESSING:
                return Device.DisplayMessage.PROCESSING;
            case REFER_TO_YOUR_PAYMENT_DEVICE:
                return Device.DisplayMessage.REFER_TO_YOUR_PAYMENT_DEVICE;
            case AUTHORISING:
                return Device.DisplayMessage.AUTHORISING;
            case USE_MAG_STRIPE:
                return Device.DisplayMessage.USE_MAG_STRIPE;
            case USE_CHIP_READER:
                return Device.DisplayMessage.USE_CHIP_READER;
            case MULTIPLE_CARDS_DETECTED:
                return Device.DisplayMessage.MULTIPLE_CARDS_DETECTED;
            case PRESENT_ONLY_ONE_CARD:
                return Device.DisplayMessage.PRESENT_ONLY_ONE_CARD;
            case TRANSACTION_TERMINATED:
                return Device.DisplayMessage.TRANSACTION_TERMINATED;
            case LAST_PIN_TRY:
                return Device.DisplayMessage.LAST_PIN_TRY;
            case CANCEL_OR_ENTER:
                return Device.DisplayMessage.CANCEL_OR_ENTER;
            case PROCESSING_ERROR:
                return Device.DisplayMessage.PROCESSING_ERROR;
            case APPROVED_PLEASE_SIGN:
                return Device.DisplayMessage.APPROVED_PLEASE_SIGN;
            case ONLINE_REQUIRED:
                return Device.DisplayMessage.ONLINE_REQUIRED;
            case INSERT_OR_SWIPE_CARD:
                return Device.DisplayMessage.INSERT_OR_SWIPE_CARD;
            case INSERT_CARD:
                return Device.DisplayMessage.INSERT_CARD;
            case SHOW_THANK_YOU:
                return Device.DisplayMessage.SHOW_THANK_YOU;
            case APPLICATION_EXPIRED:
                return Device.DisplayMessage.APPLICATION_EXPIRED;
            case FINAL_CONFIRM:
                return Device.DisplayMessage.FINAL_CONFIRM;
            case PIN_TRY_LIMIT_EXCEEDED:
                return Device.DisplayMessage.PIN_TRY_LIMIT_EXCEEDED;
            case CAPK_LOADING_FAILED:
                return Device.DisplayMessage.CAPK_LOADING_FAILED;
            case TIMEOUT:
                return Device.DisplayMessage.TIMEOUT;
            case INSERT_OR_TAP_CARD:
                return Device.DisplayMessage.INSERT_OR_TAP_CARD;
            // Any controller message that is not listed falls through to this branch and yields
            // null.
            default:
                return null;
        }
    }

    /**
     * Apart from the merged input errors below, each controller code maps to the local code of the
     * same name.
     */
    static Device.ErrorCode toLocalErrorCode(EmvSwipeController2.DeviceErrorCode sdkCode) {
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
                // Because of this merge, a local INPUT_INVALID cannot say which of the five
                // controller codes caused it; for example, CASHBACK_NOT_SUPPORTED and
                // INPUT_ZERO_VALUES give the same value.
                return Device.ErrorCode.INPUT_INVALID;
            case CRC_ERROR:
                return Device.ErrorCode.CRC_ERROR;
            case CMD_NOT_AVAILABLE:
                return Device.ErrorCode.CMD_NOT_AVAILABLE;
            case TIMEOUT:
                return Device.ErrorCode.TIMEOUT;
            case DEVICE_BUSY:
                return Device.ErrorCode.DEVICE_BUSY;
            case VOLUME_WARNING_NOT_ACCEPTED:
                return Device.ErrorCode.VOLUME_WARNING_NOT_ACCEPTED;
            case UNKNOWN:
                return Device.ErrorCode.UNKNOWN;
            case COMM_ERROR:
                return Device.ErrorCode.COMM_ERROR;
            case FAIL_TO_START_AUDIO:
                return Device.ErrorCode.FAIL_TO_START_AUDIO;
            // A controller code not listed above yields null rather than UNKNOWN; only the
            // controller's own UNKNOWN maps to UNKNOWN.
            default:
                return null;
        }
    }

    /**
     * Three names differ between the two sides: LENGTH_INCORRECT becomes INVALID_LENGTH,
     * TLV_INCORRECT becomes INVALID_TLV_FORMAT, and BOOTLOADER_NOT_SUPPORT becomes
     * BOOTLOADER_NOT_SUPPORTED. The other six keep their names.
     */
    static Device.TlvResult toLocalTlvResult(EmvSwipeController2.TlvStatus sdkStatus) {
        if (sdkStatus == null) {
            return null;
        }
        switch (sdkStatus) {
            case SUCCESS:
                return Device.TlvResult.SUCCESS;
            case TAG_NOT_FOUND:
                return Device.TlvResult.TAG_NOT_FOUND;
            case LENGTH_INCORRECT:
                return Device.TlvResult.INVALID_LENGTH;
            case TLV_INCORRECT:
                return Device.TlvResult.INVALID_TLV_FORMAT;
            case USER_DEFINED_DATA_NOT_ENALBLED:
                return Device.TlvResult.USER_DEFINED_DATA_NOT_ENALBLED;
            case TAG_NOT_ALLOWED_TO_ACCESS:
                return Device.TlvResult.TAG_NOT_ALLOWED_TO_ACCESS;
            case TAG_NOT_WRITTEN_CORRECTLY:
                return Device.TlvResult.TAG_NOT_WRITTEN_CORRECTLY;
            case INVALID_VALUE:
                return Device.TlvResult.INVALID_VALUE;
            case BOOTLOADER_NOT_SUPPORT:
                return Device.TlvResult.BOOTLOADER_NOT_SUPPORTED;
            default:
                return null;
        }
    }

    /**
     * Each listed result maps to the local result of the same name, except DEVICE_ERROR.
     */
    static Device.TransactionResult toLocalTransactionResult(EmvSwipeController2.TransactionResult sdkResult) {
        if (sdkResult == null) {
            return null;
        }
        switch (sdkResult) {
            case APPROVED:
                return Device.TransactionResult.APPROVED;
            case DECLINED:
                return Device.TransactionResult.DECLINED;
            case TERMINATED:
                return Device.TransactionResult.TERMINATED;
            case CANCELED:
                return Device.TransactionResult.CANCELED;
            case CAPK_FAIL:
                return Device.TransactionResult.CAPK_FAIL;
            case NOT_ICC:
                return Device.TransactionResult.NOT_ICC;
            case CARD_NOT_SUPPORTED:
                return Device.TransactionResult.CARD_NOT_SUPPORTED;
            case MISSING_MANDATORY_DATA:
                return Device.TransactionResult.MISSING_MANDATORY_DATA;
            case CARD_BLOCKED:
                return Device.TransactionResult.CARD_BLOCKED;
            case NO_EMV_APPS:
                return Device.TransactionResult.NO_EMV_APPS;
            case INVALID_ICC_DATA:
                return Device.TransactionResult.INVALID_ICC_DATA;
            case CONDITION_NOT_SATISFIED:
                return Device.TransactionResult.CONDITION_NOT_SATISFIED;
            case ICC_CARD_REMOVED:
                return Device.TransactionResult.ICC_CARD_REMOVED;
            case CANCELED_OR_TIMEOUT:
                return Device.TransactionResult.CANCELED_OR_TIMEOUT;
            case TIMEOUT:
                return Device.TransactionResult.TIMEOUT;
            // The controller's DEVICE_ERROR is reported locally as DECLINED, so a local DECLINED
            // can come from either controller value.
            case DEVICE_ERROR:
                return Device.TransactionResult.DECLINED;
            case APPLICATION_BLOCKED:
                return Device.TransactionResult.APPLICATION_BLOCKED;
            // A controller result not listed above yields null, so callers get null both for a
            // null input and for an unmapped result.
            default:
                return null;
        }
    }

    /**
     * Fills a new CapkRecord with the same seven fields that toSdkRecord writes, so the two
     * methods undo each other on these fields.
     */
    static CapkRecord toLocalRecord(CapkInfo sdkRecord) {
        if (sdkRecord == null) {
            return null;
        }
        CapkRecord local = new CapkRecord();
        local.rid = sdkRecord.rid;
        local.location = sdkRecord.location;
        local.index = sdkRecord.index;
        local.checksum = sdkRecord.checksum;
        local.modulus = sdkRecord.modulus;
        local.exponent = sdkRecord.exponent;
        local.size = sdkRecord.size;
        return local;
    }
}
