/*
 * Builds a JSON-serializable device record in two shapes: fromAppInfo makes a POS record with an
 * app model and a pos_info hardware model carrying the description, while fromReader makes a
 * READER record with no app model and a hardware model holding one fixed hardware string, either
 * flat or wrapped as simulated. Gson takes JSON keys from the SerializedName annotations, so
 * renaming the Java fields leaves the output keys unchanged. Instances are immutable and can be
 * created only through the Companion singleton, because the constructor is private.
 */
package com.stripe.stripeterminal.devicemodel;

import com.google.gson.annotations.SerializedName;
import com.stripe.stripeterminal.model.Reader;
import java.util.Objects;

/**
 * Serializable description of a device, either the POS host or the reader.
 */
public final class DeviceInfo {
    /**
     * Single shared factory instance; the nested Companion's private constructor keeps any other
     * instance from being created outside this class.
     */
    public static final Companion Companion = new Companion();

    /**
     * Has no per-constant SerializedName, so Gson writes device_class as the constant name, POS or
     * READER.
     */
    private enum DeviceClass {
        POS,
        READER;
    }

    /**
     * Set only for POS records; fromReader passes null, so readers carry no app_model.
     */
    private static final class AppModel {
        @SerializedName(value = "app_id")
        private final String appId;
        @SerializedName(value = "app_version")
        private final String appVersion;

        public AppModel(final String appId, final String appVersion) {
            this.appId = appId;
            this.appVersion = appVersion;
        }

        /**
         * Treats two null fields as equal, which stays consistent with hashCode mapping a null
         * field to 0.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof AppModel)) return false;

            AppModel appModel = (AppModel) o;

            if (!Objects.equals(appId, appModel.appId)) return false;
            return Objects.equals(appVersion, appModel.appVersion);
        }

        @Override
        public int hashCode() {
            // Folds the two field hashes with the multiplier 31; with both fields null the result
            // is 31*0+0 = 0.
            int result = appId != null ? appId.hashCode() : 0;
            result = 31 * result + (appVersion != null ? appVersion.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            return "AppModel(" +
                    "appId=" + appId +
                    ", appVersion=" + appVersion +
                    ")";
        }
    }

    /**
     * Its field has no SerializedName, so Gson writes it under the key description inside
     * pos_info.
     */
    private static final class PosInfo {
        private final String description;

        public PosInfo(final String description) {
            this.description = description;
        }

        @Override
        public boolean equals(Object o) {
            // Reference check first, then a null-safe comparison of the single field.
            if (this == o) return true;
            if (!(o instanceof PosInfo)) return false;
            PosInfo posInfo = (PosInfo) o;
            return Objects.equals(description, posInfo.description);
        }

        @Override
        public int hashCode() {
            return description != null ? description.hashCode() : 0;
        }

        @Override
        public String toString() {
            return "PosInfo(" +
                    "description=" + description +
                    ")";
        }
    }

    /**
     * Wraps the hardware string in its own object so a simulated reader serializes as
     * simulated_hardware holding a nested bbpos_hardware key, not as a flat string.
     */
    private static final class SimulatedHardware {
        @SerializedName(value = "bbpos_hardware")
        private final String bbposHardware;

        public SimulatedHardware(final String bbposHardware) {
            this.bbposHardware = bbposHardware;
        }
    }

    /**
     * Each Companion factory sets exactly one of the three fields and leaves the other two null,
     * which Gson's default settings omit from the JSON.
     */
    private static final class HardwareModel {
        public static final Companion Companion = new Companion();

        @SerializedName(value = "pos_info")
        private final PosInfo posInfo;

        @SerializedName(value = "bbpos_hardware")
        private final String bbposHardware;

        @SerializedName(value = "simulated_hardware")
        private final SimulatedHardware simulatedHardware;

        public HardwareModel(
                final PosInfo posInfo,
                final String bbposHardware,
                final String simulatedHardware) {
            this.posInfo = posInfo;
            this.bbposHardware = bbposHardware;
            // Null stays null so no empty simulated_hardware object is produced; any other string
            // is wrapped in a new SimulatedHardware.
            this.simulatedHardware = simulatedHardware == null ? null : new SimulatedHardware(simulatedHardware);
        }

        public static final class Companion {
            private Companion() {}

            public final HardwareModel fromPosDescription(final String posDescription) {
                return new HardwareModel(
                        new PosInfo(posDescription),
                        null,
                        null);

            }

            /**
             * Uses the same fixed hardware string as fromSimulatedHardware; only the JSON path to
             * it differs.
             */
            public final HardwareModel fromBbposHardware() {
                return new HardwareModel(
                        null,
                        "CHIPPER2X",
                        null);
            }

            public final HardwareModel fromSimulatedHardware() {
                return new HardwareModel(
                        null,
                        null,
                        "CHIPPER2X");
            }
        }
    }

    @SerializedName(value = "device_class")
    private final DeviceClass deviceClass;

    @SerializedName(value = "app_model")
    private final AppModel appModel;

    @SerializedName(value = "host_hw_version")
    private final String hostHwVersion;

    @SerializedName(value = "host_os_version")
    private final String hostOsVersion;

    @SerializedName(value = "device_uuid")
    private final String deviceUuid;

    @SerializedName(value = "hardware_model")
    private final HardwareModel hardwareModel;

    /**
     * Reachable only from Companion, which fixes a consistent combination of deviceClass, appModel
     * and hardwareModel.
     */
    private DeviceInfo(
            final DeviceClass deviceClass,
            final AppModel appModel,
            final String hostHwVersion,
            final String hostOsVersion,
            final String deviceUuid,
            final HardwareModel hardwareModel
    ){
        this.deviceClass = deviceClass;
        this.appModel = appModel;
        this.hostHwVersion = hostHwVersion;
        this.hostOsVersion = hostOsVersion;
        this.deviceUuid = deviceUuid;
        this.hardwareModel = hardwareModel;
    }

    /**
     * Factories for DeviceInfo instances
     */
    public static final class Companion {
        private Companion() {}

        /**
         * Static factory to construct an instance from an AppInfo
         */
        public final DeviceInfo fromAppInfo(final AppInfo appInfo) {
            // AppInfo's constructor turns null inputs into empty strings, so these fields are
            // non-null here; a null appInfo throws NullPointerException on the first getter call.
            return new DeviceInfo(
                    DeviceClass.POS,
                    new AppModel(appInfo.getAppId(), appInfo.getAppVersion()),
                    appInfo.getHostHwVersion(),
                    appInfo.getHostOsVersion(),
                    appInfo.getDeviceUuid(),
                    HardwareModel.Companion.fromPosDescription(appInfo.getPosDescription())
            );
        }

        public final DeviceInfo fromReader(final Reader reader) {
            // A null reader yields null instead of throwing, so callers must handle a missing
            // result.
            if (reader == null) {
                return null;
            }
            // Simulated readers get the nested simulated_hardware form; other readers get the flat
            // bbpos_hardware field.
            HardwareModel hardwareModel = reader.isSimulated()
                    ? HardwareModel.Companion.fromSimulatedHardware()
                    : HardwareModel.Companion.fromBbposHardware();
            return new DeviceInfo(
                    DeviceClass.READER,
                    null,
                    reader.getHostHwVersion(),
                    reader.getHostOsVersion(),
                    reader.getDeviceUuid(),
                    hardwareModel
            );
        }
    }
}
