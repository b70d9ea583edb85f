package fave.salon.fave_stylist.payment;

import com.stripe.stripeterminal.callback.c_2;
import com.stripe.stripeterminal.callback.d_2;
import com.stripe.stripeterminal.model.f_2;

public class ConnectionTokenProvider implements d_2 {
    @Override
    public void a(final c_2 listener) {
        try {
            String connectionToken = PaymentService.createConnectionToken();
            listener.a(connectionToken);
        } catch (f_2 error) {
            listener.b(error);
        }
    }
}
