package fave.salon.fave_stylist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.stripe.stripeterminal.ReaderController;
import com.stripe.stripeterminal.callback.SuccessCallback;
import com.stripe.stripeterminal.model.ConnectionState;
import com.stripe.stripeterminal.model.TerminalException;

import fave.salon.fave_stylist.fragment.ConnectedReaderFragment;
import fave.salon.fave_stylist.fragment.UpdateReaderFragment;
import fave.salon.fave_stylist.fragment.event.EventFragment;
import fave.salon.favestylist.R;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import standin.StandInServer;

/**
 * The reader-settings jobs from PosSettingActivity, with the simulated reader and the stand-in server.
 * The terminal is one per process, so each test starts disconnected and leaves it so.
 */
@RunWith(RobolectricTestRunner.class)
public class PosSettingActivityTest {
  /**
   * Set by connectSimulatedReader and read by every helper, so each test must connect before
   * touching views.
   */
  private PosSettingActivity activity;

  /**
   * Shared by all tests; the payment test looks up the intent it created among everything this
   * server recorded.
   */
  private static StandInServer server;

  @BeforeClass
  public static void startStandIns() throws Exception {
    // Start.startStandIns creates the server only on its first call, so every class in the JVM
    // gets the same one.
    server = start.Start.startStandIns();
  }

  @After
  public void disconnect() {
    // Disconnects only when a connection exists, because the callbacks are ignored and the state
    // is polled instead.
    if (ReaderController.getInstance().getConnectionStatus() != ConnectionState.NOT_CONNECTED) {
      ReaderController.getInstance().disconnectReader(new SuccessCallback() {
        @Override
        public void onSuccess() {
        }

        @Override
        public void onFailure(TerminalException e) {
        }
      });
      // Without this wait, the next test could open the screen while the previous reader is still
      // attached.
      waitUntil(() -> ReaderController.getInstance().getConnectionStatus() == ConnectionState.NOT_CONNECTED);
    }
  }

  @Test
  public void discoversTheSimulatedReaderAndConnectsToTheOneTapped() {
    connectSimulatedReader();
    String reader = ReaderController.getInstance().getConnectedReader().getDeviceName();
    // The label combines the device name and the model, such as "<name> (Chipper 2X)".
    assertTrue(text(R.id.reader_name).startsWith(reader));
    assertTrue(text(R.id.reader_name).endsWith("(Chipper 2X)"));
  }

  @Test
  public void checksForAnUpdateAndInstallsIt() {
    connectSimulatedReader();
    click(R.id.update_button);
    assertTrue(shown() instanceof UpdateReaderFragment);
    assertEquals("Check for update", text(R.id.check_for_update_button));
    click(R.id.check_for_update_button);
    // The button label changes once the simulated reader reports an available update.
    waitUntil(() -> text(R.id.check_for_update_button).equals("Install update"));
    assertTrue(text(R.id.check_for_update_description).startsWith("Version 1.00.03.32"));
    // Clicked without idling the looper, so the assertions below see the state immediately after
    // the click.
    activity.findViewById(R.id.check_for_update_button).performClick();
    // Installing: no second action, and Done waits for the update to complete.
    assertFalse(activity.findViewById(R.id.check_for_update_button).isEnabled());
    assertEquals(View.GONE, activity.findViewById(R.id.done_button).getVisibility());
    waitUntil(() -> text(R.id.check_for_update_description).equals("Update complete"));
    assertEquals(View.VISIBLE, activity.findViewById(R.id.done_button).getVisibility());
    click(R.id.done_button);
    assertTrue(shown() instanceof ConnectedReaderFragment);
  }

  @Test
  public void takesAPaymentWithTheConnectedReader() {
    connectSimulatedReader();
    click(R.id.payment_button);
    ((EditText) activity.findViewById(R.id.amount_input)).setText("40");
    click(R.id.charge_button);
    assertTrue(shown() instanceof EventFragment);
    // The tip dialog appears only after the terminal's threads reach that step, so it is polled
    // for.
    waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
    ListView tips = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    tips.performItemClick(tips.getChildAt(0), 0, 0); // No Tip
    waitUntil(activity::isFinishing);
    assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    assertEquals(4, shadowOf(activity).getResultIntent().getStringExtra("last4Digit").length());
    String stripeId = shadowOf(activity).getResultIntent().getStringExtra("stripeId");
    // Filtering by the returned stripeId keeps intents from other tests on the shared server out
    // of the check.
    JsonObject intent = server.paymentIntents().stream()
        .filter(i -> i.get("id").getAsString().equals(stripeId)).findFirst().get();
    assertEquals("12", intent.getAsJsonObject("metadata").get("client_id").getAsString());
  }

  @Test
  public void disconnectsAndLeaves() {
    connectSimulatedReader();
    click(R.id.disconnect_button);
    waitUntil(activity::isFinishing);
    assertEquals(ConnectionState.NOT_CONNECTED, ReaderController.getInstance().getConnectionStatus());
  }

  /** Opens the screen with location allowed, discovers simulated readers and taps the first one. */
  private void connectSimulatedReader() {
    Application app = RuntimeEnvironment.getApplication();
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    Intent intent = new Intent(app, PosSettingActivity.class).putExtra("access_token", "tok_stylist")
        .putExtra("client_id", 12);
    activity = Robolectric.buildActivity(PosSettingActivity.class, intent).setup().get();
    click(R.id.simulated_switch);
    click(R.id.discover_button);
    // Discovery is asynchronous; a Connect button appears once the simulated reader is listed.
    waitUntil(() -> find(activity.getWindow().getDecorView(), "Connect") != null);
    assertTrue(find(activity.getWindow().getDecorView(), "Chipper 2X") != null);
    find(activity.getWindow().getDecorView(), "Connect").performClick();
    waitUntil(() -> shown() instanceof ConnectedReaderFragment);
  }

  /** The shown view with this text. */
  private static View find(View view, String text) {
    // Hidden views and their subtrees are skipped, so only visible text can match; the comparison
    // is exact and case-sensitive.
    if (!view.isShown()) return null;
    if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        View found = find(((ViewGroup) view).getChildAt(i), text);
        if (found != null) return found;
      }
    }
    return null;
  }

  private Fragment shown() {
    return activity.getSupportFragmentManager().findFragmentById(R.id.container);
  }

  private void click(int id) {
    activity.findViewById(id).performClick();
    // Idling runs the work the click posted to the main thread before the caller inspects the
    // views.
    shadowOf(Looper.getMainLooper()).idle();
  }

  private String text(int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  /** Runs the main thread's queue while the terminal's threads work, until the condition holds. */
  private static void waitUntil(BooleanSupplier condition) {
    // A one-minute limit; the 20 ms sleep gives the terminal's own threads time between looper
    // passes.
    long end = System.currentTimeMillis() + 60_000;
    while (true) {
      shadowOf(Looper.getMainLooper()).idle();
      if (condition.getAsBoolean()) return;
      assertTrue("timed out", System.currentTimeMillis() < end);
      try {
        Thread.sleep(20);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
  }
}
