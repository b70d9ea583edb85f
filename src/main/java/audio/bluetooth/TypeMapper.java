/*
 * Translates values between the card reader controller's EmvSwipeController2 enums and records and
 * the CardReaderListener API enums, and between AppRecord and CapkInfo. The methods above the
 * divider turn API choices into controller arguments; most below it turn controller results into
 * API values, and the last two apply the TLV status translation to a whole Hashtable. Every method
 * is static and keeps no state, so calls can come in any order from any caller in the package.
 * Each enum method returns null both for null input and for any constant it has no case for, so a
 * caller can get null even when it passes a real value.
 */
package audio.bluetooth;

import app.emv.CapkInfo;
import app.emv.EmvSwipeController2;
import java.util.Arrays;
import java.util.Hashtable;

/**
 * Converts between the device-level reader types and the listener API types.
 */
final class TypeMapper {

    /**
     * Builds a new CapkInfo by assigning the seven matching fields of the record one by one, with
     * no conversion. toAppRecord does the same in the other direction, so the two methods must
     * list the same fields.
     */
    static CapkInfo toCapkInfo(AppRecord record) {
        // Null in gives null out instead of an exception, which matches the null handling of every
        // enum method in this class.
        if (record == null) {
            return null;
        }
        CapkInfo capkInfo = new CapkInfo();
        capkInfo.checksum = record.checksum;
        capkInfo.exponent = record.exponent;
        capkInfo.index = record.index;
        capkInfo.location = record.location;
        capkInfo.modulus = record.modulus;
        capkInfo.rid = record.rid;
        capkInfo.size = record.size;
        return capkInfo;
    }

    /**
     * Maps each API entry mode to the controller constant of the same name, nine pairs in all;
     * toEntryModeApi below is its exact inverse, so INSERT_OR_TAP survives a round trip unchanged.
     */
    static EmvSwipeController2.EntryMode toEntryMode(CardReaderListener.EntryModeApi entryModeApi) {
        EmvSwipeController2.EntryMode entryMode = null;
        // Needed because a Java switch on a null enum reference throws a NullPointerException
        // before any case is tested.
        if (entryModeApi == null) {
            return entryMode;
        }
        switch (entryModeApi) {
            case INSERT:
                entryMode = EmvSwipeController2.EntryMode.INSERT;
                break;
            case SWIPE:
                entryMode = EmvSwipeController2.EntryMode.SWIPE;
                break;
            case SWIPE_OR_INSERT:
                entryMode = EmvSwipeController2.EntryMode.SWIPE_OR_INSERT;
                break;
            case TAP:
                entryMode = EmvSwipeController2.EntryMode.TAP;
                break;
            case SWIPE_OR_TAP:
                entryMode = EmvSwipeController2.EntryMode.SWIPE_OR_TAP;
                break;
            case INSERT_OR_TAP:
                entryMode = EmvSwipeController2.EntryMode.INSERT_OR_TAP;
                break;
            case SWIPE_OR_INSERT_OR_TAP:
                entryMode = EmvSwipeController2.EntryMode.SWIPE_OR_INSERT_OR_TAP;
                break;
            case MANUAL_PAN_ENTRY:
                entryMode = EmvSwipeController2.EntryMode.MANUAL_PAN_ENTRY;
                break;
            case QR_CODE:
                entryMode = EmvSwipeController2.EntryMode.QR_CODE;
                break;
            // An API constant without a case falls here and leaves entryMode null, so a new
            // EntryModeApi value is passed on as null until a case is added.
            default:
                break;
        }

        return entryMode;
    }

    /**
     * Only START and START_WITH_FORCE_ONLINE are mapped; any other StartModeApi constant, and
     * null, yields null.
     */
    static EmvSwipeController2.StartMode toStartMode(CardReaderListener.StartModeApi startModeApi) {
        EmvSwipeController2.StartMode startMode = null;
        if (startModeApi == null) {
            return startMode;
        }
        switch (startModeApi) {
            case START:
                startMode = EmvSwipeController2.StartMode.START;
                break;
            case START_WITH_FORCE_ONLINE:
                startMode = EmvSwipeController2.StartMode.START_WITH_FORCE_ONLINE;
                break;
            default:
                break;
        }
        return startMode;
    }

