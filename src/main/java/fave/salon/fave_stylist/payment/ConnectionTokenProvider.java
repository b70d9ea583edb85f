package fave.salon.fave_stylist.payment;

import com.stripe.stripeterminal.callback.ListenerRegistrar;
import com.stripe.stripeterminal.callback.SessionListener;
import com.stripe.stripeterminal.model.ConnectionTokenException;

public class ConnectionTokenProvider implements ListenerRegistrar {
    @Override
    public void setListener(final SessionListener listener) {
        try {
            String connectionToken = PaymentService.createConnectionToken();
            listener.onToken(connectionToken);
        } catch (ConnectionTokenException error) {
            listener.onError(error);
        }
    }
}
