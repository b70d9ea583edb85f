package audio.bluetooth;

import java.util.Hashtable;

/**
 * The settings of a reader session, as a name-to-value table.
 */
final class SessionConfig {
    final Hashtable<String, String> values;

    SessionConfig(Hashtable<String, String> values) {
        // Copied, so later changes to the caller's table don't reach this config.
        this.values = new Hashtable<>(values);
    }
}