    /**
     * Despite the method and parameter names, the result is a RandomKeySource, not a KeyType; the
     * six API constants map by identical name. toKeyKind below is the method that produces
     * EmvSwipeController2.KeyType.
     */
    static EmvSwipeController2.RandomKeySource toKeyType(CardReaderListener.KeyTypeApi keyTypeApi) {
        EmvSwipeController2.RandomKeySource keyType = null;
        if (keyTypeApi == null) {
            return keyType;
        }
        switch (keyTypeApi) {
            case BOTH:
                keyType = EmvSwipeController2.RandomKeySource.BOTH;
                break;
            case BY_DEVICE_16_BYTES_RANDOM_NUMBER:
                keyType = EmvSwipeController2.RandomKeySource.BY_DEVICE_16_BYTES_RANDOM_NUMBER;
                break;
            case BY_DEVICE_8_BYTES_RANDOM_NUMBER:
                keyType = EmvSwipeController2.RandomKeySource.BY_DEVICE_8_BYTES_RANDOM_NUMBER;
                break;
            case BY_SERVER_16_BYTES_WORKING_KEY:
                keyType = EmvSwipeController2.RandomKeySource.BY_SERVER_16_BYTES_WORKING_KEY;
                break;
            case BY_SERVER_8_BYTES_WORKING_KEY:
                keyType = EmvSwipeController2.RandomKeySource.BY_SERVER_8_BYTES_WORKING_KEY;
                break;
            case STORED_IN_DEVICE_16_BYTES_KEY:
                keyType = EmvSwipeController2.RandomKeySource.STORED_IN_DEVICE_16_BYTES_KEY;
                break;
            // An unlisted KeyTypeApi constant leaves keyType null, which the caller receives in
            // place of a key source.
            default:
                break;
        }

        return keyType;
    }

    /**
     * Maps the API key kinds TAK, TEK and TPK to EmvSwipeController2.KeyType; keep it apart from
     * toKeyType, whose names suggest the opposite pairing.
     */
    static EmvSwipeController2.KeyType toKeyKind(CardReaderListener.KeyKindApi keyKindApi) {
        EmvSwipeController2.KeyType keyKind = null;
        if (keyKindApi == null) {
            return keyKind;
        }
        switch (keyKindApi) {
            case TAK:
                keyKind = EmvSwipeController2.KeyType.TAK;
                break;
            case TEK:
                keyKind = EmvSwipeController2.KeyType.TEK;
                break;
            case TPK:
                keyKind = EmvSwipeController2.KeyType.TPK;
                break;
            default:
                break;
        }

        return keyKind;
    }

    /**
     * The method is named for crypto algorithms, but it returns a EmvSwipeController2.CipherMode. MAC
     * methods and block cipher modes share this one enum.
     */
    static EmvSwipeController2.CipherMode toCryptoAlgorithm(CardReaderListener.CryptoAlgorithmApi cipherModeApi) {
        EmvSwipeController2.CipherMode cipherMode = null;
        if (cipherModeApi == null) {
            return cipherMode;
        }
        // Eight cases, four MAC methods and four AES or TDES block modes, each passed through
        // under the same name; any other constant leaves cipherMode null.
        switch (cipherModeApi) {
            case AES_CBC:
                cipherMode = EmvSwipeController2.CipherMode.AES_CBC;
                break;
            case AES_ECB:
                cipherMode = EmvSwipeController2.CipherMode.AES_ECB;
                break;
            case MAC_ANSI_X9_19:
                cipherMode = EmvSwipeController2.CipherMode.MAC_ANSI_X9_19;
                break;
            case MAC_ANSI_X9_9:
                cipherMode = EmvSwipeController2.CipherMode.MAC_ANSI_X9_9;
                break;
            case MAC_METHOD_1:
                cipherMode = EmvSwipeController2.CipherMode.MAC_METHOD_1;
                break;
            case MAC_METHOD_2:
                cipherMode = EmvSwipeController2.CipherMode.MAC_METHOD_2;
                break;
            case TDES_CBC:
                cipherMode = EmvSwipeController2.CipherMode.TDES_CBC;
                break;
            case TDES_ECB:
                cipherMode = EmvSwipeController2.CipherMode.TDES_ECB;
                break;
            default:
                break;
        }

        return cipherMode;
    }

    /**
     * Two padding modes are mapped, PKCS7 and ZERO_PADDING; anything else, including null, comes
     * back as null.
     */
    static EmvSwipeController2.PaddingMode toPaddingMode(CardReaderListener.PaddingModeApi paddingModeApi) {
        EmvSwipeController2.PaddingMode paddingMode = null;
        if (paddingModeApi == null) {
            return paddingMode;
        }
        switch (paddingModeApi) {
            case PKCS7:
                paddingMode = EmvSwipeController2.PaddingMode.PKCS7;
                break;
            case ZERO_PADDING:
                paddingMode = EmvSwipeController2.PaddingMode.ZERO_PADDING;
                break;
            default:
                break;
        }

        return paddingMode;
    }

