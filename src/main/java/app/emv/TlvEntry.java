/*
 * An entry of a parsed TLV list: the tag, its value as hex, and its children when the tag is
 * constructed.
 */
package app.emv;

import java.util.List;

final class TlvEntry implements Comparable<TlvEntry> {
    String tag;
    String value;
    String description;
    boolean selected;
    List<TlvEntry> children;

    // ordered by tag, ignoring case
    @Override
    public int compareTo(TlvEntry other) {
        return tag.compareToIgnoreCase(other.tag);
    }
}
