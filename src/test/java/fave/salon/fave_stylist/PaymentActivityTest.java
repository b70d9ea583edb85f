/*
 * Runs PaymentActivity under Robolectric with servers from Start.startStandIns. The terminal is
 * initialised at VERBOSE, and setUp connects the first discovered reader if none is connected yet.
 * The connecting flag stops later discovery updates from calling connectReader a second time.
 * waitUntil keeps idling the main looper until the connection shows. Each test opens the screen
 * for an amount of 42.5 with its own client id, clicks through dialogs or buttons, then checks the
 * activity's result and the payment intent the server stored under that client id.
 */
package fave.salon.fave_stylist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import com.google.gson.JsonObject;
import com.stripe.stripeterminal.ReaderController;
import com.stripe.stripeterminal.callback.ReaderCallback;
import com.stripe.stripeterminal.callback.SuccessCallback;
import com.stripe.stripeterminal.logging.LogLevel;
import com.stripe.stripeterminal.model.DiscoveryConfiguration;
import com.stripe.stripeterminal.model.Reader;
import com.stripe.stripeterminal.model.ReaderModel;
import com.stripe.stripeterminal.model.TerminalException;
import fave.salon.fave_stylist.payment.ConnectionTokenProvider;
import fave.salon.favestylist.R;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import standin.StandInServer;
import start.Start;

/**
 * The payment screen as the Flutter side starts it once the reader settings have initialised the
 * terminal and connected a reader (the simulated one), with the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentActivityTest {
  private StandInServer server;

  @Before
  public void setUp() throws Exception {
    server = Start.startStandIns();
    Application app = RuntimeEnvironment.getApplication();
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    shadowOf((LocationManager) app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    if (!ReaderController.isInitialized()) {
      ReaderController.initTerminal(app, LogLevel.VERBOSE, new ConnectionTokenProvider(), new TerminalEventListener());
    }
    ReaderController terminal = ReaderController.getInstance();
    if (terminal.getConnectedReader() == null) {
      ReaderCallback connected = new ReaderCallback() {
        @Override public void onReader(Reader reader) {}
        @Override public void onFailure(TerminalException e) {}
      };
      SuccessCallback done = new SuccessCallback() {
        @Override public void onSuccess() {}
        @Override public void onFailure(TerminalException e) {}
      };
      // A one-element array so that the discovery lambda can change the flag.
      boolean[] connecting = {false};
      terminal.discoverReaders(new DiscoveryConfiguration(0, ReaderModel.CHIPPER_2X, true), readers -> {
        if (!readers.isEmpty() && !connecting[0]) {
          connecting[0] = true;
          terminal.connectReader(readers.get(0), connected);
        }
      }, done);
      // Both callbacks do nothing, so readiness is detected by polling getConnectedReader instead.
      waitUntil(() -> terminal.getConnectedReader() != null);
    }
  }

  private static PaymentActivity open(int clientId, String accessToken) {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaymentActivity.class)
        .putExtra("amount", 42.5).putExtra("client_id", clientId).putExtra("access_token", accessToken);
    // setup() takes the activity through create, start and resume, so its work starts as soon as
    // it opens.
    return Robolectric.buildActivity(PaymentActivity.class, intent).setup().get();
  }

  /**
   * On each pass the loop fails once the 30 s deadline has passed, idles the main looper so that
   * posted callbacks run, and pauses 20 ms to let background work move on.
   */
  private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
    long end = System.currentTimeMillis() + 30_000;
    while (!condition.getAsBoolean()) {
      assertTrue("timed out", System.currentTimeMillis() < end);
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(20);
    }
  }

  private static String text(Activity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  /**
   * A linear search by metadata.client_id that returns null if no intent has it; the tests use ids
   * 7, 8 and 9 so that each one finds only its own intent.
   */
  private JsonObject intentOf(int clientId) {
    for (JsonObject intent : server.paymentIntents()) {
      if (intent.getAsJsonObject("metadata").get("client_id").getAsString().equals(String.valueOf(clientId))) return intent;
    }
    return null;
  }

  @Test
  public void cardPaymentWithTipEndsWithResultOkAndTheIntentCaptured() throws Exception {
    PaymentActivity activity = open(7, "tok_stylist");
    waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    ListView tips = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    // The tip dialog's second entry is 15% shown as $7.00, and choosing it below gives a tip of 7.
    assertEquals("15%($7.00)", tips.getItemAtPosition(1));
    tips.performItemClick(null, 1, 1);
    waitUntil(activity::isFinishing);

    assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    Intent result = shadowOf(activity).getResultIntent();
    // The last four digits are those of the card the connected simulated reader presents.
    assertEquals("9969", result.getStringExtra("last4Digit"));
    assertEquals(7, result.getIntExtra("tipAmount", -1));
    JsonObject intent = intentOf(7);
    assertEquals(intent.get("id").getAsString(), result.getStringExtra("stripeId"));
    assertEquals("succeeded", intent.get("status").getAsString());
    // 42.50 plus the 7.00 tip is 49.50, which is received as 4950.
    assertEquals(4950, intent.get("amount_received").getAsInt());
  }

  @Test
  public void cancelWhileWaitingForTheCardCancelsTheIntentAndTheNextCancelLeaves() throws Exception {
    PaymentActivity activity = open(8, "tok_stylist");
    View cancel = activity.findViewById(R.id.cancel_button);
    waitUntil(cancel::isShown);
    // The first click cancels the intent on the server while the screen stays open, waiting until
    // its status reads canceled.
    cancel.performClick();
    waitUntil(() -> "canceled".equals(intentOf(8).get("status").getAsString()));

    // A second click then closes the screen with RESULT_CANCELED.
    cancel.performClick();
    waitUntil(activity::isFinishing);
    assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
  }

  @Test
  public void backendRefusingTheIntentShowsCouldNotFinishPayment() throws Exception {
    // An empty access token makes the backend refuse the intent, so none is stored and the screen
    // shows the failure text with the cancel button still visible.
    PaymentActivity activity = open(9, "");
    waitUntil(() -> text(activity, R.id.tv_status).equals("Couldn't finish payment"));
    assertEquals("Please try again", text(activity, R.id.tv_instruction));
    assertTrue(activity.findViewById(R.id.cancel_button).isShown());
    assertEquals(null, intentOf(9));
  }
}