    static EmvSwipeController2.TransactionType toTransactionType(CardReaderListener.TransactionTypeApi transactionTypeApi) {
        EmvSwipeController2.TransactionType transactionType = null;
        if (transactionTypeApi == null) {
            return transactionType;
        }
        // Eight transaction types map by name; for example REFUND becomes
        // EmvSwipeController2.TransactionType.REFUND, and an unlisted type falls through to null.
        switch (transactionTypeApi) {
            case CASHBACK:
                transactionType = EmvSwipeController2.TransactionType.CASHBACK;
                break;
            case GOODS:
                transactionType = EmvSwipeController2.TransactionType.GOODS;
                break;
            case INQUIRY:
                transactionType = EmvSwipeController2.TransactionType.INQUIRY;
                break;
            case PAYMENT:
                transactionType = EmvSwipeController2.TransactionType.PAYMENT;
                break;
            case REFUND:
                transactionType = EmvSwipeController2.TransactionType.REFUND;
                break;
            case CASH:
                transactionType = EmvSwipeController2.TransactionType.CASH;
                break;
            case SERVICES:
                transactionType = EmvSwipeController2.TransactionType.SERVICES;
                break;
            case TRANSFER:
                transactionType = EmvSwipeController2.TransactionType.TRANSFER;
                break;
            default:
                break;
        }

        return transactionType;
    }

    /*
     *    -----------------------------------------------------------------------
     *                    -------- converting from device to api --------
     *    -----------------------------------------------------------------------
     */

    static CardReaderListener.BatteryLevelApi toBatteryLevelApi(EmvSwipeController2.BatteryLevel batteryLevel) {

        // Only CRITICALLY_LOW and LOW have cases, so a null result means either no level was given
        // or the device reported a level this method does not translate.
        CardReaderListener.BatteryLevelApi batteryLevelApi = null;
        if (batteryLevel == null) {
            return batteryLevelApi;
        }
        switch (batteryLevel) {
            case CRITICALLY_LOW:
                batteryLevelApi = CardReaderListener.BatteryLevelApi.CRITICALLY_LOW;
                break;
            case LOW:
                batteryLevelApi = CardReaderListener.BatteryLevelApi.LOW;
                break;
            default:
                break;
        }
        return batteryLevelApi;
    }

    /**
     * Inverse of toEntryMode with the same nine name-for-name pairs; a constant added to one enum
     * needs a case in both methods to keep round trips intact.
     */
    static CardReaderListener.EntryModeApi toEntryModeApi(EmvSwipeController2.EntryMode entryMode) {

        CardReaderListener.EntryModeApi entryModeApi = null;
        if (entryMode == null) {
            return entryModeApi;
        }
        switch (entryMode) {
            case INSERT:
                entryModeApi = CardReaderListener.EntryModeApi.INSERT;
                break;
            case SWIPE:
                entryModeApi = CardReaderListener.EntryModeApi.SWIPE;
                break;
            case SWIPE_OR_INSERT:
                entryModeApi = CardReaderListener.EntryModeApi.SWIPE_OR_INSERT;
                break;
            case TAP:
                entryModeApi = CardReaderListener.EntryModeApi.TAP;
                break;
            case SWIPE_OR_TAP:
                entryModeApi = CardReaderListener.EntryModeApi.SWIPE_OR_TAP;
                break;
            case INSERT_OR_TAP:
                entryModeApi = CardReaderListener.EntryModeApi.INSERT_OR_TAP;
                break;
            case SWIPE_OR_INSERT_OR_TAP:
                entryModeApi = CardReaderListener.EntryModeApi.SWIPE_OR_INSERT_OR_TAP;
                break;
            case MANUAL_PAN_ENTRY:
                entryModeApi = CardReaderListener.EntryModeApi.MANUAL_PAN_ENTRY;
                break;
            case QR_CODE:
                entryModeApi = CardReaderListener.EntryModeApi.QR_CODE;
                break;
            default:
                break;
        }
        return entryModeApi;
    }

