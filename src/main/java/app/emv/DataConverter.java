/*
 * Converts between hex strings and bytes, builds a table of currency decimal places from the
 * platform's currency list, checks and checksums CAPK records, and maps this package's enums and
 * records to and from the reader library's types. Enum conversions go through byName, which
 * matches constants by name and gives null for a null input or for a name the target enum lacks,
 * so callers must expect null. The encryption-option conversions return the constant's name
 * instead and throw on null. hexToBytes is shared with the checksum and with TlvParser, and
 * expects an even number of hex digits.
 */
package app.emv;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;

import com.stripe.bbpos.bbdevice001.CapkRecord;
import com.stripe.bbpos.bbdevice001.Device;
import com.stripe.bbpos.bbdevice001.core.ContactlessCardStatus;
import com.stripe.bbpos.bbdevice001.core.TerminalSettingStatus;
import com.stripe.bbpos.bbdevice001.core.VasResult;

import app.emv.EmvSwipeController2.CardPollState;
import app.emv.EmvSwipeController2.CipherMode;
import app.emv.EmvSwipeController2.EntryMode;
import app.emv.EmvSwipeController2.KeyType;
import app.emv.EmvSwipeController2.PaddingMode;
import app.emv.EmvSwipeController2.RandomKeySource;
import app.emv.EmvSwipeController2.SessionError;
import app.emv.EmvSwipeController2.StartMode;
import app.emv.EmvSwipeController2.TlvStatus;
import app.emv.EmvSwipeController2.TransactionType;
import app.emv.EmvSwipeController2.VasStatus;

/**
 * Hex conversion, the currency exponent table, the parameter and CAPK conversions, and the
 * conversions to and from the linked reader's types (each enum constant to the one of the same name).
 */
final class DataConverter {
    /** Decimal places by ISO 4217 numeric code, four digits ("0840" = 2). */
    static final Hashtable<String, Integer> currencyExponents = new Hashtable<>();

    static {
        // Filled once when the class loads. A currency is skipped when its numeric code is not
        // positive or its fraction digits are negative; getDefaultFractionDigits gives -1 for
        // pseudo-currencies such as gold.
        for (Currency currency : Currency.getAvailableCurrencies()) {
            if (currency.getNumericCode() > 0 && currency.getDefaultFractionDigits() >= 0) {
                // Zero-padding gives four-digit keys: 840 becomes "0840" and 36 becomes "0036".
                currencyExponents.put(String.format(Locale.ENGLISH, "%04d", currency.getNumericCode()),
                        currency.getDefaultFractionDigits());
            }
        }
    }

    /** Lower-case hex; null gives "". */
    static String bytesToHex(byte[] data) {
        StringBuilder builder = new StringBuilder();
        // A null array is read as an empty one, so bytesToHex(null) is an empty string rather than
        // an exception.
        for (byte b : data == null ? new byte[0] : data) {
            builder.append(byteToHex(b));
        }
        return builder.toString();
    }

    static String byteToHex(byte value) {
        // The mask turns a negative byte into 0 to 255: (byte) 0xAB is -85, -85 & 0xFF is 171,
        // printed as "ab".
        return String.format("%02x", value & 0xFF);
    }

