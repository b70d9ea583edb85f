/*
 * Carries four settings as final fields: a timeout, a reader model, a simulated flag and an
 * optional location. @SerializedName gives the model the JSON key device_type. Shorter
 * constructors fill in omitted values through a bit-mask bridge that substitutes defaults, and
 * every path ends in the four-argument constructor. equals, hashCode and toString cover all four
 * fields.
 */
package com.stripe.stripeterminal.model;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class DiscoveryConfiguration {
    @SerializedName("device_type")
    private final ReaderModel deviceType;
    private final String location;
    private final boolean simulated;
    private final int timeout;

    /**
     * Mask 15 sets bits 1, 2, 4 and 8, so every argument takes its default: timeout 0, deviceType
     * ReaderModel.CHIPPER_2X, simulated false and location null.
     */
    public DiscoveryConfiguration() {
        this(0, null, false, null, 15, null);
    }

    /**
     * Mask 8 defaults only location, to null; timeout, deviceType and simulated pass through
     * unchanged.
     */
    public DiscoveryConfiguration(int timeout, ReaderModel deviceType, boolean simulated) {
        this(timeout, deviceType, simulated, null, 8, null);
    }

    /**
     * The constructor every other constructor ends in; it stores the four values unchanged.
     */
    public DiscoveryConfiguration(int timeout, ReaderModel deviceType, boolean simulated, String location) {
        this.timeout = timeout;
        this.deviceType = deviceType;
        this.simulated = simulated;
        this.location = location;
    }

    // each set bit of mask replaces the matching argument with its default
    public DiscoveryConfiguration(int timeout, ReaderModel deviceType, boolean simulated, String location, int mask, DefaultConstructorMarker marker) {
        // Bit 1 stands for timeout, 2 for deviceType, 4 for simulated and 8 for location. For
        // example, mask 10 (8+2) keeps timeout and simulated but sets deviceType to CHIPPER_2X and
        // location to null.
        this((mask & 1) != 0 ? 0 : timeout, (mask & 2) != 0 ? ReaderModel.CHIPPER_2X : deviceType, (mask & 4) != 0 ? false : simulated,
                (mask & 8) != 0 ? null : location);
    }

    public final ReaderModel getDeviceType() {
        return this.deviceType;
    }

    public final String getLocation() {
        return this.location;
    }

    public final int getTimeout() {
        return this.timeout;
    }

    public final boolean isSimulated() {
        return this.simulated;
    }

    /**
     * Compares all four fields; deviceType and location go through Intrinsics.areEqual, so two
     * nulls count as equal.
     */
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof DiscoveryConfiguration) {
                DiscoveryConfiguration discoveryConfiguration = (DiscoveryConfiguration) obj;
                if (this.timeout == discoveryConfiguration.timeout && Intrinsics.areEqual(this.deviceType, discoveryConfiguration.deviceType) && this.simulated == discoveryConfiguration.simulated && Intrinsics.areEqual(this.location, discoveryConfiguration.location)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Uses the same 31-multiplier chain in equals' field order, where a null deviceType or
     * location and false each contribute 0. For example, timeout 1, both references null and
     * simulated true give ((1*31+0)*31+1)*31+0 = 29822.
     */
    public int hashCode() {
        int hash = this.timeout * 31;
        ReaderModel readerModel = this.deviceType;
        int locationHash = 0;
        hash = (hash + (readerModel != null ? readerModel.hashCode() : 0)) * 31;
        int simulatedHash = this.simulated ? 1 : 0;
        hash = (hash + simulatedHash) * 31;
        String location = this.location;
        if (location != null) {
            locationHash = location.hashCode();
        }
        return hash + locationHash;
    }

    /**
     * Prints the simulated field under the label isSimulated.
     */
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("DiscoveryConfiguration(timeout=");
        stringBuilder.append(this.timeout);
        stringBuilder.append(", deviceType=");
        stringBuilder.append(this.deviceType);
        stringBuilder.append(", isSimulated=");
        stringBuilder.append(this.simulated);
        stringBuilder.append(", location=");
        stringBuilder.append(this.location);
        stringBuilder.append(")");
        return stringBuilder.toString();
    }
}