    /**
     * Unlike the entry mode methods this mapping is not one to one: two device results share one
     * API value and one is renamed, so the API result cannot always be turned back into the device
     * value.
     */
    static CardReaderListener.CardDetectResultApi toCardDetectResultApi(EmvSwipeController2.CardDetectResult cardDetectResult) {

        CardReaderListener.CardDetectResultApi cardDetectResultApi = null;
        if (cardDetectResult == null) {
            return cardDetectResultApi;
        }
        switch (cardDetectResult) {
            case BAD_SWIPE:
                cardDetectResultApi = CardReaderListener.CardDetectResultApi.BAD_SWIPE;
                break;
            case INSERTED_CARD:
                cardDetectResultApi = CardReaderListener.CardDetectResultApi.INSERTED_CARD;
                break;
            case MAG_HEAD_FAIL:
                cardDetectResultApi = CardReaderListener.CardDetectResultApi.MAG_HEAD_FAIL;
                break;
            // Both TRACK2_ONLY and MCR are reported to listeners as MSR, so a listener cannot tell
            // a track-2-only read from a full magnetic read.
            case TRACK2_ONLY:
            case MCR:
                cardDetectResultApi = CardReaderListener.CardDetectResultApi.MSR;
                break;
            // The device's NONE is renamed NO_CARD on the API side.
            case NONE:
                cardDetectResultApi = CardReaderListener.CardDetectResultApi.NO_CARD;
                break;
            case NOT_ICC:
                cardDetectResultApi = CardReaderListener.CardDetectResultApi.NOT_ICC;
                break;
            case TAP_CARD_DETECTED:
                cardDetectResultApi = CardReaderListener.CardDetectResultApi.TAP_CARD_DETECTED;
                break;
            case USE_ICC_CARD:
                cardDetectResultApi = CardReaderListener.CardDetectResultApi.USE_ICC_CARD;
                break;
            case MANUAL_PAN_ENTRY:
                cardDetectResultApi = CardReaderListener.CardDetectResultApi.MANUAL_PAN_ENTRY;
                break;
            default:
                break;
        }
        return cardDetectResultApi;
    }

    /**
     * Left without an initializer, so Java's definite assignment check forces every case, default
     * included, to set it before the return; a new case that forgets the assignment will not
     * compile.
     */
    static CardReaderListener.DisplayMessageApi toDisplayMessageApi(EmvSwipeController2.DisplayMessage displayMessage) {
        CardReaderListener.DisplayMessageApi displayMessageApi;
        if (displayMessage == null) {
            // Returns directly instead of through the variable, which has not been assigned yet at
            // this point.
            return null;
        }
        switch (displayMessage) {
            case APPLICATION_EXPIRED:
                displayMessageApi = CardReaderListener.DisplayMessageApi.APPLICATION_EXPIRED;
                break;
            case SHOW_THANK_YOU:
                displayMessageApi = CardReaderListener.DisplayMessageApi.SHOW_THANK_YOU;
                break;
            case APPROVED:
                displayMessageApi = CardReaderListener.DisplayMessageApi.APPROVED;
                break;
            case APPROVED_PLEASE_SIGN:
                displayMessageApi = CardReaderListener.DisplayMessageApi.APPROVED_PLEASE_SIGN;
                break;
            case AUTHORISING:
                displayMessageApi = CardReaderListener.DisplayMessageApi.AUTHORISING;
                break;
            case CALL_YOUR_BANK:
                displayMessageApi = CardReaderListener.DisplayMessageApi.CALL_YOUR_BANK;
                break;
            case DECLINED:
                displayMessageApi = CardReaderListener.DisplayMessageApi.DECLINED;
                break;
            case ENTER_AMOUNT:
                displayMessageApi = CardReaderListener.DisplayMessageApi.ENTER_AMOUNT;
                break;
            case ENTER_PIN:
                displayMessageApi = CardReaderListener.DisplayMessageApi.ENTER_PIN;
                break;
            case INCORRECT_PIN:
                displayMessageApi = CardReaderListener.DisplayMessageApi.INCORRECT_PIN;
                break;
            case INSERT_CARD:
                displayMessageApi = CardReaderListener.DisplayMessageApi.INSERT_CARD;
                break;
            case INSERT_OR_SWIPE_CARD:
                displayMessageApi = CardReaderListener.DisplayMessageApi.INSERT_OR_SWIPE_CARD;
                break;
            case INSERT_SWIPE_OR_TRY_ANOTHER_CARD:
                displayMessageApi = CardReaderListener.DisplayMessageApi.INSERT_SWIPE_OR_TRY_ANOTHER_CARD;
                break;
            case PIN_TRY_LIMIT_EXCEEDED:
                displayMessageApi = CardReaderListener.DisplayMessageApi.PIN_TRY_LIMIT_EXCEEDED;
                break;
            case LAST_PIN_TRY:
                displayMessageApi = CardReaderListener.DisplayMessageApi.LAST_PIN_TRY;
                break;
            // Two controller messages are renamed here: INSERT_OR_TAP_CARD is shown as
            // PRESENT_CARD and, below, TAP_CARD_AGAIN as PRESENT_CARD_AGAIN; every other case
            // keeps its name.
            case INSERT_OR_TAP_CARD:
                displayMessageApi = CardReaderListener.DisplayMessageApi.PRESENT_CARD;
                break;
            case TAP_CARD_AGAIN:
                displayMessageApi = CardReaderListener.DisplayMessageApi.PRESENT_CARD_AGAIN;
                break;
            case MULTIPLE_CARDS_DETECTED:
                displayMessageApi = CardReaderListener.DisplayMessageApi.MULTIPLE_CARDS_DETECTED;
                break;
            case NOT_ACCEPTED:
                displayMessageApi = CardReaderListener.DisplayMessageApi.NOT_ACCEPTED;
                break;
            case PIN_OK:
                displayMessageApi = CardReaderListener.DisplayMessageApi.PIN_OK;
                break;
            case PLEASE_WAIT:
                displayMessageApi = CardReaderListener.DisplayMessageApi.PLEASE_WAIT;
                break;
            case PROCESSING:
                displayMessageApi = CardReaderListener.DisplayMessageApi.PROCESSING;
                break;
            case REFER_TO_YOUR_PAYMENT_DEVICE:
                displayMessageApi = CardReaderListener.DisplayMessageApi.REFER_TO_YOUR_PAYMENT_DEVICE;
                break;
            case REMOVE_CARD:
                displayMessageApi = CardReaderListener.DisplayMessageApi.REMOVE_CARD;
                break;
            case FINAL_CONFIRM:
                displayMessageApi = CardReaderListener.DisplayMessageApi.FINAL_CONFIRM;
                break;
            case SELECT_ACCOUNT:
                displayMessageApi = CardReaderListener.DisplayMessageApi.SELECT_ACCOUNT;
                break;
            case TRANSACTION_TERMINATED:
                displayMessageApi = CardReaderListener.DisplayMessageApi.TRANSACTION_TERMINATED;
                break;
            case TRY_AGAIN:
                displayMessageApi = CardReaderListener.DisplayMessageApi.TRY_AGAIN;
                break;
            case USE_MAG_STRIPE:
                displayMessageApi = CardReaderListener.DisplayMessageApi.USE_MAG_STRIPE;
                break;
            case NO_EMV_APPS:
                displayMessageApi = CardReaderListener.DisplayMessageApi.NO_EMV_APPS;
                break;
            case NOT_ICC_CARD:
                displayMessageApi = CardReaderListener.DisplayMessageApi.NOT_ICC_CARD;
                break;
            case CARD_INSERTED:
                displayMessageApi = CardReaderListener.DisplayMessageApi.CARD_INSERTED;
                break;
            case CARD_REMOVED:
                displayMessageApi = CardReaderListener.DisplayMessageApi.CARD_REMOVED;
                break;
            case TIMEOUT:
                displayMessageApi = CardReaderListener.DisplayMessageApi.TIMEOUT;
                break;
            // Any display message without a case, including constants added to
            // EmvSwipeController2.DisplayMessage later, is delivered as null instead of failing.
            default:
                displayMessageApi = null;
                break;
        }
        return displayMessageApi;
    }

