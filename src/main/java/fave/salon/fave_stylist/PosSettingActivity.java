/*
 * Hosts the reader setup screens and swaps them in one container as the ReaderCallbacks are
 * called. On each resume it checks location permission and location services, initializes the
 * Stripe Terminal once both are available, and shows the terminal screen. The access token and
 * client id from the intent are kept for startPayment, which passes them to the event screen.
 */
package fave.salon.fave_stylist;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.stripe.stripeterminal.ReaderController;
import com.stripe.stripeterminal.callback.SuccessCallback;
import com.stripe.stripeterminal.logging.LogLevel;
import com.stripe.stripeterminal.model.TerminalException;

import fave.salon.fave_stylist.fragment.ConnectedReaderFragment;
import fave.salon.fave_stylist.fragment.PaymentFragment;
import fave.salon.fave_stylist.fragment.TerminalFragment;
import fave.salon.fave_stylist.fragment.UpdateReaderFragment;
import fave.salon.fave_stylist.fragment.discovery.DiscoveryFragment;
import fave.salon.fave_stylist.fragment.event.EventFragment;
import fave.salon.fave_stylist.payment.ConnectionTokenProvider;
import fave.salon.favestylist.R;

public class PosSettingActivity extends AppCompatActivity implements ReaderCallbacks {
  /**
   * Set in onCreate from the intent; null if the extra is absent.
   */
  String accessToken;
  /**
   * Defaults to 0 when the intent has no "client_id".
   */
  int clientId;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_pos_setting);

    accessToken = getIntent().getStringExtra("access_token");
    clientId = getIntent().getIntExtra("client_id", 0);
    // getDefaultAdapter returns null on devices without Bluetooth, so enabling is attempted only
    // when an adapter exists and is off.
    if (BluetoothAdapter.getDefaultAdapter() != null) {
      if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
        BluetoothAdapter.getDefaultAdapter().enable();
      }
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onResume() {
    super.onResume();
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
            == PackageManager.PERMISSION_GRANTED) {
      // checkLocationEnabled runs only while the terminal is uninitialized, so its dialog appears
      // only then. When initialization is skipped, because it already happened or because location
      // is off, the terminal screen is shown directly.
      if (!ReaderController.isInitialized() && checkLocationEnabled()) {
        initTerminal();
      } else {

        showFragment("fave.salon.fave_salon.fragment.TerminalFragment", new TerminalFragment());

      }
    } else {
      // Request location permissions
      ActivityCompat.requestPermissions(
              this, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, 1);
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
    // Request code 1 matches the request made in onResume. A denial or an empty result does
    // nothing here, and the next onResume asks again.
    if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
      if (!ReaderController.isInitialized() && checkLocationEnabled()) {
        initTerminal();
      }
    }
  }

  /**
   * Returns whether the GPS provider is on; any exception from the check counts as off. When off
   * it shows a dialog that can only be left through its button, which opens the system location
   * settings; coming back resumes the activity, so onResume checks again.
   */
  private boolean checkLocationEnabled() {
    boolean gps_enabled = false;
    LocationManager lm = (LocationManager) getApplicationContext()
            .getSystemService (Context.LOCATION_SERVICE);
    try {
      if (lm != null) {
        gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
      }
    } catch(Exception ex) {}

    if(!gps_enabled) {
      // notify user
      new AlertDialog.Builder(this)
              .setMessage("Please enable location services")
              .setCancelable(false)
              .setPositiveButton("Open location settings", (dialog, which) -> {
                openLocationSettings(dialog, which);
              })
              .create()
              .show();
    }
    return gps_enabled;
  }

  /**
   * The dialog and button arguments are unused; they only match the listener's signature.
   */
  private void openLocationSettings(DialogInterface dialog, int which) {
    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
    startActivity(intent);
  }

  private void initTerminal() {
    try {
      // Registers a ConnectionTokenProvider and a TerminalEventListener with verbose SDK logging,
      // then shows the terminal screen only if this call succeeds.
      ReaderController.initTerminal(
              getApplicationContext(),
              LogLevel.VERBOSE,
              new ConnectionTokenProvider(), new TerminalEventListener());
    } catch (TerminalException e) {
      // The TerminalException is rethrown unchecked and is not caught here, so it stops the app.
      throw new RuntimeException(
          "Location services are required in order to " + "initialize the Terminal.", e);
    }
    showFragment("fave.salon.fave_salon.fragment.TerminalFragment", new TerminalFragment());
  }

  private void showFragment(String fragmentTag, Fragment fragment) {
    // A fragment already registered under the tag is reused and the passed one is dropped, so
    // repeated calls with the same tag keep one instance and its state.
    Fragment frag = getSupportFragmentManager().findFragmentByTag(fragmentTag);
    if (frag == null) {
      frag = fragment;
    }
    // replace removes whatever the container holds, and nothing is added to the back stack, so
    // Back does not return to the previous screen.
    getSupportFragmentManager().beginTransaction()
        .replace(R.id.container, frag, fragmentTag)
        .commit();
  }

  public void showTerminalFragment() {
    Fragment fragment = new TerminalFragment();
    // Uses the same tag as showTerminal, so both reach the same fragment instance.
    showFragment("fave.salon.fave_salon.fragment.TerminalFragment", fragment);
  }

  public void showConnectedReaderFragment() {
    Fragment fragment = new ConnectedReaderFragment();
    showFragment("fave.salon.fave_salon.ConnectedReaderFragment", fragment);
  }

  @Override
  public void showUpdateReader() {
    Fragment fragment = new UpdateReaderFragment();
    showFragment("fave.salon.fave_salon.fragment.UpdateReaderFragment", fragment);
  }

  @Override
  public void showTerminal() {
    Fragment fragment = new TerminalFragment();
    showFragment("fave.salon.fave_salon.fragment.TerminalFragment", fragment);
  }

  @Override
  public void showConnectedReader() {
    Fragment fragment = new ConnectedReaderFragment();
    showFragment("fave.salon.fave_salon.ConnectedReaderFragment", fragment);
  }

  @Override
  public void startPayment(int amount, String currency) {
    // The int amount becomes a string, for example 1500 gives "1500"; the stored client id gives
    // "0" when the intent had none.
    showFragment("fave.salon.fave_stylist.fragment.event.EventFragment",
            EventFragment.newInstance(String.valueOf(amount), currency, accessToken, String.valueOf(clientId)));
  }

  @Override
  public void exitTerminal() {
    // The screen leaves whether or not the reader disconnects.
    ReaderController.getInstance().disconnectReader(
            new SuccessCallback() {
              @Override
              public void onFailure(TerminalException e) {
                finish();
              }

              @Override
              public void onSuccess() {
                finish();
              }
            }
    );
  }

  @Override
  public void showDiscovery(boolean isSimulated) {

    // isSimulated is handed to the discovery screen's factory.
    Fragment fragment = DiscoveryFragment.newInstance(isSimulated);
    showFragment("fave.salon.fave_stylist.fragment.discovery.DiscoveryFragment", fragment);
  }

  @Override
  public void showPayment() {
    Fragment fragment = new PaymentFragment();
    showFragment("fave.salon.fave_salon.PaymentFragment", fragment);
  }
}
