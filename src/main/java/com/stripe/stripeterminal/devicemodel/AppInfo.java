package com.stripe.stripeterminal.devicemodel;

import com.stripe.stripeterminal.logging.Logger;

/**
 * Immutable set of POS host and app identifiers. Every field is non-null once the constructor
 * finishes.
 */
public final class AppInfo {

    // Application ID of the POS software that connects to the reader
    private final String appId;

    // Application version of the POS software that connects to the reader
    private final String appVersion;

    // Name of the SDK client library being used by the POS software
    private final String clientType;

    // Version of the SDK client library being used by the POS software
    private final String clientVersion;

    // OS version of the POS host system
    private final String hostOsVersion;

    // HW version
    private final String hostHwVersion;

    // Human-readable description of the POS device
    private final String posDescription;

    // A unique identifier that identifies the POS host system
    private final String deviceUuid;

    // Device label
    private final String deviceLabel;

    /**
     * The argument order differs from the field order: appId and appVersion come seventh and
     * eighth, so positional callers must follow this signature.
     */
    public AppInfo(
            final String clientType,
            final String clientVersion,
            final String hostOsVersion,
            final String hostHwVersion,
            final String posDescription,
            final String deviceUuid,
            final String appId,
            final String appVersion,
            final String deviceLabel
    ) {
        // Each argument goes through Logger's quoteIfNeeded, and a null result becomes "". This is
        // why the getters never return null. Any new field should get both steps.
        final String quotedAppId = Logger.Companion.quoteIfNeeded(appId);
        this.appId = quotedAppId == null ? "" : quotedAppId;
        final String quotedAppVersion = Logger.Companion.quoteIfNeeded(appVersion);
        this.appVersion = quotedAppVersion == null ? "" : quotedAppVersion;
        final String quotedClientType = Logger.Companion.quoteIfNeeded(clientType);
        this.clientType = quotedClientType == null ? "" : quotedClientType;
        final String quotedClientVersion = Logger.Companion.quoteIfNeeded(clientVersion);
        this.clientVersion = quotedClientVersion == null ? "" : quotedClientVersion;
        final String quotedHostOsVersion = Logger.Companion.quoteIfNeeded(hostOsVersion);
        this.hostOsVersion = quotedHostOsVersion == null ? "" : quotedHostOsVersion;
        final String quotedHostHwVersion = Logger.Companion.quoteIfNeeded(hostHwVersion);
        this.hostHwVersion = quotedHostHwVersion == null ? "" : quotedHostHwVersion;
        final String quotedPosDescription = Logger.Companion.quoteIfNeeded(posDescription);
        this.posDescription = quotedPosDescription == null ? "" : quotedPosDescription;
        final String quotedDeviceUuid = Logger.Companion.quoteIfNeeded(deviceUuid);
        this.deviceUuid = quotedDeviceUuid == null ? "" : quotedDeviceUuid;
        final String quotedDeviceLabel = Logger.Companion.quoteIfNeeded(deviceLabel);
        this.deviceLabel = quotedDeviceLabel == null ? "" : quotedDeviceLabel;
    }

    /**
     * Returns the stored value, which has already passed through quoteIfNeeded, not the raw
     * argument.
     */
    public final String getAppId() {
        return this.appId;
    }

    public final String getAppVersion() {
        return this.appVersion;
    }

    public final String getClientType() {
        return this.clientType;
    }

    public final String getClientVersion() {
        return this.clientVersion;
    }

    public final String getHostHwVersion() {
        return this.hostHwVersion;
    }

    public final String getPosDescription() {
        return this.posDescription;
    }

    public final String getHostOsVersion() {
        return this.hostOsVersion;
    }

    public final String getDeviceUuid() {
        return this.deviceUuid;
    }
}
