package app.emv;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;

import app.emv.EmvSwipeController2.TransactionType;

/** Hex conversion, the currency exponent table and the parameter and CAPK conversions. */
final class DataConverter {
    /** Decimal places by ISO 4217 numeric code, four digits ("0840" = 2). */
    static final Hashtable<String, Integer> currencyExponents = new Hashtable<>();

    static {
        for (Currency currency : Currency.getAvailableCurrencies()) {
            if (currency.getNumericCode() > 0 && currency.getDefaultFractionDigits() >= 0) {
                currencyExponents.put(String.format(Locale.ENGLISH, "%04d", currency.getNumericCode()),
                        currency.getDefaultFractionDigits());
            }
        }
    }

    static String bytesToHex(byte[] data) {
        StringBuilder builder = new StringBuilder();
        for (byte b : data) {
            builder.append(byteToHex(b));
        }
        return builder.toString();
    }

    static String byteToHex(byte value) {
        return String.format("%02x", value & 0xFF);
    }

    static byte[] hexToBytes(String hex) {
        byte[] result = new byte[hex.length() / 2];
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return result;
    }

    static boolean isHexString(String value) {
        return value != null && value.length() % 2 == 0 && value.matches("[0-9A-Fa-f]*");
    }

    static String toStringValue(Object value) {
        return value == null ? null : value.toString();
    }

    static String toAmountString(Object value) {
        if (value instanceof java.math.BigDecimal) {
            return ((java.math.BigDecimal) value).toPlainString();
        }
        return toStringValue(value);
    }

    /** A date becomes yyMMddHHmmss; anything else its text. */
    static String toTimeString(Object value) {
        if (value instanceof Date) {
            return new SimpleDateFormat("yyMMddHHmmss", Locale.ENGLISH).format((Date) value);
        }
        return toStringValue(value);
    }

    static TransactionType toTransactionType(Object value) {
        if (value instanceof TransactionType) {
            return (TransactionType) value;
        }
        try {
            return TransactionType.valueOf(value.toString().toUpperCase(Locale.ENGLISH));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** A 5-byte RID, a 1-byte index, an exponent of 1 to 3 bytes, a modulus and a 20-byte checksum. */
    static boolean isValidCapk(CapkInfo capk) {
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
            return bytesToHex(sha1.digest(hexToBytes(capk.rid + capk.keyIndex + capk.modulus + capk.exponent)));
        } catch (Exception e) {
            return "";
        }
    }
}
