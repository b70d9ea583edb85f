/*
 * Starts the payment once a reader is connected. It creates a payment intent through
 * PaymentService and retrieves it on the reader, handing it to the fragment's paymentCallback. It
 * reaches the fragment and its arguments through the ReaderListListener it wraps. onReader runs
 * from connectReader, or from a worker thread in EventFragment.onCreate when a reader is already
 * connected.
 */
package fave.salon.fave_stylist.fragment.event;

import com.stripe.stripeterminal.ReaderController;
import com.stripe.stripeterminal.callback.ReaderCallback;
import com.stripe.stripeterminal.model.Reader;
import com.stripe.stripeterminal.model.TerminalException;

import fave.salon.fave_stylist.payment.PaymentService;

class ReaderReadyCallback implements ReaderCallback {
    final ReaderListListener listener;

    ReaderReadyCallback(ReaderListListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReader(Reader reader) {
        listener.fragment.showStatus("Reader is ready");
        // The amount is sent as the raw argument string. A null id means creation failed.
        String stripeId = PaymentService.createPaymentIntent(listener.fragment.accessToken,
                listener.args.getString("fave.salon.fave_stylist.fragment.event.EventFragment.amount"), "stylist", listener.fragment.clientId);
        if (stripeId != null) {
            // Retrieval hands the intent to paymentCallback, which starts card collection.
            ReaderController.getInstance().retrievePaymentIntent(stripeId, listener.fragment.paymentCallback);
        } else {
            // Same display as handleError, but with a fixed instruction, since no
            // TerminalException exists here.
            listener.fragment.showErrorState(true);
            listener.fragment.showStatus("Couldn't finish payment");
            listener.fragment.showInstruction("Please try again");
            listener.fragment.enableCancel();
        }
    }

    @Override
    public void onFailure(TerminalException e) {
        listener.fragment.handleError(e);
    }

}
