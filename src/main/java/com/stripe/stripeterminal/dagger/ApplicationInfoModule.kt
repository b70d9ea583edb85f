/*
 * Builds the AppInfo record that describes the SDK, the OS, the device and the host app, and
 * supplies a wall-clock Clock. The device identifier is read from private shared preferences and
 * is created and stored there only when it is absent, so the same install keeps reusing one UUID.
 * provideApplicationInformation is synchronized, so concurrent callers on one instance cannot each
 * find no stored id and write different UUIDs.
 */
package com.stripe.stripeterminal.dagger

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import com.stripe.stripeterminal.devicemodel.AppInfo
import com.stripe.stripeterminal.devicemodel.Clock
import com.stripe.stripeterminal.logging.Logger
import com.jaredrummler.android.device.DeviceName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import java.util.UUID

internal class ApplicationInfoModule(context: Context) {
    /**
     * The application context is kept rather than the caller's context, so this module does not
     * hold a reference to a shorter-lived component.
     */
    val context: Context = context.applicationContext

    @Synchronized
    fun provideApplicationInformation(): AppInfo {
        // runBlocking blocks the calling thread until the preference read, and any write, finishes
        // in an IO-dispatcher context.
        val deviceUuid = runBlocking(CoroutineScope(Dispatchers.IO).coroutineContext) {
            getUniqueId()
        }

        val appPackageName = context.packageName

        val pm = context.packageManager
        // If the package cannot be found, the error is logged and the version name falls back to
        // an empty string.
        val appVersionName = try {
            val packageInfo = pm.getPackageInfo(appPackageName, 0)

            packageInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            logger.logError(e)

            ""
        }

        // getDefaultAdapter returns null when the device has no Bluetooth support, and "emulator"
        // is used then.
        val bluetoothName = BluetoothAdapter.getDefaultAdapter().let { if (it != null) it.name else "emulator" }

        // The arguments are positional, so their order must match the AppInfo constructor.
        return AppInfo(
            "ANDROID_SDK",
            "1.0.17",
            Build.VERSION.RELEASE,
            Build.MODEL,
            DeviceName.getDeviceName(),
            deviceUuid,
            appPackageName,
            appVersionName,
            bluetoothName
        )
    }

    fun getClock(): Clock {
        // Each call returns a new instance that reads System.currentTimeMillis.
        return SystemClock()
    }

    private fun getUniqueId(): String {
        val sharedPrefs =
            context.getSharedPreferences("stripe_terminal_shared_prefs", Context.MODE_PRIVATE)
        // getString returns null when the key has never been written, which triggers generation.
        var uniqueId = sharedPrefs.getString("pref_unique_id", null)
        if (uniqueId == null) {
            uniqueId = storeNewUniqueId(sharedPrefs)
        }

        return uniqueId
    }

    private fun storeNewUniqueId(preferences: SharedPreferences): String {
        val uniqueId = UUID.randomUUID().toString()

        with(preferences.edit()) {
            putString("pref_unique_id", uniqueId)
            // apply updates the in-memory preferences immediately and writes to disk
            // asynchronously, so later reads in this process see the new id.
            apply()
        }

        return uniqueId
    }

    private class SystemClock : Clock {
        override fun currentTimeMillis() = System.currentTimeMillis()
    }

    companion object {
        private val logger = Logger.forClass(ApplicationInfoModule::class.java)
    }
}
