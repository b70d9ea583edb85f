package fave.salon.fave_stylist.event;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.b_2;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.a0;

import com.stripe.stripeterminal.k_2;
import com.stripe.stripeterminal.callback.a_2;
import com.stripe.stripeterminal.callback.g_2;
import com.stripe.stripeterminal.callback.h_2;
import com.stripe.stripeterminal.callback.j_2;
import com.stripe.stripeterminal.model.c_2;
import com.stripe.stripeterminal.model.i_2;
import com.stripe.stripeterminal.model.l_2;
import com.stripe.stripeterminal.model.p_2;
import com.stripe.stripeterminal.model.s;
import com.stripe.stripeterminal.model.u;
import com.stripe.stripeterminal.model.x;

import fave.salon.fave_stylist.ReaderCallbacks;
import fave.salon.fave_stylist.payment.PaymentService;
import fave.salon.fave_stylist.viewmodel.ListViewModel;
import fave.salon.favestylist.R;

import java.lang.ref.WeakReference;

/**
 * Payment flow, each step started from the previous callback: w0 starts reader discovery, then
 * ReaderListListener, ReaderReadyCallback, paymentCallback, tipCallback (tip dialog, applyTip),
 * captureCallback, and finally the activity finishes with RESULT_OK.
 */
public class EventFragment extends Fragment implements j_2 {
    /**
     * Package-private because ReaderReadyCallback passes it on. The body reads tipCallback when c
     * runs, not at construction, so it can refer to a field declared further down.
     */
    final g_2 paymentCallback = new g_2() {
        @Override
        public void c(i_2 paymentIntent) {
            EventFragment.this.paymentIntent = paymentIntent;
            // The returned value is kept as the cancelable so the Cancel button can abort this
            // step.
            viewModel.cancelable = k_2.n().h(
                    EventFragment.this.paymentIntent, EventFragment.this, tipCallback);
        }

        @Override
        public void a(x e) {
            handleError(e);
        }
    };

    private ListViewModel viewModel;

