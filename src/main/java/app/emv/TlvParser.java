package app.emv;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

/**
 * BER-TLV over hex strings: a tag whose first byte has bit 0x20 set is constructed and gets its
 * children parsed; each list is sorted by tag for lookup.
 */
final class TlvParser {
    /** The tags that decodeTlv also reports under a name. */
    private static final String[][] NAMES = {{"5A", "maskedPAN"}, {"5F30", "serviceCode"}, {"DF8116", "finalMessage"}};

    /**
     * Reads records until the bytes run out, a tag starting with 00 appears or a record is cut
     * short; whatever was read comes back sorted.
     */
    static List<TlvEntry> parseTlv(String hex) {
        List<TlvEntry> result = new ArrayList<>();
        byte[] bytes = DataConverter.hexToBytes(hex);
        int offset = 0;
        try {
            while (offset < bytes.length) {
                int start = offset;
                // Low five bits all set: the tag goes on while each next byte has 0x80 set, e.g.
                // DF 81 16 gives tag DF8116.
                if ((bytes[offset++] & 0x1F) == 0x1F) {
                    while ((bytes[offset++] & 0x80) == 0x80) {
                    }
                }
                // A tag whose first byte is 00 ends the list; the bytes after it are ignored.
                if (bytes[start] == 0x00) {
                    break;
                }
                String tag = hex.substring(start * 2, offset * 2).toUpperCase();
                // Long form: the low bits count the length bytes, e.g. 81 C8 gives 200 and 82 01
                // 2C gives 300.
                int length = bytes[offset++] & 0xFF;
                if ((length & 0x80) != 0) {
                    int count = length & 0x7F;
                    length = 0;
                    for (int i = 0; i < count; i++) {
                        length = (length << 8) | (bytes[offset++] & 0xFF);
                    }
                }
                TlvEntry entry = new TlvEntry();
                entry.tag = tag;
                // A value running past the end throws here and ends the list through the catch.
                entry.value = hex.substring(offset * 2, (offset + length) * 2);
                // Bit 0x20 of the first tag byte marks a constructed tag; its value is parsed
                // again as a nested list.
                if ((bytes[start] & 0x20) != 0) {
                    entry.children = parseTlv(entry.value);
                }
                offset += length;
                result.add(entry);
            }
        } catch (RuntimeException e) {
            // a truncated record ends the list
        }
        // findTag binary-searches, so every list, nested ones included, must stay sorted this way.
        Collections.sort(result);
        return result;
    }

    /** Never null: a missing tag gives an entry with an empty value. */
    static TlvEntry findTag(List<TlvEntry> entries, String tag) {
        TlvEntry query = new TlvEntry();
        query.tag = tag;
        // Needs the list sorted by tag ignoring case; with duplicate tags any one of them may be
        // returned.
        int index = Collections.binarySearch(entries, query);
        if (index < 0) {
            query.value = "";
            return query;
        }
        return entries.get(index);
    }

    /**
     * Short form below 128, e.g. 127 gives 7F, 200 gives 81C8 and 300 gives 82012C.
     */
    static String encodeLength(int length) {
        if (length < 0x80) {
            return String.format("%02X", length);
        } else if (length < 0x100) {
            return String.format("81%02X", length);
        }
        return String.format("82%04X", length);
    }

    /** Every primitive tag's value by tag, constructed tags walked into, plus the named tags. */
    static Hashtable<String, String> decodeTlv(String hex) {
        Hashtable<String, String> result = new Hashtable<>();
        addEntries(result, parseTlv(hex));
        // Aliases are copied after all tags are in, so they take the value last stored for that
        // tag.
        for (String[] name : NAMES) {
            if (result.containsKey(name[0])) {
                result.put(name[1], result.get(name[0]));
            }
        }
        return result;
    }

    /**
     * Constructed entries add only their children; a tag seen twice keeps the later value.
     */
    private static void addEntries(Hashtable<String, String> result, List<TlvEntry> entries) {
        for (TlvEntry entry : entries) {
            if (entry.children != null) {
                addEntries(result, entry.children);
            } else {
                result.put(entry.tag, entry.value);
            }
        }
    }
}
