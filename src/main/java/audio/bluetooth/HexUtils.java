/*
 * Wraps HexCodec for hex text and turns values from the reader core into the controller's own
 * types. Enum values map by constant name through valueOf, so a core constant whose name the
 * controller's enum lacks throws IllegalArgumentException, and null maps to null. Values of the
 * one- and two-letter core types become their String.valueOf text, and capability-key records are
 * copied field by field into AppRecord.
 */
package audio.bluetooth;

import com.stripe.bbpos.bbdevice001.CapkRecord;
import com.stripe.bbpos.bbdevice001.HexCodec;
import com.stripe.bbpos.bbdevice001.core.ContactlessCardStatus;
import com.stripe.bbpos.bbdevice001.core.SessionError;
import com.stripe.bbpos.bbdevice001.core.TerminalSettingStatus;
import com.stripe.bbpos.bbdevice001.core.VasResult;
import com.stripe.bbpos.bbdevice001.core.i4;
import com.stripe.bbpos.bbdevice001.core.j4;
import com.stripe.bbpos.bbdevice001.core.n4;
import com.stripe.bbpos.bbdevice001.core.v4;
import com.stripe.bbpos.bbdevice001.core.z3;

import java.util.Hashtable;
import java.util.Map;

/**
 * Hex helpers, and the conversions from the reader core's values to the controller's own types.
 */
final class HexUtils {
    private HexUtils() {
    }

    /**
     * Gives two upper-case digits: 0x0A gives "0A" and (byte) 0xF0 gives "F0".
     */
    static String byteToHex(byte value) {
        return HexCodec.toHex(new byte[] {value}, 1);
    }

    static String bytesToHex(byte[] bytes) {
        return HexCodec.toHexString(bytes);
    }

    /**
     * Spaces are removed before parsing, so "1F A0" gives {0x1F, (byte) 0xA0}; with an odd count
     * of digits the last one is dropped.
     */
    static byte[] hexToBytes(String hex) {
        return HexCodec.fromHexString(hex);
    }

    /** The calling thread, for log lines. */
    static String logContext() {
        return Thread.currentThread().getName();
    }

    /**
     * As with the other String.valueOf conversions, null input gives the text "null" rather than
     * null.
     */
    static String toCardData(n4 cardData) {
        return String.valueOf(cardData);
    }

    static CardReaderListener.TlvErrorApi toTlvError(TerminalSettingStatus status) {
        return status == null ? null : CardReaderListener.TlvErrorApi.valueOf(status.name());
    }

    static Hashtable<String, CardReaderListener.TlvErrorApi> toTlvErrorMap(Hashtable<String, TerminalSettingStatus> statuses) {
        Hashtable<String, CardReaderListener.TlvErrorApi> table = new Hashtable<>();
        // A Hashtable holds no null values, so each status here is non-null and toTlvError's null
        // branch is not reached from this loop.
        for (Map.Entry<String, TerminalSettingStatus> entry : statuses.entrySet()) {
            table.put(entry.getKey(), toTlvError(entry.getValue()));
        }
        return table;
    }

    static CardReaderListener.CardStatusApi toCardStatus(ContactlessCardStatus status) {
        return status == null ? null : CardReaderListener.CardStatusApi.valueOf(status.name());
    }

    /**
     * All seven fields are copied as they stand; a null record throws NullPointerException.
     */
    static AppRecord toAppRecord(CapkRecord capk) {
        AppRecord record = new AppRecord();
        record.checksum = capk.checksum;
        record.exponent = capk.exponent;
        record.index = capk.index;
        record.location = capk.location;
        record.modulus = capk.modulus;
        record.rid = capk.rid;
        record.size = capk.size;
        return record;
    }

    static String toDeviceInfo(i4 deviceInfo) {
        return String.valueOf(deviceInfo);
    }

    static String toEncryptionInfo(v4 encryptionInfo) {
        return String.valueOf(encryptionInfo);
    }

    /** Copies the table, turning the core's TLV statuses into the controller's. */
    static Hashtable<String, Object> toObjectMap(Hashtable<String, Object> data) {
        Hashtable<String, Object> table = new Hashtable<>();
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            Object value = entry.getValue();
            // Only TerminalSettingStatus values are converted; every other value is put in by
            // reference, so the copy shares those objects with the input.
            table.put(entry.getKey(), value instanceof TerminalSettingStatus ? toTlvError((TerminalSettingStatus) value) : value);
        }
        return table;
    }

    static CardReaderListener.VasResultApi toVasResult(VasResult result) {
        return result == null ? null : CardReaderListener.VasResultApi.valueOf(result.name());
    }

    static CardReaderListener.SessionErrorApi toSessionError(SessionError error) {
        return error == null ? null : CardReaderListener.SessionErrorApi.valueOf(error.name());
    }

    static String toStatus(j4 status) {
        return String.valueOf(status);
    }

    static String toSlotType(z3 slotType) {
        return String.valueOf(slotType);
    }
}
