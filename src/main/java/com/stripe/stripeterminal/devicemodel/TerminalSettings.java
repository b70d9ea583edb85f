package com.stripe.stripeterminal.devicemodel;

import java.util.Hashtable;

public final class TerminalSettings {

    /**
     * This field is named lowercase companion, unlike the other classes, so callers write
     * TerminalSettings.companion.
     */
    public static final Companion companion = new Companion();

    // Version of the group of terminal settings configured for the reader.
    private final String terminalSettingVersion;

    // Firmware version of the reader
    private final String firmwareVersion;

    // Name of the key profile that the reader is using.
    private final String keyProfileName;

    private TerminalSettings(
            final String terminalSettingVersion,
            final String firmwareVersion,
            final String keyProfileName
    ) {
        this.terminalSettingVersion = terminalSettingVersion;
        this.firmwareVersion = firmwareVersion;
        this.keyProfileName = keyProfileName;
    }

    public final String getTerminalSettingVersion() {
        return terminalSettingVersion;
    }

    public final String getFirmwareVersion() {
        return firmwareVersion;
    }

    public final String getKeyProfileName() {
        return keyProfileName;
    }

    public static final class Companion {
        private Companion(){}

        /**
         * Keys are matched exactly, and a missing key gives a null field. Hashtable cannot hold
         * null keys or values. data itself must not be null.
         */
        public final TerminalSettings fromMap(final Hashtable<String, String> data) {
            return new TerminalSettings(data.get("terminalSettingVersion"),
                    data.get("firmwareVersion"),
                    data.get("keyProfileName"));
        }

    }
}
