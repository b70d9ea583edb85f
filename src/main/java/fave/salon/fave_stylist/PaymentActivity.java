/*
 * Opens the payment event screen for an amount, client id and access token passed in the starting
 * intent, and leaves with RESULT_CANCELED when the terminal is exited. Of the reader callbacks
 * only exitTerminal acts here; the navigation callbacks are empty.
 */
package fave.salon.fave_stylist;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import androidx.appcompat.app.AppCompatActivity;

import com.stripe.stripeterminal.ReaderController;
import com.stripe.stripeterminal.callback.SuccessCallback;
import com.stripe.stripeterminal.model.ConnectionState;
import com.stripe.stripeterminal.model.TerminalException;

import fave.salon.fave_stylist.fragment.event.EventFragment;
import fave.salon.favestylist.R;

public class PaymentActivity extends AppCompatActivity implements ReaderCallbacks {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_payment);

    // Defaults are amount 0.0 and client id -1 when the extras are missing; the token may be null.
    double amount = getIntent().getDoubleExtra("amount", 0.0);
    int clientId = getIntent().getIntExtra("client_id", -1);
    String accessToken = getIntent().getStringExtra("access_token");

    String paymentTag = "fave.salon.fave_stylist.fragment.event.EventFragment";
    // A fragment already kept under this tag, for example after the activity is recreated, is
    // reused instead of building a new one from the current intent values.
    Fragment paymentFragment = getSupportFragmentManager().findFragmentByTag(paymentTag);
    if (paymentFragment == null) {
      // Amount and client id are passed as strings: 12.5 becomes "12.5" and a missing client id
      // "-1". The currency is always "usd".
      paymentFragment = EventFragment.newInstance(String.valueOf(amount), "usd", accessToken, String.valueOf(clientId));
    }
    getSupportFragmentManager().beginTransaction()
            .replace(R.id.container, paymentFragment, paymentTag)
            .commit();
  }

  /**
   * showUpdateReader, showTerminal, showConnectedReader, startPayment, showPayment and showDiscovery
   * do nothing here. Only exitTerminal() acts.
   */
  @Override
  public void showUpdateReader() {

  }

  @Override
  public void showTerminal() {

  }

  @Override
  public void showConnectedReader() {

  }

  @Override
  public void startPayment(int amount, String currency) {

  }

  @Override
  public void exitTerminal() {
    // Both paths set RESULT_CANCELED and finish, also when disconnecting fails.
    if (ReaderController.getInstance().getConnectionStatus() == ConnectionState.NOT_CONNECTED) {
      setResult(RESULT_CANCELED, new Intent());
      finish();
    } else {
      ReaderController.getInstance().disconnectReader(
              new SuccessCallback() {
                @Override
                public void onFailure(TerminalException e) {
                  setResult(RESULT_CANCELED, new Intent());
                  finish();
                }

                @Override
                public void onSuccess() {
                  setResult(RESULT_CANCELED, new Intent());
                  finish();
                }
              }
      );
    }
  }

  @Override
  public void showPayment() {

  }

  @Override
  public void showDiscovery(boolean isSimulated) {

  }
}