    /**
     * Most device error codes pass through by name, but four input errors collapse into one value
     * and one constant is renamed; an unlisted code yields null.
     */
    static CardReaderListener.ErrorCodeApi toErrorCodeApi(EmvSwipeController2.DeviceErrorCode deviceErrorCode) {
        CardReaderListener.ErrorCodeApi errorCodeApi = null;
        if (deviceErrorCode == null) {
            return errorCodeApi;
        }
        switch (deviceErrorCode) {
            case CASHBACK_NOT_SUPPORTED:
                errorCodeApi = CardReaderListener.ErrorCodeApi.CASHBACK_NOT_SUPPORTED;
                break;
            case CMD_NOT_AVAILABLE:
                errorCodeApi = CardReaderListener.ErrorCodeApi.CMD_NOT_AVAILABLE;
                break;
            case COMM_ERROR:
                errorCodeApi = CardReaderListener.ErrorCodeApi.COMM_ERROR;
                break;
            case CRC_ERROR:
                errorCodeApi = CardReaderListener.ErrorCodeApi.CRC_ERROR;
                break;
            case DEVICE_BUSY:
                errorCodeApi = CardReaderListener.ErrorCodeApi.DEVICE_BUSY;
                break;
            case FAIL_TO_START_AUDIO:
                errorCodeApi = CardReaderListener.ErrorCodeApi.FAIL_TO_START_AUDIO;
                break;
            // INPUT_INVALID, INPUT_OUT_OF_RANGE, INPUT_ZERO_VALUES and INPUT_INVALID_FORMAT all
            // become the single API value INPUT_INVALID, so the specific input fault is lost.
            case INPUT_INVALID:
            case INPUT_OUT_OF_RANGE:
            case INPUT_ZERO_VALUES:
            case INPUT_INVALID_FORMAT:
                errorCodeApi = CardReaderListener.ErrorCodeApi.INPUT_INVALID;
                break;
            case TIMEOUT:
                errorCodeApi = CardReaderListener.ErrorCodeApi.TIMEOUT;
                break;
            case UNKNOWN:
                errorCodeApi = CardReaderListener.ErrorCodeApi.UNKNOWN;
                break;
            case VOLUME_WARNING_NOT_ACCEPTED:
                errorCodeApi = CardReaderListener.ErrorCodeApi.VOLUME_WARNING_NOT_ACCEPTED;
                break;
            case COMM_LINK_UNINITIALIZED:
                errorCodeApi = CardReaderListener.ErrorCodeApi.COMM_LINK_UNINITIALIZED;
                break;
            // Renamed on the API side to INVALID_FUNCTION_IN_CURRENT_CONNECTION_MODE; the meaning
            // stays the same.
            case INVALID_FUNCTION_IN_CURRENT_MODE:
                errorCodeApi = CardReaderListener.ErrorCodeApi.INVALID_FUNCTION_IN_CURRENT_CONNECTION_MODE;
                break;
            case USB_DEVICE_NOT_FOUND:
                errorCodeApi = CardReaderListener.ErrorCodeApi.USB_DEVICE_NOT_FOUND;
                break;
            case USB_DEVICE_PERMISSION_DENIED:
                errorCodeApi = CardReaderListener.ErrorCodeApi.USB_DEVICE_PERMISSION_DENIED;
                break;
            case USB_NOT_SUPPORTED:
                errorCodeApi = CardReaderListener.ErrorCodeApi.USB_NOT_SUPPORTED;
                break;
            default:
                break;
        }
        return errorCodeApi;
    }

