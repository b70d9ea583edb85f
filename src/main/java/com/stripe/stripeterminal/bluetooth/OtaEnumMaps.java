/*
 * Gives each OTA update result constant a small switch label when the class first initializes, so
 * code can switch on OTA_RESULT[result.ordinal()] instead of on the enum itself.
 */
package com.stripe.stripeterminal.bluetooth;

// Ordinal lookup table used by switch statements over the OTA update result enum.
public final class OtaEnumMaps {
    /**
     * The array is sized from values() so every ordinal is a valid index. Any constant given no
     * entry below keeps the int default 0, which matches no case label.
     */
    public static final int[] OTA_RESULT = new int[vendor.cardreader.device.sdk.ota.BbDeviceOtaController.OtaResult.values().length];

    static {
        // Labels start at 1 because 0 marks an unmapped constant; SUCCESS, for example, selects
        // case 1.
        OTA_RESULT[vendor.cardreader.device.sdk.ota.BbDeviceOtaController.OtaResult.SUCCESS.ordinal()] = 1;
        OTA_RESULT[vendor.cardreader.device.sdk.ota.BbDeviceOtaController.OtaResult.NO_UPDATE_REQUIRED.ordinal()] = 2;
        OTA_RESULT[vendor.cardreader.device.sdk.ota.BbDeviceOtaController.OtaResult.BATTERY_LOW_ERROR.ordinal()] = 3;
        OTA_RESULT[vendor.cardreader.device.sdk.ota.BbDeviceOtaController.OtaResult.DEVICE_COMM_ERROR.ordinal()] = 4;
        OTA_RESULT[vendor.cardreader.device.sdk.ota.BbDeviceOtaController.OtaResult.SERVER_COMM_ERROR.ordinal()] = 5;
        OTA_RESULT[vendor.cardreader.device.sdk.ota.BbDeviceOtaController.OtaResult.STOPPED.ordinal()] = 6;
        OTA_RESULT[vendor.cardreader.device.sdk.ota.BbDeviceOtaController.OtaResult.FAILED.ordinal()] = 7;
        OTA_RESULT[vendor.cardreader.device.sdk.ota.BbDeviceOtaController.OtaResult.SETUP_ERROR.ordinal()] = 8;
        OTA_RESULT[vendor.cardreader.device.sdk.ota.BbDeviceOtaController.OtaResult.INCOMPATIBLE_FIRMWARE_HEX.ordinal()] = 9;
        OTA_RESULT[vendor.cardreader.device.sdk.ota.BbDeviceOtaController.OtaResult.INCOMPATIBLE_CONFIG_HEX.ordinal()] = 10;
    }
}
