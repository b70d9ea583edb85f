package fave.salon.fave_stylist.event;

import com.stripe.stripeterminal.k_2;
import com.stripe.stripeterminal.callback.i_2;
import com.stripe.stripeterminal.model.r_2;
import com.stripe.stripeterminal.model.x;

import fave.salon.fave_stylist.payment.PaymentService;

class ReaderReadyCallback implements i_2 {
    final ReaderListListener listener;

    ReaderReadyCallback(ReaderListListener listener) {
        this.listener = listener;
    }

    @Override
    public void d(r_2 reader) {
        listener.fragment.showStatus("Reader is ready");
        // Sends the raw amount argument string and the "stylist" value. A null id means no intent
        // was created, so the same error, retry and Cancel state as handleError is shown.
        String stripeId = PaymentService.createPaymentIntent(listener.fragment.accessToken,
                listener.args.getString("fave.salon.fave_stylist.fragment.event.EventFragment.amount"), "stylist", listener.fragment.clientId);
        if (stripeId != null) {
            k_2.n().t(stripeId, listener.fragment.paymentCallback);
        } else {
            listener.fragment.showErrorState(true);
            listener.fragment.showStatus("Couldn't finish payment");
            listener.fragment.showInstruction("Please try again");
            listener.fragment.enableCancel();
        }
    }

    @Override
    public void a(x e) {
        listener.fragment.handleError(e);
    }

}
