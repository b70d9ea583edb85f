package fave.salon.fave_stylist;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.stripe.stripeterminal.k_2;
import com.stripe.stripeterminal.callback.a_2;
import com.stripe.stripeterminal.model.x;

import fave.salon.fave_stylist.fragment.event.EventFragment;
import fave.salon.favestylist.R;

public class PaymentActivity extends androidx.appcompat.app.c_2 implements ReaderCallbacks {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_payment);

    // Missing extras give amount 0.0 and client_id -1, and both are still passed on.
    double amount = getIntent().getDoubleExtra("amount", 0.0);
    int clientId = getIntent().getIntExtra("client_id", -1);
    String accessToken = getIntent().getStringExtra("access_token");

    String paymentTag = "fave.salon.fave_stylist.fragment.event.EventFragment";
    Fragment paymentFragment = z().h0(paymentTag);
    if (paymentFragment == null) {
      // String.valueOf of a double always has a fraction: 20 gives "20.0" and 12.5 gives "12.5". A
      // new fragment is made only when the lookup by paymentTag returns null.
      paymentFragment = EventFragment.newInstance(String.valueOf(amount), "usd", accessToken, String.valueOf(clientId));
    }
    z().l()
            .n(R.id.container, paymentFragment, paymentTag)
            .g();
  }

  /**
   * c, d, f, h, m and o do nothing here. Only k() acts.
   */
  @Override
  public void c() {

  }

  @Override
  public void d() {

  }

  @Override
  public void f() {

  }

  @Override
  public void h(int amount, String clientSecret) {

  }

  @Override
  public void k() {
    // Both paths set RESULT_CANCELED. When connected, only the success callback finishes, so a
    // failure leaves the activity open.
    if (k_2.n().m() == com.stripe.stripeterminal.y.a.e_2.NOT_CONNECTED) {
      setResult(RESULT_CANCELED, new Intent());
      finish();
    } else {
      k_2.n().j(
              new a_2() {
                @Override
                public void a(x e) {
                }

                @Override
                public void onSuccess() {
                  Intent intent = new Intent();
                  setResult(RESULT_CANCELED, intent);
                  finish();
                }
              }
      );
    }
  }

  @Override
  public void m() {

  }

  @Override
  public void o(boolean isSimulated) {

  }
}
