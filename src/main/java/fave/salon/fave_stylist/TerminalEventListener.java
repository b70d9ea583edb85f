package fave.salon.fave_stylist;

import android.util.Log;

import com.stripe.stripeterminal.callback.TerminalListener;
import com.stripe.stripeterminal.model.CardEvent;
import com.stripe.stripeterminal.model.ConnectionState;
import com.stripe.stripeterminal.model.Reader;
import com.stripe.stripeterminal.model.TransactionState;

/**
 * The app's listener for the terminal's own events (low battery, a reader lost, reader events,
 * payment and connection status): it writes them to the log.
 */
public class TerminalEventListener implements TerminalListener {
  /**
   * Battery and disconnect entries are logged as warnings, the rest as info.
   */
  private static final String TAG = "TerminalEventListener";

  @Override
  public void onReportLowBatteryWarning() {
    Log.w(TAG, "Reader battery is low");
  }

  @Override
  public void onUnexpectedReaderDisconnect(Reader reader) {
    // Expects a non-null reader, since getDeviceName() is called on it directly.
    Log.w(TAG, "Reader disconnected unexpectedly: " + reader.getDeviceName());
  }

  @Override
  public void onReportReaderEvent(CardEvent event) {
    Log.i(TAG, "Reader event: " + event);
  }

  @Override
  public void onPaymentStatusChange(TransactionState status) {
    Log.i(TAG, "Payment status: " + status);
  }

  @Override
  public void onConnectionStatusChange(ConnectionState status) {
    Log.i(TAG, "Connection status: " + status);
  }
}
