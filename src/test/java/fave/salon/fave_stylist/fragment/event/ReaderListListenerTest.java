package fave.salon.fave_stylist.fragment.event;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import com.stripe.stripeterminal.ReaderController;
import com.stripe.stripeterminal.logging.LogLevel;
import com.stripe.stripeterminal.model.Reader;
import com.stripe.stripeterminal.model.ReaderModel;
import fave.salon.fave_stylist.PaymentActivity;
import fave.salon.fave_stylist.TerminalEventListener;
import fave.salon.fave_stylist.payment.ConnectionTokenProvider;
import fave.salon.favestylist.R;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The payment screen's discovery results when no reader is connected yet. */
@RunWith(RobolectricTestRunner.class)
public class ReaderListListenerTest {
  /**
   * The shadowed Bluetooth device supplies the name the listener compares; the address must be a
   * valid MAC string for getRemoteDevice.
   */
  private static Reader reader(String name, String address) {
    BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
    shadowOf(device).setName(name);
    return new Reader(device, null, ReaderModel.CHIPPER_2X, null, false);
  }

  @Test
  public void theSavedReaderAmongOthersIsConnectedWithoutTheSettingsPrompt() throws Exception {
    start.Start.startStandIns();
    Application app = RuntimeEnvironment.getApplication();
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    // Initialised here because the payment screen is opened directly and not through the settings
    // screen.
    ReaderController.initTerminal(app, LogLevel.VERBOSE, new ConnectionTokenProvider(), new TerminalEventListener());
    // commit writes synchronously, so the saved name is in place before the activity reads it.
    app.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).edit()
        .putString("flutter.fs_reader_name", "CHB2SAVED").commit();
    Intent intent = new Intent(app, PaymentActivity.class)
        .putExtra("amount", 40.0).putExtra("client_id", 3).putExtra("access_token", "tok_stylist");
    PaymentActivity activity = Robolectric.buildActivity(PaymentActivity.class, intent).setup().get();
    EventFragment fragment = (EventFragment) activity.getSupportFragmentManager()
        .findFragmentByTag("fave.salon.fave_stylist.fragment.event.EventFragment");

    // The saved reader comes second, so a listener that only looks at the first result would fail.
    new ReaderListListener(fragment, fragment.getArguments()).onResults(Arrays.asList(
        reader("CHB2OTHER", "00:11:22:33:44:01"), reader("CHB2SAVED", "00:11:22:33:44:02")));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(View.GONE, activity.findViewById(R.id.setting_button).getVisibility());
  }
}
