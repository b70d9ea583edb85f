/*
 * Checks that the location tracker survives a provider status change that carries no extras
 * bundle. With fine location granted and GPS enabled, constructing the tracker registers a
 * listener with the location manager; the test fetches that listener and calls onStatusChanged on
 * it directly.
 */
package com.stripe.stripeterminal;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The terminal's location tracker on the platform's location service. */
@RunWith(RobolectricTestRunner.class)
public class LocationTrackerTest {
    @Test
    public void statusChangeWithoutExtrasIsTakenQuietly() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        new LocationTracker(app);

        List<LocationListener> listeners = shadowOf(locationManager).getRequestLocationUpdateListeners();
        // The tracker must have registered, or there is no listener to call; after the call
        // nothing is asserted, so the test passes as long as onStatusChanged throws nothing.
        assertFalse(listeners.isEmpty());
        // Older platform versions report a status change with no extras.
        listeners.get(0).onStatusChanged(LocationManager.GPS_PROVIDER, LocationProvider.AVAILABLE, null);
    }
}
