/*
 * Describes an update that a reader needs to reach a target configuration, with a rough duration.
 * UpdateEstimateFactory.create, reached through the static Companion, compares a ReaderInfo with
 * the target TerminalSettings on three parts (firmware version, terminal settings version and the
 * key profile version code). From what changed it picks a TimeEstimate, and it builds a version
 * string from the target values. The static versionCodes table is shared by every call and turns
 * the target's key profile name into a code.
 */
package com.stripe.stripeterminal.model;

import java.util.Map;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.stripe.stripeterminal.devicemodel.TerminalSettings;

public final class SoftwareUpdateEstimate {
    /**
     * Single shared factory instance; the null marker argument only selects the public
     * constructor.
     */
    public static final UpdateEstimateFactory Companion = new UpdateEstimateFactory(null);
    // Maps a key profile name to the version code the reader reports for it.
    private static final Map<String, String> versionCodes = MapsKt.mapOf(TuplesKt.to("Stripe", "30000"), TuplesKt.to("Alpha Key", "88880"), TuplesKt.to("Stripe_Alpha_Key", "31000"), TuplesKt.to("Alpha Key - 27", "88880"), TuplesKt.to("", "88888"), TuplesKt.to(null, "88888"));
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
        // Both checks throw on null, so every instance has a time estimate and a version string.
        Intrinsics.checkParameterIsNotNull(timeEstimate, "timeEstimate");
        Intrinsics.checkParameterIsNotNull(version, "version");
        this.secondaryChanged = secondaryChanged;
        this.primaryChanged = primaryChanged;
        this.versionChanged = versionChanged;
        this.timeEstimate = timeEstimate;
        this.version = version;
    }

    /**
     * Returns the shared versionCodes table itself; a target key profile name that is not listed
     * there looks up to null.
     */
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

        public UpdateEstimateFactory(DefaultConstructorMarker marker) {
            this();
        }

        // Returns null when the reader already matches the target version.
        public final SoftwareUpdateEstimate create(ReaderInfo reader, TerminalSettings targetVersion) {
            Intrinsics.checkParameterIsNotNull(reader, "reader");
            Intrinsics.checkParameterIsNotNull(targetVersion, "targetVersion");
            boolean primaryChanged;
            // A null target firmware version never counts as a change, so it can never lead to the
            // five-to-fifteen-minute estimate.
            if (targetVersion.getFirmwareVersion() != null && !Intrinsics.areEqual(targetVersion.getFirmwareVersion(), reader.firmwareVersion())) {
                primaryChanged = true;
            } else {
                primaryChanged = false;
            }
            boolean secondaryChanged;
            // The same rule applies to the terminal settings version: only a non-null target that
            // differs from the reader's value counts as a change.
            if (targetVersion.getTerminalSettingVersion() != null && !Intrinsics.areEqual(targetVersion.getTerminalSettingVersion(), reader.getTerminalSettingVersion())) {
                secondaryChanged = true;
            } else {
                secondaryChanged = false;
            }
            String versionCode = (String) SoftwareUpdateEstimate.getVersionCodes().get(targetVersion.getKeyProfileName());
            // True whenever the looked-up code differs from what reader.getKeyProfileName()
            // returns, including when the lookup gave null and the reader reports a value.
            boolean versionChanged = !Intrinsics.areEqual(versionCode, reader.getKeyProfileName());
            // String concatenation turns null parts into the text null; for example, firmware 2.1,
            // settings version 5 and a null code give 2.1-5-null.
            String version = targetVersion.getFirmwareVersion() + "-" + targetVersion.getTerminalSettingVersion() + "-" + versionCode;
            TimeEstimate timeEstimate;
            // The costliest change decides the estimate. A firmware change gives 5-15 minutes;
            // otherwise a settings change gives 2-5 minutes together with a code change or 1-2
            // minutes without one; a code change alone gives less than a minute. For example, the
            // same firmware, new settings and the same code yield ONE_TO_TWO_MINUTES.
            if (primaryChanged) {
                timeEstimate = TimeEstimate.FIVE_TO_FIFTEEN_MINUTES;
            } else if (secondaryChanged) {
                timeEstimate = versionChanged ? TimeEstimate.TWO_TO_FIVE_MINUTES : TimeEstimate.ONE_TO_TWO_MINUTES;
            } else {
                if (!versionChanged) {
                    return null;
                }
                timeEstimate = TimeEstimate.LESS_THAN_ONE_MINUTE;
            }
            return new SoftwareUpdateEstimate(secondaryChanged, primaryChanged, versionChanged, timeEstimate, version);
        }
    }
}
