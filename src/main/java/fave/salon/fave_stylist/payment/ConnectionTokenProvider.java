/*
 * Supplies Stripe Terminal with connection tokens by fetching one from the backend through
 * PaymentService, then passing either the token or the failure to the given callback.
 */
package fave.salon.fave_stylist.payment;

import com.stripe.stripeterminal.callback.TokenProvider;
import com.stripe.stripeterminal.callback.ConnectionTokenCallback;
import com.stripe.stripeterminal.model.ConnectionTokenException;

public class ConnectionTokenProvider implements TokenProvider {
    @Override
    public void fetchConnectionToken(final ConnectionTokenCallback listener) {
        try {
            // Blocks until the backend answers.
            String connectionToken = PaymentService.createConnectionToken();
            listener.onToken(connectionToken);
        } catch (ConnectionTokenException error) {
            listener.onError(error);
        }
    }
}
