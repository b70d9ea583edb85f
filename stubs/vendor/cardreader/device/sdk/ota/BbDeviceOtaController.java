package vendor.cardreader.device.sdk.ota;

import android.content.Context;

import audio.bluetooth.CardReaderListener;

import com.stripe.bbpos.bbdevice001.Device;

import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the reader vendor's update SDK, which talks to the vendor's update server. It keeps the
 * server URL it is given but calls no server: the versions it offers are {@link #TARGET}, which it
 * compares with the simulated reader's ({@link Device#READER}); it reports check results, progress and
 * completion through its {@link Listener}, and an installed step sets the reader's version to the target.
 */
public class BbDeviceOtaController {
    /** The versions the update server offers (firmwareVersion, terminalSettingVersion, keyProfileName). */
    public static final Hashtable<String, String> TARGET = new Hashtable<>();

    static {
        TARGET.put("firmwareVersion", "1.00.03.42-SZZZ_Generic_v37-300001");
        TARGET.put("terminalSettingVersion", "SWIPE_v2");
        TARGET.put("keyProfileName", "Stripe");
    }

    private static final ExecutorService worker = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "reader-update");
        thread.setDaemon(true);
        return thread;
    });

    private final Listener listener;
    private String serverUrl;
    private CardReaderListener controller;

    private BbDeviceOtaController(Listener listener) {
        this.listener = listener;
    }

    public static BbDeviceOtaController getInstance(Context context, Listener listener) {
        return new BbDeviceOtaController(listener);
    }

    public void setOtaServerUrl(String url) {
        this.serverUrl = url;
    }

    public void setBBDeviceController(CardReaderListener controller) throws OtaBindException {
        if (controller == null) {
            throw new OtaBindException("No reader controller");
        }
        this.controller = controller;
    }

    private void checkRequest(Hashtable<String, ?> config) throws OtaConfigException, OtaParameterException,
            OtaNoReaderException, OtaNetworkException {
        if (config == null || config.isEmpty()) {
            throw new OtaParameterException("No update parameters");
        }
        for (String key : new String[] {"vendorID", "vendorSecret", "appID", "appSecret"}) {
            Object value = config.get(key);
            if (value == null || value.toString().isEmpty()) {
                throw new OtaConfigException("Missing " + key);
            }
        }
        if (controller == null || !Device.READER.isConnected()) {
            throw new OtaNoReaderException("No reader connected");
        }
        if (serverUrl == null || serverUrl.isEmpty()) {
            throw new OtaNetworkException("No update server");
        }
    }

    /** Compares the reader's versions with the target and reports the target, or that none is needed. */
    public void requestUpdateCheck(Hashtable<String, String> config) throws OtaConfigException, OtaParameterException,
            OtaNoReaderException, OtaNetworkException {
        checkRequest(config);
        worker.execute(() -> {
            Device.Reader reader = Device.READER;
            if (reader.batteryPercentage < 20) {
                listener.onReturnTargetVersionResult(OtaResult.BATTERY_LOW_ERROR, new Hashtable<>());
            } else if (TARGET.get("firmwareVersion").equals(reader.firmwareVersion)
                    && TARGET.get("terminalSettingVersion").equals(reader.terminalSettingVersion)
                    && TARGET.get("keyProfileName").equals(reader.keyProfileName)) {
                listener.onReturnTargetVersionResult(OtaResult.NO_UPDATE_REQUIRED, new Hashtable<>());
            } else {
                listener.onReturnTargetVersionResult(OtaResult.SUCCESS, new Hashtable<>(TARGET));
            }
        });
    }

    public void updateFirmware(Hashtable<String, Object> config) throws OtaConfigException, OtaParameterException,
            OtaNoReaderException, OtaNetworkException {
        install(config, "firmwareVersion");
    }

    public void updateSecondary(Hashtable<String, Object> config) throws OtaConfigException, OtaParameterException,
            OtaNoReaderException, OtaNetworkException {
        install(config, "terminalSettingVersion");
    }

    public void updatePrimary(Hashtable<String, Object> config) throws OtaConfigException, OtaParameterException,
            OtaNoReaderException, OtaNetworkException {
        install(config, "keyProfileName");
    }

    /** Sends the target of one part to the reader in four blocks, reporting progress, then completion. */
    private void install(Hashtable<String, Object> config, String part) throws OtaConfigException,
            OtaParameterException, OtaNoReaderException, OtaNetworkException {
        checkRequest(config);
        worker.execute(() -> {
            for (int block = 0; block <= 4; block++) {
                if (!Device.READER.isConnected()) {
                    report(part, OtaResult.DEVICE_COMM_ERROR);
                    return;
                }
                listener.onReturnOTAProgress(block * 25.0);
            }
            String target = TARGET.get(part);
            if (part.equals("firmwareVersion")) {
                Device.READER.firmwareVersion = target;
            } else if (part.equals("terminalSettingVersion")) {
                Device.READER.terminalSettingVersion = target;
            } else {
                Device.READER.keyProfileName = target;
            }
            report(part, OtaResult.SUCCESS);
        });
    }

    private void report(String part, OtaResult result) {
        if (part.equals("firmwareVersion")) {
            listener.onReturnRemoteFirmwareUpdateResult(result, part);
        } else if (part.equals("terminalSettingVersion")) {
            listener.onReturnRemoteConfigUpdateResult(result, part);
        } else {
            listener.onReturnRemoteKeyInjectionResult(result, part);
        }
    }

    public enum OtaResult {
        SUCCESS, NO_UPDATE_REQUIRED, BATTERY_LOW_ERROR, DEVICE_COMM_ERROR, SERVER_COMM_ERROR, STOPPED, FAILED,
        SETUP_ERROR, INCOMPATIBLE_FIRMWARE_HEX, INCOMPATIBLE_CONFIG_HEX
    }

    /** What the update controller reports. */
    public interface Listener {
        /** Progress of the running update, in percent. */
        void onReturnOTAProgress(Double progress);

        /** Target version list result. */
        void onReturnTargetVersionListResult(OtaResult result, List<Hashtable<String, String>> list, String message);

        /** Local config update result. */
        void onReturnLocalConfigUpdateResult(OtaResult result, String message);

        /** Set target version result. */
        void onReturnSetTargetVersionResult(OtaResult result, String message);

        /** Remote firmware update result. */
        void onReturnRemoteFirmwareUpdateResult(OtaResult result, String message);

        /** Remote config update result. */
        void onReturnRemoteConfigUpdateResult(OtaResult result, String message);

        /** Target version result (the versions the server offers). */
        void onReturnTargetVersionResult(OtaResult result, Hashtable<String, String> target);

        /** Remote key injection result. */
        void onReturnRemoteKeyInjectionResult(OtaResult result, String message);

        /** Local firmware update result. */
        void onReturnLocalFirmwareUpdateResult(OtaResult result, String message);
    }
}