    /**
     * Maps the device's card poll states to API card statuses, seven pairs with identical names;
     * an unlisted poll state gives null.
     */
    static CardReaderListener.CardStatusApi toCardStatusApi(EmvSwipeController2.CardPollState cardPollState) {
        CardReaderListener.CardStatusApi cardStatusApi = null;
        if (cardPollState == null) {
            return cardStatusApi;
        }
        switch (cardPollState) {
            case WAITING_FOR_CARD:
                cardStatusApi = CardReaderListener.CardStatusApi.WAITING_FOR_CARD;
                break;
            case CARD_DETECTED:
                cardStatusApi = CardReaderListener.CardStatusApi.CARD_DETECTED;
                break;
            case WAITING_CARD_REMOVAL:
                cardStatusApi = CardReaderListener.CardStatusApi.WAITING_CARD_REMOVAL;
                break;
            case CARD_REMOVED:
                cardStatusApi = CardReaderListener.CardStatusApi.CARD_REMOVED;
                break;
            case TIMEOUT:
                cardStatusApi = CardReaderListener.CardStatusApi.TIMEOUT;
                break;
            case CARD_NOT_SUPPORTED:
                cardStatusApi = CardReaderListener.CardStatusApi.CARD_NOT_SUPPORTED;
                break;
            case MULTIPLE_CARD_DETECTED:
                cardStatusApi = CardReaderListener.CardStatusApi.MULTIPLE_CARD_DETECTED;
                break;
            default:
                break;
        }
        return cardStatusApi;
    }

    /**
     * Four session errors pass through by name; any other SessionError constant, and null, returns
     * null.
     */
    static CardReaderListener.SessionErrorApi toSessionErrorApi(EmvSwipeController2.SessionError sessionError) {
        CardReaderListener.SessionErrorApi sessionErrorApi = null;
        if (sessionError == null) {
            return sessionErrorApi;
        }
        switch (sessionError) {
            case FIRMWARE_NOT_SUPPORTED:
                sessionErrorApi = CardReaderListener.SessionErrorApi.FIRMWARE_NOT_SUPPORTED;
                break;
            case INVALID_SESSION:
                sessionErrorApi = CardReaderListener.SessionErrorApi.INVALID_SESSION;
                break;
            case SESSION_NOT_INITIALIZED:
                sessionErrorApi = CardReaderListener.SessionErrorApi.SESSION_NOT_INITIALIZED;
                break;
            case INVALID_VENDOR_TOKEN:
                sessionErrorApi = CardReaderListener.SessionErrorApi.INVALID_VENDOR_TOKEN;
                break;
            default:
                break;
        }
        return sessionErrorApi;
    }