    private i_2 paymentIntent;
    /**
     * Whole currency units, rounded up in applyTip. It is returned to the caller under the
     * "tipAmount" extra.
     */
    private int tipAmount;
    private final g_2 captureCallback = new g_2() {
        @Override
        public void c(i_2 paymentIntent) {
            showStatus("Please wait");

            showInstruction("Capturing payment");
            // capturePayment returns its result directly. On false the screen shows the error and
            // a visible Cancel button, and nothing is retried.
            if (PaymentService.capturePayment(accessToken, paymentIntent.d(), -1)) {
                showStatus("Payment Success");
                showInstruction("Please remove your card");
                k_2.n().j(new a_2() {
                    @Override
                    public void onSuccess() {
                        String last4 = ((c_2) paymentIntent.b().get(0)).a().a().a();
                        String stripeId = paymentIntent.d();
                        // The caller reads these three extras. last4 comes from the first element
                        // of b(), which must not be empty.
                        Intent intent = new Intent();
                        intent.putExtra("last4Digit", last4);
                        intent.putExtra("stripeId", stripeId);
                        intent.putExtra("tipAmount", tipAmount);
                        p().setResult(Activity.RESULT_OK, intent);
                        p().finish();
                    }

                    @Override
                    public void a(x e) {
                        handleError(e);
                    }
                });
            } else {
                showErrorState(true);
                showStatus("Couldn't finish payment");
                showInstruction("Please try again");
                enableCancel();
            }

        }

        @Override
        public void a(x e) {
            handleError(e);
        }
    };
    private final g_2 processCallback = new g_2() {
        @Override
        public void c(i_2 paymentIntent) {
            // Only reached after Cancel successfully aborted the cancelable and a paymentIntent
            // already existed.
            Activity activity = activityRef.get();
            if (activity instanceof ReaderCallbacks)
                activity.runOnUiThread(((ReaderCallbacks)activity)::showConnectedReader);
        }

        @Override
        public void a(x e) {
            handleError(e);
        }
    };
    private final g_2 tipCallback = new g_2() {
        @Override
        public void c(final i_2 paymentIntent) {
            Activity activity = activityRef.get();
            if (activity != null)
                activity.runOnUiThread(() -> {
                    showTipDialog(paymentIntent);
                });
            // With the cancelable cleared, Cancel takes the exitTerminal branch instead of
            // aborting.
            viewModel.cancelable = null;
        }

        private void showTipDialog(final i_2 paymentIntent) {
            // Labels show the same rounded-up whole amounts that applyTip charges. For amount
            // 42.50, 15% is 6.375, so the label reads "15%($7.00)".
            String tip15 = "15%(" + String.format("$%,.2f", Math.ceil((amount * .15))) + ")";
            String tip20 = "20%(" + String.format("$%,.2f", Math.ceil((amount * .2))) + ")";
            String tip25 = "25%(" + String.format("$%,.2f", Math.ceil((amount * .25))) + ")";

            final String[] tipAmounts = new String[]{"No Tip", tip15, tip20, tip25};
            b_2.a_2 builder = new b_2.a_2(x());
            builder.l("Add Tip");
            // which indexes tipAmounts in the order above, with 0 as "No Tip".
            builder.g(tipAmounts, (dialog, which) -> onTipSelected(tipAmounts, paymentIntent, dialog, which));
            builder.m();
        }

        private void onTipSelected(String[] tipAmounts, final i_2 paymentIntent, DialogInterface dialog, int which) {
            // The dialog is dismissed first. applyTip then runs on a new thread because
            // PaymentService.updatePaymentIntent returns its result directly and would otherwise
            // hold the UI thread.
            dialog.dismiss();
            // User make tip selection
            // update the final amount
            // update payment intent
            // capture payment
            new Thread(() -> {
                applyTip(tipAmounts, which, paymentIntent);
            }).start();

        }

        private void applyTip(String[] tipAmounts, int which, final i_2 paymentIntent) {
            double finalAmount = amount;
            // Reset so a value from an earlier selection is never charged. A label matching no
            // branch also leaves the tip at 0 and the amount unchanged.
            tipAmount = 0;
            // Matching is by label text, so the labels built in showTipDialog must keep "No Tip"
            // and the "15%", "20%" and "25%" prefixes.
            if ("No Tip".equals(tipAmounts[which])) {
                finalAmount = amount;
                tipAmount = 0;
                showAmount("$" + String.format("%,.2f", finalAmount));
            } else if (tipAmounts[which].contains("15%")) {
                tipAmount = (int)Math.ceil(amount * .15);
                finalAmount = amount + tipAmount;
                showAmount("$" + String.format("%,.2f", finalAmount));
            } else if (tipAmounts[which].contains("20%")) {
                tipAmount = (int)Math.ceil(amount * .20);
                finalAmount = amount + tipAmount;
                showAmount("$" + String.format("%,.2f", finalAmount));
            } else if (tipAmounts[which].contains("25%")) {
                tipAmount = (int)Math.ceil(amount * .25);
                finalAmount = amount + tipAmount;
                showAmount("$" + String.format("%,.2f", finalAmount));
            }

            // update payment amount
            if (tipAmount > 0) {
                // The amount goes as String.valueOf of a double: 42.50 plus a 7 tip is sent as
                // "49.5". With no tip the intent keeps the amount it was created with.
                Object updatedIntent = PaymentService.updatePaymentIntent(accessToken, String.valueOf(finalAmount), paymentIntent.d(), clientId);
                if (updatedIntent == null) {
                    showErrorState(true);
                    showStatus("Failed to update payment intent with tip");
                    showInstruction("Please try again");
                    enableCancel();
                    // Returning here skips r, so nothing is captured and the user can only cancel.
                    return;
                }
            }
            k_2.n().r(paymentIntent, captureCallback);

        }


        @Override
        public void a(x e) {
            handleError(e);
        }
    };
    private final h_2 reusableCardCallback = new h_2() {
        @Override
        public void b(l_2 paymentMethod) {
            enableCancel();
        }

        @Override
        public void a(x e) {
            // Notify the user that the transaction failed.
            handleError(e);
        }
    };

    /**
     * Weak, so the fragment does not hold the activity. Every show helper silently drops its
     * update once the activity is gone.
     */
    WeakReference<androidx.fragment.app.e_2> activityRef;
    double amount;
    TextView amountView;
    String accessToken, clientId;


