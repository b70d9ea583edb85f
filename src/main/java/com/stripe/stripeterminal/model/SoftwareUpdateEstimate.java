package com.stripe.stripeterminal.model;

import java.util.Map;

import k.u.z;

import com.stripe.stripeterminal.devicemodel.TerminalSettings;

/**
 * Describes a pending reader update: which parts differ from the target and how long applying them
 * is expected to take.
 */
public final class SoftwareUpdateEstimate {
    public static final UpdateEstimateFactory Companion = new UpdateEstimateFactory(null);
    // Maps a key profile name to the version code the reader reports for it.
    private static final Map<String, String> versionCodes = z.f(k.p_2.a("Stripe", "30000"), k.p_2.a("Alpha Key", "88880"), k.p_2.a("Stripe_Alpha_Key", "31000"), k.p_2.a("Alpha Key - 27", "88880"), k.p_2.a("", "88888"), k.p_2.a(null, "88888"));
    private final boolean secondaryChanged;
    private final TimeEstimate timeEstimate;
    private final String version;
    private final boolean versionChanged;
    private final boolean primaryChanged;

    public enum TimeEstimate {
        LESS_THAN_ONE_MINUTE("less than 1 minute"),
        ONE_TO_TWO_MINUTES("1-2 minutes"),
        TWO_TO_FIVE_MINUTES("2-5 minutes"),
        FIVE_TO_FIFTEEN_MINUTES("5-15 minutes");
        
        private final String label;

        TimeEstimate(String label) {
            this.label = label;
        }

        public final String getLabel() {
            return this.label;
        }
    }

    public SoftwareUpdateEstimate(boolean secondaryChanged, boolean primaryChanged, boolean versionChanged, TimeEstimate timeEstimate, String version) {
        k.z.d.j_2.c(timeEstimate, "timeEstimate");
        k.z.d.j_2.c(version, "version");
        this.secondaryChanged = secondaryChanged;
        this.primaryChanged = primaryChanged;
        this.versionChanged = versionChanged;
        this.timeEstimate = timeEstimate;
        this.version = version;
    }

    public static final Map getVersionCodes() {
        return versionCodes;
    }

    public final TimeEstimate getTimeEstimate() {
        return this.timeEstimate;
    }

    public final String getVersion() {
        return this.version;
    }

    public final boolean isSecondaryChanged() {
        return this.secondaryChanged;
    }

    public final boolean isPrimaryChanged() {
        return this.primaryChanged;
    }

    public final boolean isVersionChanged() {
        return this.versionChanged;
    }

    public static final class UpdateEstimateFactory {
        private UpdateEstimateFactory() {
        }

        public UpdateEstimateFactory(k.z.d.g_2 marker) {
            this();
        }

        // Returns null when the reader already matches the target version.
        public final SoftwareUpdateEstimate create(ReaderInfo reader, TerminalSettings targetVersion) {
            k.z.d.j_2.c(reader, "reader");
            k.z.d.j_2.c(targetVersion, "targetVersion");
            boolean primaryChanged;
            // A null target firmware version never counts as a change.
            if (targetVersion.getFirmwareVersion() != null && !k.z.d.j_2.a(targetVersion.getFirmwareVersion(), reader.getFirmwareVersion())) {
                primaryChanged = true;
            } else {
                primaryChanged = false;
            }
            boolean secondaryChanged;
            // A null target setting version never counts as a change.
            if (targetVersion.getTerminalSettingVersion() != null && !k.z.d.j_2.a(targetVersion.getTerminalSettingVersion(), reader.getTerminalSettingVersion())) {
                secondaryChanged = true;
            } else {
                secondaryChanged = false;
            }
            // A key profile name absent from the map yields a null code, so the version string
            // ends in "-null".
            String versionCode = (String) SoftwareUpdateEstimate.getVersionCodes().get(targetVersion.getKeyProfileName());
            // The map's code is compared against the reader's key profile name, not against the
            // reader's own code.
            boolean versionChanged = !k.z.d.j_2.a(versionCode, reader.getKeyProfileName());
            // Built from the target values even when they are null, for example "1.2-7-30000" or
            // "null-null-88888".
            String version = targetVersion.getFirmwareVersion() + "-" + targetVersion.getTerminalSettingVersion() + "-" + versionCode;
            TimeEstimate timeEstimate;
            // Checks run from the largest change to the smallest, so a primary change always gets
            // the longest estimate whatever else changed.
            if (primaryChanged) {
                timeEstimate = TimeEstimate.FIVE_TO_FIFTEEN_MINUTES;
            } else if (secondaryChanged) {
                timeEstimate = versionChanged ? TimeEstimate.TWO_TO_FIVE_MINUTES : TimeEstimate.ONE_TO_TWO_MINUTES;
            } else {
                // No change of any kind means no update is needed, and the caller gets null.
                if (!versionChanged) {
                    return null;
                }
                timeEstimate = TimeEstimate.LESS_THAN_ONE_MINUTE;
            }
            return new SoftwareUpdateEstimate(secondaryChanged, primaryChanged, versionChanged, timeEstimate, version);
        }
    }
}
