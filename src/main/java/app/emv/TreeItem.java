package app.emv;

import java.util.List;

final class TreeItem implements Comparable<TreeItem> {
    String name;
    String value;
    String description;
    boolean selected;
    List<TreeItem> children;

    // ordered by name, ignoring case
    @Override
    public int compareTo(TreeItem other) {
        return name.compareToIgnoreCase(other.name);
    }
}
