/*
 * Keeps a cached copy of the device's most recent location. On construction it checks location
 * permissions, seeds the cache from each enabled provider's last known fix and registers one
 * shared listener that overwrites the cache on every update. getLastLocation reads that single
 * field, and stopUpdates unregisters the listener, after which the cache keeps its last value.
 */
package com.stripe.stripeterminal

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Process

internal open class LocationTracker internal constructor(context: Context) {
    private val locationManager: LocationManager = context.getSystemService(
        Context.LOCATION_SERVICE
    ) as LocationManager
    private val appContext: Context = context.applicationContext
    /**
     * Written by both the seeding step and the listener, so whichever ran last wins; stays null
     * until some provider supplies a fix.
     */
    private var lastLocation: Location? = null

    private val locationListener: LocationListener = object : LocationListener {
        override fun onLocationChanged(location: Location) {
            // Keep the newest location update.
            lastLocation = location
        }

        override fun onStatusChanged(
            provider: String,
            status: Int,
            extras: Bundle?
        ) {
        }

        override fun onProviderEnabled(provider: String) {}
        override fun onProviderDisabled(provider: String) {}
    }

    /**
     * Checks against this process's own pid and uid, so the result reflects what was granted to
     * this app.
     */
    private fun isPermissionGranted(permission: String): Boolean {
        return appContext.checkPermission(
            permission,
            Process.myPid(),
            Process.myUid()
            ) == PackageManager.PERMISSION_GRANTED
    }

    // Register the listener with the Location Manager to receive location updates
    @SuppressLint("MissingPermission")
    private fun requestUpdates(locationProvider: String) {
        // Get the most recent known location to work with.
        locationManager.getLastKnownLocation(locationProvider)?.let {
            // A null last-known fix leaves the earlier value alone, so a later provider with no
            // fix does not erase one already found.
            lastLocation = it
        }
        // A minimum distance of 0 means updates are limited only by the interval, not by movement.
        locationManager.requestLocationUpdates(
            locationProvider,
            LOCATION_UPDATE_INTERVAL_MS,
            0f,
            locationListener
        )
    }

    private fun requestFromProviders() {
        if (isPermissionGranted(Manifest.permission.ACCESS_COARSE_LOCATION) &&
            locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        ) {
            requestUpdates(LocationManager.NETWORK_PROVIDER)
        }
        // GPS and passive providers are gated on fine permission, while the network provider above
        // is gated on coarse permission.
        if (isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                requestUpdates(LocationManager.GPS_PROVIDER)
            }
            if (locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)) {
                requestUpdates(LocationManager.PASSIVE_PROVIDER)
            }
        }
    }

    /**
     * Property initializers and init blocks run in declaration order, so this must stay below the
     * listener and manager fields it uses.
     */
    init {
        requestFromProviders()
    }

    open fun getLastLocation(): Location? {
        return lastLocation
    }

    /**
     * A single call unregisters the shared listener from every provider it was registered with.
     */
    fun stopUpdates() {
        locationManager.removeUpdates(locationListener)
    }

    companion object {
        /**
         * 10 × 60 × 1000 = 600,000 ms.
         */
        private const val LOCATION_UPDATE_INTERVAL_MS = 10 * 60 * 1000L // Update every 10 minutes.
    }
}
