/*
 * Walks the terminal's one-time initialisation in order: before init it reports uninitialised and
 * getInstance throws; init without location access throws LOCATION_SERVICES_DISABLED and leaves it
 * uninitialised; once fine location is granted and GPS is enabled, init succeeds and getInstance
 * returns that same instance; a second init throws IllegalStateException. Every step shares the
 * process-wide instance, so their order matters.
 */
package com.stripe.stripeterminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.LocationManager;

import com.stripe.stripeterminal.logging.LogLevel;
import com.stripe.stripeterminal.model.TerminalException;

import fave.salon.fave_stylist.payment.ConnectionTokenProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Its own test class, so its own JVM: the terminal is made once per process.
@RunWith(RobolectricTestRunner.class)
public class ReaderControllerInitTest {
    @Test
    public void initialisesOnceAfterLocationIsAllowedAndRefusesUseBefore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertFalse(ReaderController.isInitialized());
        assertThrows(IllegalStateException.class, ReaderController::getInstance);

        TerminalException refused = assertThrows(TerminalException.class,
                () -> ReaderController.initTerminal(app, LogLevel.VERBOSE, new ConnectionTokenProvider(), new RecordingTerminalListener()));
        // The refused init must leave no half-made instance behind, which the next assertion
        // checks.
        assertEquals(TerminalException.ErrorCode.LOCATION_SERVICES_DISABLED, refused.getErrorCode());
        assertFalse(ReaderController.isInitialized());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Both the permission and an enabled GPS provider are set before the successful init.
        shadowOf((LocationManager) app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ReaderController terminal = ReaderController.initTerminal(app, LogLevel.VERBOSE, new ConnectionTokenProvider(), new RecordingTerminalListener());
        assertTrue(ReaderController.isInitialized());
        assertSame(terminal, ReaderController.getInstance());
        // Once made, the instance cannot be replaced within this process.
        assertThrows(IllegalStateException.class,
                () -> ReaderController.initTerminal(app, LogLevel.VERBOSE, new ConnectionTokenProvider(), new RecordingTerminalListener()));
    }
}