    private void setStatusText(String value) {
        viewModel.subtitle.m(value);
    }


    /**
     * Shared failure path: red status, e.b() as the instruction text, and the Cancel button shown.
     */
    final void handleError(x e) {
        showErrorState(true);
        showStatus("Couldn't finish payment");
        showInstruction(e.b());
        enableCancel();
    }

    /**
     * The argument keys must match those read in w0, onViewCreated and ReaderReadyCallback. The
     * amount travels as a string and is parsed later.
     */
    public static EventFragment newInstance(String text, String currency, String token, String uid) {
        EventFragment f = new EventFragment();
        Bundle b = new Bundle();
        b.putString("fave.salon.fave_stylist.fragment.event.EventFragment.amount", text);
        b.putString("fave.salon.fave_stylist.fragment.event.EventFragment.currency", currency);
        b.putString("fave.salon.fave_stylist.fragment.event.EventFragment.access_token", token);
        b.putString("fave.salon.fave_stylist.fragment.event.EventFragment.client_id", uid);
        // Always true here, so fragments built by newInstance never reach the read_reusable_card
        // branch in w0.
        b.putBoolean("fave.salon.fave_stylist.fragment.event.EventFragment.request_payment", true);
        b.putBoolean("fave.salon.fave_stylist.fragment.event.EventFragment.read_reusable_card", false);
        f.E1(b);
        return f;
    }

    /**
     * The show helpers may be called from any thread. Each one posts its view-model update through
     * runOnUiThread.
     */
    private void showAmount(String amount) {
        Activity activity = activityRef.get();
        if (activity != null)
            activity.runOnUiThread(() -> setAmountText(amount));
    }

    final void showInstruction(String error) {
        Activity activity = activityRef.get();
        if (activity != null)
            activity.runOnUiThread(() -> setInstructionText(error));
    }

    final void showErrorState(boolean isError) {
        Activity activity = activityRef.get();
        if (activity != null)
            activity.runOnUiThread(() -> applyErrorState(isError));
    }

    /**
     * The finished observer also recolours the status: true turns it red, the same as the error
     * state.
     */
    final void showSettingsButton(boolean isVisible) {
        Activity activity = activityRef.get();
        if (activity != null)
            activity.runOnUiThread(() -> applySettingsButton(isVisible));
    }

    final void showStatus(String status) {
        Activity activity = activityRef.get();
        if (activity != null)
            activity.runOnUiThread(() -> setStatusText(status));

    }

    final void enableCancel() {
        Activity activity = activityRef.get();
        if (activity != null)
            activity.runOnUiThread(() -> setCancelEnabled());

    }

    /**
     * loading true is what makes the cancel_button visible (see the observer in onViewCreated).
     */
    private void setCancelEnabled() {
        viewModel.loading.m(true);
    }

    /**
     * While a cancelable step is pending, this aborts it. On success with an intent present,
     * processCallback follows. With nothing pending, the activity's exitTerminal runs.
     */
    private void onCancelClicked(View view) {
        com.stripe.stripeterminal.u.b_2 cancelable = viewModel.cancelable;
        if (cancelable != null) {
            cancelable.a(new a_2() {
                @Override
                public void onSuccess() {
                    viewModel.cancelable = null;
                    if (paymentIntent != null) {

                        k_2.n().f(paymentIntent, processCallback);


                    }
                }

                @Override
                public void a(x e) {
                    viewModel.cancelable = null;
                    handleError(e);
                }
            });
        } else {
            Activity activity = activityRef.get();
            if (activity instanceof ReaderCallbacks)
                activity.runOnUiThread(((ReaderCallbacks)activity)::exitTerminal);
        }
    }

    private void onSettingsClicked(View ignored) {
        Activity activity = activityRef.get();
        if (activity instanceof ReaderCallbacks)
            ((ReaderCallbacks)activity).showDiscovery(false);
    }


    private void applyErrorColors(View view, Boolean isError) {
        TextView tv = view.findViewById(R.id.tv_status);
        tv.setTextColor(p().getResources()
                .getColor(isError?R.color.colorRed:R.color.colorWhite));
        tv = view.findViewById(R.id.tv_instruction);
        tv.setTextColor(p().getResources()
                .getColor(!isError?R.color.colorAccent:R.color.colorRed));
    }