    /**
     * Translates TLV statuses, SUCCESS included, so the result is not only an error. The two map
     * helpers at the end of the class depend on this method returning non-null for every status
     * they meet.
     */
    static CardReaderListener.TlvErrorApi toTlvErrorApi(EmvSwipeController2.TlvStatus tlvStatus) {
        CardReaderListener.TlvErrorApi tlvErrorApi = null;
        if (tlvStatus == null) {
            return tlvErrorApi;
        }
        switch (tlvStatus) {
            case LENGTH_INCORRECT:
                tlvErrorApi = CardReaderListener.TlvErrorApi.LENGTH_INCORRECT;
                break;
            case SUCCESS:
                tlvErrorApi = CardReaderListener.TlvErrorApi.SUCCESS;
                break;
            case TAG_NOT_FOUND:
                tlvErrorApi = CardReaderListener.TlvErrorApi.TAG_NOT_FOUND;
                break;
            case TLV_INCORRECT:
                tlvErrorApi = CardReaderListener.TlvErrorApi.TLV_INCORRECT;
                break;
            case BOOTLOADER_NOT_SUPPORT:
                tlvErrorApi = CardReaderListener.TlvErrorApi.BOOTLOADER_NOT_SUPPORT;
                break;
            case USER_DEFINED_DATA_NOT_ENALBLED:
                tlvErrorApi = CardReaderListener.TlvErrorApi.USER_DEFINED_DATA_NOT_ENALBLED;
                break;
            case TAG_NOT_WRITTEN_CORRECTLY:
                tlvErrorApi = CardReaderListener.TlvErrorApi.TAG_NOT_WRITTEN_CORRECTLY;
                break;
            case INVALID_VALUE:
                tlvErrorApi = CardReaderListener.TlvErrorApi.INVALID_VALUE;
                break;
            case TAG_NOT_ALLOWED_TO_ACCESS:
                tlvErrorApi = CardReaderListener.TlvErrorApi.TAG_NOT_ALLOWED_TO_ACCESS;
                break;
            default:
                break;
        }
        return tlvErrorApi;
    }

    /**
     * Most transaction results keep their names; the one merge is marked below, and an unlisted
     * result returns null.
     */
    static CardReaderListener.TransactionResultApi toTransactionResultApi(EmvSwipeController2.TransactionResult transactionResult) {
        CardReaderListener.TransactionResultApi transactionResultApi = null;
        if (transactionResult == null) {
            return transactionResultApi;
        }
        switch (transactionResult) {
            case APPLICATION_BLOCKED:
                transactionResultApi = CardReaderListener.TransactionResultApi.APPLICATION_BLOCKED;
                break;
            case APPROVED:
                transactionResultApi = CardReaderListener.TransactionResultApi.APPROVED;
                break;
            case CANCELED_OR_TIMEOUT:
                transactionResultApi = CardReaderListener.TransactionResultApi.CANCELED_OR_TIMEOUT;
                break;
            case CAPK_FAIL:
                transactionResultApi = CardReaderListener.TransactionResultApi.CAPK_FAIL;
                break;
            case CARD_BLOCKED:
                transactionResultApi = CardReaderListener.TransactionResultApi.CARD_BLOCKED;
                break;
            case CARD_NOT_SUPPORTED:
                transactionResultApi = CardReaderListener.TransactionResultApi.CARD_NOT_SUPPORTED;
                break;
            case CONDITION_NOT_SATISFIED:
                transactionResultApi = CardReaderListener.TransactionResultApi.CONDITION_NOT_SATISFIED;
                break;
            // DEVICE_ERROR shares the DECLINED branch, so a listener receives DECLINED for both
            // and cannot tell a device fault from a card decline.
            case DEVICE_ERROR:
            case DECLINED:
                transactionResultApi = CardReaderListener.TransactionResultApi.DECLINED;
                break;
            case ICC_CARD_REMOVED:
                transactionResultApi = CardReaderListener.TransactionResultApi.ICC_CARD_REMOVED;
                break;
            case INVALID_ICC_DATA:
                transactionResultApi = CardReaderListener.TransactionResultApi.INVALID_ICC_DATA;
                break;
            case MISSING_MANDATORY_DATA:
                transactionResultApi = CardReaderListener.TransactionResultApi.MISSING_MANDATORY_DATA;
                break;
            case NOT_ICC:
                transactionResultApi = CardReaderListener.TransactionResultApi.NOT_ICC;
                break;
            case NO_EMV_APPS:
                transactionResultApi = CardReaderListener.TransactionResultApi.NO_EMV_APPS;
                break;
            case TERMINATED:
                transactionResultApi = CardReaderListener.TransactionResultApi.TERMINATED;
                break;
            // CANCELED and TIMEOUT stay separate API values, distinct from the combined
            // CANCELED_OR_TIMEOUT mapped above.
            case CANCELED:
                transactionResultApi =CardReaderListener.TransactionResultApi.CANCELED;
                break;
            case TIMEOUT:
                transactionResultApi =CardReaderListener.TransactionResultApi.TIMEOUT;
                break;
            default:
                break;
        }
        return transactionResultApi;
    }

