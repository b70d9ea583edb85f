/*
 * Acts as the terminal's Initializable check. initialize throws LOCATION_SERVICES_DISABLED unless
 * the app holds fine or coarse location permission and the location manager exists with the GPS or
 * network provider enabled.
 */
package com.stripe.stripeterminal;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Process;

import com.stripe.stripeterminal.model.TerminalException;

/**
 * Checks, before the terminal starts and before each card read, that the app may use location and
 * that location services are on.
 */
public final class LocationValidator implements Initializable {
    private final Context context;

    public LocationValidator(Context context) {
        this.context = context;
    }

    @Override
    public void initialize() throws TerminalException {
        // Either permission is enough, and both are checked against this process's pid and uid.
        boolean permitted = context.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED
                || context.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Any one failing condition raises the same exception. The null check on the
        // LocationManager comes first, so isProviderEnabled is never called on null.
        if (!permitted || locationManager == null
                || !(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {
            throw new TerminalException(TerminalException.ErrorCode.LOCATION_SERVICES_DISABLED,
                    "Location permission and location services are required to use the terminal.");
        }
    }
}
