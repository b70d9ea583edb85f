/*
 * Drives PosSettingActivity through the location flow in a fresh process: the permission request,
 * a denial, a grant while location is off, the settings dialog, and finally a resume with location
 * on. At every stage it checks that the terminal stays uninitialised, until the last step shows
 * the terminal screen. The steps depend on their order, because they all act on one activity and
 * on the shadowed LocationManager state that each step toggles.
 */
package fave.salon.fave_stylist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;

import com.stripe.stripeterminal.ReaderController;

import fave.salon.fave_stylist.fragment.TerminalFragment;
import fave.salon.favestylist.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

// Its own class (so its own JVM): it sees the terminal before anything initialised it.
@RunWith(RobolectricTestRunner.class)
public class PosSettingActivityStartTest {
  @Test
  public void asksForLocationThenInitialisesTheTerminalAndShowsTheTerminalScreen() {
    Application app = RuntimeEnvironment.getApplication();
    LocationManager location = app.getSystemService(LocationManager.class);
    // Location starts off, so the first pass through the screen meets both missing permission and
    // disabled location.
    shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
    Intent intent = new Intent(app, PosSettingActivity.class).putExtra("access_token", "tok_stylist");
    ActivityController<PosSettingActivity> screen = Robolectric.buildActivity(PosSettingActivity.class, intent).setup();
    PosSettingActivity activity = screen.get();

    // No permission: it asks for it.
    assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
        shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    // Denied, with location on: nothing is initialised.
    shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    // Location is switched on just before this call, so a terminal that stays uninitialised can
    // only be due to the denial.
    activity.onRequestPermissionsResult(1, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
        new int[] {PackageManager.PERMISSION_DENIED});
    assertFalse(ReaderController.isInitialized());
    // Switched off again so that the grant below reaches the location-off branch and its dialog.
    shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
    // Granted, but location off: the dialog leads to the location settings, nothing is initialised.
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    activity.onRequestPermissionsResult(1, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
        new int[] {PackageManager.PERMISSION_GRANTED});
    // The cast to the AppCompat dialog fails if the screen shows a framework dialog instead.
    androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    // Idling lets the work posted by the click start the settings intent before the intents are
    // read.
    shadowOf(android.os.Looper.getMainLooper()).idle();
    Intent started;
    // Earlier recorded intents are skipped until the location-settings action appears; a null here
    // means it was never started.
    do { // past the permission requests
      started = shadowOf(activity).getNextStartedActivity();
    } while (started != null && !Settings.ACTION_LOCATION_SOURCE_SETTINGS.equals(started.getAction()));
    assertNotNull(started);
    assertFalse(ReaderController.isInitialized());

    // Back from the settings with location on: the terminal is initialised and its screen shown.
    shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    // Cycling the lifecycle stands in for the user coming back from the settings screen, which is
    // when initialisation is expected.
    screen.pause().stop().restart().start().resume();
    shadowOf(android.os.Looper.getMainLooper()).idle();
    assertTrue(ReaderController.isInitialized());
    // Both the tag and the container contents are asserted, so the fragment's registration name is
    // pinned as well as its placement.
    assertNotNull(activity.getSupportFragmentManager()
        .findFragmentByTag("fave.salon.fave_salon.fragment.TerminalFragment"));
    assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof TerminalFragment);
  }
}
