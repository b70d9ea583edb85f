package com.stripe.stripeterminal.model;

/**
 * What a reader reports about itself: battery, firmware, terminal settings (configuration) and
 * EMV key serial number, whose first five characters name the key profile.
 */
public final class ReaderInfo {
    /**
     * Boxed, so an unreported value can be null rather than 0.
     */
    private final Integer batteryPercentage;
    private final Float batteryLevel;
    private final String terminalSettingVersion;
    private final String emvKsn;
    private final String firmwareVersion;
    private final String hardwareVersion;
    private final String keyProfileName;

    /**
     * Nothing is checked or derived here: keyProfileName is stored as given, not cut from emvKsn,
     * and any argument may be null.
     */
    public ReaderInfo(Integer batteryPercentage, Float batteryLevel, String terminalSettingVersion, String emvKsn,
                      String firmwareVersion, String hardwareVersion, String keyProfileName) {
        this.batteryPercentage = batteryPercentage;
        this.batteryLevel = batteryLevel;
        this.terminalSettingVersion = terminalSettingVersion;
        this.emvKsn = emvKsn;
        this.firmwareVersion = firmwareVersion;
        this.hardwareVersion = hardwareVersion;
        this.keyProfileName = keyProfileName;
    }

    /** Battery charge as a fraction between 0 and 1. */
    public Float batteryLevel() {
        return batteryLevel;
    }

    public String firmwareVersion() {
        return firmwareVersion;
    }

    public String hardwareVersion() {
        return hardwareVersion;
    }

    /** The reader's model is known by its hardware version. */
    public String modelNumber() {
        // Always the same value as hardwareVersion().
        return hardwareVersion;
    }

    /** The EMV key serial number is unique to each reader. */
    public String serialNumber() {
        return emvKsn;
    }

    public String getTerminalSettingVersion() {
        return terminalSettingVersion;
    }

    public String getKeyProfileName() {
        return keyProfileName;
    }
}
