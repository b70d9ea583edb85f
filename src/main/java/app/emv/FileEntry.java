package app.emv;

import java.util.List;

final class FileEntry implements Comparable<FileEntry> {
    String name;
    String label;
    String description;
    boolean selected;
    List<FileEntry> children;

    // ordered by name, ignoring case
    @Override
    public int compareTo(FileEntry other) {
        return name.compareToIgnoreCase(other.name);
    }
}
