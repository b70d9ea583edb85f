/*
 * Receives over-the-air update callbacks from the vendor SDK, logs each one at verbose level, and
 * forwards some of them to the shared BbposBluetoothAdapter. The target-version result is the only
 * callback that branches. SUCCESS turns the returned hashtable into TerminalSettings and
 * NO_UPDATE_REQUIRED yields null; both go to handleUpdateCheck. Every other code reports a
 * TerminalException and returns early. Remote firmware, config and key-injection results each tell
 * the adapter that an update step is complete, and progress is passed on rescaled. The adapter
 * must be assigned before any callback that touches it arrives.
 */
package com.stripe.stripeterminal.bluetooth

import com.stripe.stripeterminal.adapter.BbposBluetoothAdapter
import com.stripe.stripeterminal.devicemodel.TerminalSettings
import com.stripe.stripeterminal.logging.Logger
import com.stripe.stripeterminal.model.TerminalException
import vendor.cardreader.device.sdk.ota.BbDeviceOtaController
import vendor.cardreader.device.sdk.ota.BbDeviceOtaController.OtaResult
import java.util.Hashtable

/**
 * Bluetooth SDK listener for over the air software updates of the device.
 */
internal class OtaListener : BbDeviceOtaController.Listener {

    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException. Only the
     * callbacks that only log can run safely without it.
     */
    lateinit var adapter: BbposBluetoothAdapter

    override fun onReturnLocalFirmwareUpdateResult(otaResult: OtaResult, message: String) {
        logger.logVerbose("onReturnLocalFirmwareUpdateResult($otaResult, $message)")
    }

    override fun onReturnLocalConfigUpdateResult(otaResult: OtaResult, message: String) {
        logger.logVerbose("onReturnLocalConfigUpdateResult($otaResult, $message)")
    }

    override fun onReturnTargetVersionResult(otaResult: OtaResult, hashtable: Hashtable<String, String>) {
        logger.logVerbose("onReturnTargetVersionResult($otaResult, [Hashtable<String, String> length ${hashtable.size}])")
        // Every error branch below returns, so only SUCCESS and NO_UPDATE_REQUIRED reach
        // handleUpdateCheck, with settings that are either parsed or null.
        val settings = when (otaResult) {
            OtaResult.SUCCESS -> TerminalSettings.companion.fromMap(hashtable)
            OtaResult.NO_UPDATE_REQUIRED -> null
            OtaResult.BATTERY_LOW_ERROR -> {
                adapter.reportError(
                    TerminalException(
                        TerminalException.ErrorCode.READER_SOFTWARE_UPDATE_FAILED_BATTERY_LOW,
                        "Update failed due to low battery on the reader"
                    )
                )
                return
            }
            OtaResult.DEVICE_COMM_ERROR -> {
                adapter.reportError(
                    TerminalException(
                        TerminalException.ErrorCode.READER_SOFTWARE_UPDATE_FAILED_READER_ERROR,
                        "Update failed due to lack of reader connection"
                    )
                )
                return
            }
            OtaResult.SERVER_COMM_ERROR -> {
                adapter.reportError(
                    TerminalException(
                        TerminalException.ErrorCode.READER_SOFTWARE_UPDATE_FAILED_SERVER_ERROR,
                        "Update failed due to lack of internet connection"
                    )
                )
                return
            }
            OtaResult.STOPPED -> {
                adapter.reportError(
                    TerminalException(
                        TerminalException.ErrorCode.READER_SOFTWARE_UPDATE_FAILED_INTERRUPTED,
                        "Update failed due to unexpected interruption"
                    )
                )
                return
            }
            OtaResult.FAILED -> {
                // An empty hashtable skips the warning entirely, so the log is never called with
                // no detail arguments.
                if (hashtable.isNotEmpty()) {
                    // The table is flattened into alternating key and value entries, so {"a"->"1"}
                    // becomes ["a","1"]. Values are nullable because Hashtable lookup returns
                    // String?. Pair order follows the table's key enumeration, which is not
                    // sorted.
                    val data = mutableListOf<String?>()
                    for (key in hashtable.keys) {
                        data.add(key)
                        data.add(hashtable[key])
                    }
                    // The spread operator passes the flattened pairs as individual varargs.
                    logger.logWarning("Update failed", *data.toTypedArray())
                }
                adapter.reportError(
                    TerminalException(
                        TerminalException.ErrorCode.READER_SOFTWARE_UPDATE_FAILED,
                        "Update failed for unknown reason"
                    )
                )
                return
            }
            // These three codes share the same generic error code and message as the else branch.
            OtaResult.SETUP_ERROR,
            OtaResult.INCOMPATIBLE_FIRMWARE_HEX,
            OtaResult.INCOMPATIBLE_CONFIG_HEX -> {
                adapter.reportError(
                    TerminalException(
                        TerminalException.ErrorCode.READER_SOFTWARE_UPDATE_FAILED,
                        "Update failed for unknown reason"
                    )
                )
                return
            }
            else -> {
                adapter.reportError(
                    TerminalException(
                        TerminalException.ErrorCode.READER_SOFTWARE_UPDATE_FAILED,
                        "Update failed for unknown reason"
                    )
                )
                return
            }
        }
        // Reached only for SUCCESS, with parsed settings, or NO_UPDATE_REQUIRED, with null.
        adapter.handleUpdateCheck(settings)
    }

    override fun onReturnSetTargetVersionResult(otaResult: OtaResult, message: String) {
        logger.logVerbose("onReturnSetTargetVersionResult($otaResult, $message)")
    }

    override fun onReturnRemoteFirmwareUpdateResult(otaResult: OtaResult, message: String) {
        logger.logVerbose("onReturnRemoteFirmwareUpdateResult($otaResult, $message)")
        // The step is marked complete whatever otaResult holds, including failures; the result is
        // only logged.
        adapter.onUpdateStepComplete()
    }

    override fun onReturnTargetVersionListResult(otaResult: OtaResult, list: List<Hashtable<String, String>>, message: String) {
        logger.logVerbose("onReturnTargetVersionListResult($otaResult, [List<Hashtable<String, String>> length ${list.size}], $message)")
    }

    override fun onReturnRemoteConfigUpdateResult(otaResult: OtaResult, message: String) {
        logger.logVerbose("onReturnRemoteConfigUpdateResult($otaResult, $message)")
        adapter.onUpdateStepComplete()
    }

    override fun onReturnRemoteKeyInjectionResult(otaResult: OtaResult, message: String) {
        logger.logVerbose("onReturnRemoteKeyInjectionResult($otaResult, $message)")
        adapter.onUpdateStepComplete()
    }

    override fun onReturnOTAProgress(progress: Double) {
        logger.logVerbose("onReturnOTAProgress($progress)")
        // The value is divided by 100 before forwarding, so 45.0 becomes 0.45f.
        adapter.onUpdateProgress(progress.toFloat() / 100)
    }
    companion object {
        private val logger = Logger.forClass(OtaListener::class.java)
    }
}
