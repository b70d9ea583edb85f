/*
 * Describes a card reader, real or simulated. Most identity fields are read once from ReaderInfo
 * when the object is built, and fall back to null or "unknown" when there is no ReaderInfo. The
 * display name comes from the Bluetooth device, or from the COTS object by reflection when the
 * model is COTS_DEVICE. The activation id and secret start as null and are filled in later by
 * applyActivateResponse.
 */
package com.stripe.stripeterminal.model

import android.bluetooth.BluetoothDevice
import com.stripe.stripeterminal.request.ActivateReaderResponse

open class Reader(
    val bluetoothDevice: BluetoothDevice?,
    val cotsReader: Any?,
    val deviceType: ReaderModel,
    val readerInfo: ReaderInfo?,
    isSimulated: Boolean = false
) {
    companion object {
        private const val COTS_READER_CLASS_NAME = "com.stripe.cots.CotsReader"
    }

    private val batteryLevel: Float? = readerInfo?.batteryLevel()

    /**
     * This runs during construction. readCotsName relies on cotsReader, which is already set
     * because it is a constructor property.
     */
    open val deviceName: String? = when (deviceType){
        ReaderModel.COTS_DEVICE -> readCotsName()
        else -> bluetoothDevice?.name
    }

    val isSimulated: Boolean = isSimulated
    /**
     * With firmware "1.0", model "M2" and serial "S1", the result is "1.0-M2-S1". Without
     * ReaderInfo it is "unknown".
     */
    val deviceId: String = readerInfo?.let { "${it.firmwareVersion()}-${it.modelNumber()}-${it.serialNumber()}" } ?: "unknown"
    val modelNumber: String? = readerInfo?.modelNumber()
    val firmwareVersion: String? = readerInfo?.firmwareVersion()
    val hardwareVersion: String = readerInfo?.hardwareVersion() ?: "unknown"
    val serialNumber: String? = readerInfo?.serialNumber()
    /**
     * The host versions reuse the reader's hardware and firmware values. Unlike hardwareVersion,
     * they are null rather than "unknown" when there is no ReaderInfo.
     */
    val hostHwVersion: String? = readerInfo?.hardwareVersion()
    val hostOsVersion: String? = readerInfo?.firmwareVersion()
    /**
     * Holds the same value as serialNumber.
     */
    val deviceUuid: String? = serialNumber
    val keyId: String? = readerInfo?.keyProfileName

    /**
     * The reader's software as "firmware-config-key", the form its app id names.
     */
    val appVersion: String = readerInfo?.let { "${it.firmwareVersion()}-${it.terminalSettingVersion}-${it.keyProfileName}" } ?: "unknown"

    // Reads the name of the COTS reader object by reflection; null when the COTS class is absent.
    private fun readCotsName(): String? {
        return try {
           val cotsReader = Class.forName(COTS_READER_CLASS_NAME)
            val methodGetName = cotsReader.getMethod("getName")
            return methodGetName.invoke(this.cotsReader) as String
        } catch (e: ClassNotFoundException) {
            null
        }
    }

    var activationId: String? = null
        private set
    private var activationSecret: String? = null

    /**
     * Each call overwrites both values together, so the id and the secret always come from the
     * same response.
     */
    fun applyActivateResponse(activateResponse: ActivateReaderResponse) {
        this.activationId = activateResponse.activationId
        this.activationSecret = activateResponse.activationSecret
    }

}