    private void applyReaderColors(View view, Boolean ready) {
        TextView tv = view.findViewById(R.id.tv_status);
        tv.setTextColor(p().getResources()
                .getColor(ready?R.color.colorRed:R.color.colorWhite));
        tv = view.findViewById(R.id.tv_instruction);
        tv.setTextColor(p().getResources()
                .getColor(!ready?R.color.colorAccent:R.color.colorRed));
        View b = view.findViewById(R.id.setting_button);
        b.setVisibility(ready?View.VISIBLE:View.GONE);
    }

    private void setAmountText(String text) {
        viewModel.title.m(text);
    }

    private void setInstructionText(String text) {
        viewModel.footer.m(text);
    }

    private void applyErrorState(boolean isError) {
        viewModel.processing.m(isError);
    }

    private void applySettingsButton(boolean isVisible) {
        viewModel.finished.m(isVisible);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(fave.salon.favestylist.R.layout.fragment_event, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        Bundle b = v();
        amountView = view.findViewById(R.id.tv_amount);
        // Throws if the amount argument is missing or not a number. The value is formatted as
        // "$1,234.50" for 1234.5.
        amount = Double.parseDouble(b.getString("fave.salon.fave_stylist.fragment.event.EventFragment.amount"));
        amountView.setText("$" + String.format("%,.2f", amount));
        view.findViewById(R.id.cancel_button).setOnClickListener(this::onCancelClicked);
        view.findViewById(R.id.setting_button).setOnClickListener(this::onSettingsClicked);
        // These observers are the only code that writes to the views after setup. Updates from
        // other threads go through the view model.
        viewModel.loading.h(d0(), loading ->
                view.findViewById(R.id.cancel_button).setVisibility(loading?View.VISIBLE:View.GONE));
        viewModel.processing.h(d0(), processing -> applyErrorColors(view, processing));
        viewModel.finished.h(d0(), ready -> applyReaderColors(view, ready));
        viewModel.title.h(d0(), title ->
                ((TextView) view.findViewById(R.id.tv_amount)).setText(title));
        viewModel.subtitle.h(d0(), subtitle ->
                ((TextView) view.findViewById(R.id.tv_status)).setText(subtitle));
        viewModel.footer.h(d0(), footer ->
                ((TextView) view.findViewById(R.id.tv_instruction)).setText(footer));
    }

    @Override
    public void e(s deviceEvent) {
        showInstruction(deviceEvent.toString());
    }

    @Override
    public void g(u options) {
        showInstruction(options.toString());
    }

    @Override
    public void w0(Bundle savedInstanceState) {
        super.w0(savedInstanceState);
        activityRef = new WeakReference<>(p());
        viewModel = a0.a(this).a(ListViewModel.class);
        // Discovery and the reading step start only on first creation, never after a state
        // restore.
        if (savedInstanceState == null) {
            Bundle args = v();
            if (args != null) {
                accessToken = args.getString("fave.salon.fave_stylist.fragment.event.EventFragment.access_token");
                clientId = args.getString("fave.salon.fave_stylist.fragment.event.EventFragment.client_id");
                if (args.getBoolean("fave.salon.fave_stylist.fragment.event.EventFragment.request_payment")) {

                    com.stripe.stripeterminal.y.a.h_2 config = new com.stripe.stripeterminal.y.a.h_2(0,
                            com.stripe.stripeterminal.y.a.g_2.CHIPPER_2X, false);

                    // Skipped whenever l() returns non-null. In that case nothing here starts a
                    // payment and the screen keeps its initial text.
                    if (k_2.n().l() == null) {
                        k_2.n().k(config, new ReaderListListener(this, args), new a_2() {
                            @Override
                            public void onSuccess() {
                                Log.i("Reader list return", "success");
                            }

                            @Override
                            public void a(x e) {
                                Log.i("Discovering failed", e.b());
                                handleError(e);
                            }
                        });
                    }
                } else if (args.getBoolean("fave.salon.fave_stylist.fragment.event.EventFragment.read_reusable_card")) {
                    viewModel.cancelable = k_2.n().s(p_2.b.a(), EventFragment.this, reusableCardCallback);
                }
            }
        }
    }

}