    /**
     * Seven VAS statuses map by identical name; an unlisted status leaves vasResultApi null.
     */
    static CardReaderListener.VasResultApi toVasResultApi(EmvSwipeController2.VasStatus vasStatus) {
        CardReaderListener.VasResultApi vasResultApi = null;
        if (vasStatus == null) {
            return vasResultApi;
        }
        switch (vasStatus) {
            case SUCCESS:
                vasResultApi = CardReaderListener.VasResultApi.SUCCESS;
                break;
            case VAS_DATA_NOT_FOUND:
                vasResultApi = CardReaderListener.VasResultApi.VAS_DATA_NOT_FOUND;
                break;
            case VAS_DATA_NOT_ACTIVATED:
                vasResultApi = CardReaderListener.VasResultApi.VAS_DATA_NOT_ACTIVATED;
                break;
            case USER_INTERVENTION_REQUIRED:
                vasResultApi = CardReaderListener.VasResultApi.USER_INTERVENTION_REQUIRED;
                break;
            case INCORRECT_COMMAND_DATA:
                vasResultApi = CardReaderListener.VasResultApi.INCORRECT_COMMAND_DATA;
                break;
            case UNSUPPORTED_APP_VERSION:
                vasResultApi = CardReaderListener.VasResultApi.UNSUPPORTED_APP_VERSION;
                break;
            case NON_VAS_CARD_DETECTED:
                vasResultApi = CardReaderListener.VasResultApi.NON_VAS_CARD_DETECTED;
                break;
            default:
                break;
        }
        return vasResultApi;
    }

    /**
     * The reverse of toCapkInfo, copying the same seven fields. A field added to one record
     * type must be added to both methods, or it is dropped silently on the round trip.
     */
    static AppRecord toAppRecord(CapkInfo capkInfo) {
        // Null input returns null here as in toCapkInfo, so a missing key record passes through
        // both directions as null.
        if (capkInfo == null) {
            return null;
        }
        // Fresh AppRecord whose seven fields are assigned straight from the CapkInfo, in the same
        // order as toCapkInfo.
        AppRecord record = new AppRecord();
        record.checksum = capkInfo.checksum;
        record.exponent = capkInfo.exponent;
        record.index = capkInfo.index;
        record.location = capkInfo.location;
        record.modulus = capkInfo.modulus;
        record.rid = capkInfo.rid;
        record.size = capkInfo.size;
        return record;
    }

    /**
     * Requires non-null data, since keySet is called on it without a check, and String keys, since
     * each key is cast to String when it is put.
     */
    static Hashtable<String, CardReaderListener.TlvErrorApi> toTlvErrorApiMap(Hashtable<String, EmvSwipeController2.TlvStatus> data) {
        Hashtable<String, CardReaderListener.TlvErrorApi> result = new Hashtable<>();
        // Keys are copied to an array and sorted so they are visited in ascending string order;
        // Arrays.sort throws ClassCastException if the keys are not mutually comparable.
        Object[] objects = data.keySet().toArray();
        Arrays.sort(objects);
        for (Object key : objects) {
            // Hashtable rejects null values, so a status that toTlvErrorApi cannot map (it returns
            // null in the default branch) makes this put throw a NullPointerException and no map
            // is returned. Each new EmvSwipeController2.TlvStatus constant needs a case in toTlvErrorApi
            // before it can reach this method.
            result.put((String) key, toTlvErrorApi(data.get(key)));
        }
        // The result has one entry per input key, each holding the translated status of that key.
        return result;
    }

    // Keeps String values as they are, converts TLV statuses and skips every other value type.
    static Hashtable<String, Object> convertValues(Hashtable<String, Object> dataTable) {
        // For input {"a"="text", "b"=TlvStatus.SUCCESS, "c"=an Integer 7}, the result holds
        // "a"="text" and "b"=TlvErrorApi.SUCCESS, and "c" is not present.
        Hashtable<String, Object> result = new Hashtable<>();
        // Keys are sorted first, as in toTlvErrorApiMap, and must be Strings because of the casts
        // in the put calls.
        Object[] objects = dataTable.keySet().toArray();
        Arrays.sort(objects);
        for (Object key : objects) {
            // Hashtable cannot hold null values, so every value seen here is non-null and the
            // instanceof tests pick exactly one branch or none.
            if (dataTable.get(key) instanceof String) {
                result.put((String) key, dataTable.get(key));
            } else if (dataTable.get(key) instanceof EmvSwipeController2.TlvStatus) {
                // The same null rule as toTlvErrorApiMap applies: a TlvStatus without a case in
                // toTlvErrorApi makes this put throw a NullPointerException.
                result.put((String) key, toTlvErrorApi((EmvSwipeController2.TlvStatus) dataTable.get(key)));
            }
        }
        // A value that is neither String nor TlvStatus leaves no entry, so the result can have
        // fewer keys than the input.
        return result;
    }
}