    static byte[] hexToBytes(String hex) {
        // Two digits make one byte, so an odd length drops the last digit: "abc" gives the single
        // byte 0xab. A non-hex pair throws NumberFormatException and null throws
        // NullPointerException.
        byte[] result = new byte[hex.length() / 2];
        for (int i = 0; i < result.length; i++) {
            // parseInt("ff", 16) is 255, and the cast to byte wraps it to -1; every value above
            // 0x7F becomes negative.
            result[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return result;
    }

    static boolean isHexString(String value) {
        // A zero-length string passes, so any length limits are left to callers such as
        // isValidCapk.
        return value != null && value.length() % 2 == 0 && value.matches("[0-9A-Fa-f]*");
    }

    static String toStringValue(Object value) {
        return value == null ? null : value.toString();
    }

    static String toAmountString(Object value) {
        if (value instanceof java.math.BigDecimal) {
            // toPlainString avoids exponent notation: new BigDecimal("1E+2") prints as "1E+2" with
            // toString but as "100" here.
            return ((java.math.BigDecimal) value).toPlainString();
        }
        return toStringValue(value);
    }

    /** A date becomes yyMMddHHmmss; anything else its text. */
    static String toTimeString(Object value) {
        if (value instanceof Date) {
            // A new formatter for each call, as SimpleDateFormat keeps state while formatting and
            // may not be shared between threads; it uses the device's default time zone.
            return new SimpleDateFormat("yyMMddHHmmss", Locale.ENGLISH).format((Date) value);
        }
        return toStringValue(value);
    }

    static TransactionType toTransactionType(Object value) {
        if (value instanceof TransactionType) {
            return (TransactionType) value;
        }
        try {
            // "goods" becomes GOODS. A null value throws NullPointerException and an unknown name
            // IllegalArgumentException; both are RuntimeExceptions, so both give null.
            return TransactionType.valueOf(value.toString().toUpperCase(Locale.ENGLISH));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** A 5-byte RID, a 1-byte index, an exponent of 1 to 3 bytes, a modulus and a 20-byte checksum. */
    static boolean isValidCapk(CapkInfo capk) {
        // Lengths are in hex digits: RID 10 = 5 bytes, key index 2 = 1 byte, exponent 2 to 6 = 1
        // to 3 bytes, checksum 40 = 20 bytes, the size of a SHA-1 digest. isHexString comes before
        // each length() call, so a null field fails without an exception.
        return capk != null && isHexString(capk.rid) && capk.rid.length() == 10
                && isHexString(capk.keyIndex) && capk.keyIndex.length() == 2
                && isHexString(capk.exponent) && capk.exponent.length() >= 2 && capk.exponent.length() <= 6
                && isHexString(capk.modulus) && capk.modulus.length() > 0
                && isHexString(capk.hash) && isHexString(capk.algorithm)
                && isHexString(capk.checksum) && capk.checksum.length() == 40;
    }

    /** The EMV key checksum: SHA-1 over RID, index, modulus and exponent, as hex. */
    static String computeCapkChecksum(CapkInfo capk) {
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            // The hex fields are joined in the order RID, index, modulus, exponent and turned into
            // bytes before hashing. The 20-byte digest becomes 40 hex digits, the length
            // isValidCapk requires. Any failure, such as a field that isn't hex, gives an empty
            // string.
            return bytesToHex(sha1.digest(hexToBytes(capk.rid + capk.keyIndex + capk.modulus + capk.exponent)));
        } catch (Exception e) {
            return "";
        }
    }

    private static <E extends Enum<E>> E byName(Class<E> type, Enum<?> value) {
        try {
            // Maps across enum types by constant name; a name the target type lacks makes valueOf
            // throw, which is turned into null.
            return value == null ? null : Enum.valueOf(type, value.name());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    static Device.EmvOption toDeviceEmvOption(StartMode mode) {
        return byName(Device.EmvOption.class, mode);
    }

    static Device.CheckCardMode toDeviceCheckCardMode(EntryMode mode) {
        return byName(Device.CheckCardMode.class, mode);
    }

    static Device.TransactionType toDeviceTransactionType(TransactionType type) {
        return byName(Device.TransactionType.class, type);
    }

    /** The encryption options go to the linked reader by name. */
    static String toDeviceEncryptionMethod(CipherMode mode) {
        // A null mode throws NullPointerException here, unlike the byName conversions, which
        // return null.
        return mode.name();
    }

    static String toDeviceKeySource(RandomKeySource source) {
        return source.name();
    }

    static String toDevicePaddingMethod(PaddingMode mode) {
        return mode.name();
    }

    static String toDeviceKeyUsage(KeyType type) {
        return type.name();
    }

    static CapkRecord toDeviceCapk(CapkInfo capk) {
        // keyIndex goes to the record's index; hash, algorithm and the CapkInfo index field are
        // not copied.
        CapkRecord result = new CapkRecord();
        result.rid = capk.rid;
        result.index = capk.keyIndex;
        result.modulus = capk.modulus;
        result.exponent = capk.exponent;
        result.checksum = capk.checksum;
        result.location = capk.location;
        result.size = capk.size;
        return result;
    }

    static CapkInfo toCapkInfo(CapkRecord capk) {
        // The record's index fills both keyIndex and index. hash and algorithm stay null, so
        // isValidCapk rejects the result until they are set.
        CapkInfo result = new CapkInfo();
        result.rid = capk.rid;
        result.keyIndex = capk.index;
        result.index = capk.index;
        result.modulus = capk.modulus;
        result.exponent = capk.exponent;
        result.checksum = capk.checksum;
        result.location = capk.location;
        result.size = capk.size;
        return result;
    }

    static TlvStatus toTerminalSettingStatus(TerminalSettingStatus status) {
        return byName(TlvStatus.class, status);
    }

    static Hashtable<String, TlvStatus> toTerminalSettingStatusTable(Hashtable<String, TerminalSettingStatus> statuses) {
        // Hashtable refuses null values, so every status must have a TlvStatus constant of the
        // same name for this loop to complete.
        Hashtable<String, TlvStatus> result = new Hashtable<>();
        for (String tag : statuses.keySet()) {
            result.put(tag, toTerminalSettingStatus(statuses.get(tag)));
        }
        return result;
    }

    /** A copy in which the reader's setting statuses become TlvStatus. */
    static Hashtable<String, Object> toSettingValues(Hashtable<String, Object> values) {
        Hashtable<String, Object> result = new Hashtable<>();
        for (String key : values.keySet()) {
            Object value = values.get(key);
            // Only TerminalSettingStatus values are converted; every other value goes into the
            // copy as the same object.
            result.put(key, value instanceof TerminalSettingStatus ? toTerminalSettingStatus((TerminalSettingStatus) value) : value);
        }
        return result;
    }

    static CardPollState toNfcDetectCardResult(ContactlessCardStatus result) {
        return byName(CardPollState.class, result);
    }

    static EntryMode toCardOperation(com.stripe.bbpos.bbdevice001.core.EntryMode operation) {
        return byName(EntryMode.class, operation);
    }

    static VasStatus toVasResult(VasResult status) {
        return byName(VasStatus.class, status);
    }

    static SessionError toSessionError(com.stripe.bbpos.bbdevice001.core.SessionError error) {
        return byName(SessionError.class, error);
    }
}
