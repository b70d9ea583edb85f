/*
 * Runs one card-present payment on a Stripe Terminal reader and returns the result to the hosting
 * activity. onCreate connects a reader or reuses the one already connected. ReaderListListener and
 * ReaderReadyCallback then create a payment intent through PaymentService and retrieve it into
 * paymentCallback, which collects the card. tipCallback offers a tip dialog, updates the intent
 * with the tip and confirms it. captureCallback captures the payment, disconnects the reader and
 * finishes the activity. Status changes go through show* methods, which set LiveData in a
 * ListViewModel rendered by observers bound in onViewCreated. The view model's cancelable holds
 * whichever SDK step the Cancel button can abort.
 */
package fave.salon.fave_stylist.fragment.event;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.stripe.stripeterminal.ReaderController;
import com.stripe.stripeterminal.callback.DeviceEventListener;
import com.stripe.stripeterminal.callback.Cancelable;
import com.stripe.stripeterminal.callback.PaymentMethodCallback;
import com.stripe.stripeterminal.callback.PaymentIntentCallback;
import com.stripe.stripeterminal.callback.SuccessCallback;
import com.stripe.stripeterminal.model.CardInputOptions;
import com.stripe.stripeterminal.model.DeviceEvent;
import com.stripe.stripeterminal.model.DiscoveryConfiguration;
import com.stripe.stripeterminal.model.PaymentExtras;
import com.stripe.stripeterminal.model.PaymentIntent;
import com.stripe.stripeterminal.model.PaymentMethod;
import com.stripe.stripeterminal.model.Reader;
import com.stripe.stripeterminal.model.ReaderModel;
import com.stripe.stripeterminal.model.TerminalException;

import fave.salon.fave_stylist.ReaderCallbacks;
import fave.salon.fave_stylist.payment.PaymentService;
import fave.salon.fave_stylist.viewmodel.ListViewModel;
import fave.salon.favestylist.R;

import java.lang.ref.WeakReference;

/**
 * Payment flow, each step started from the previous callback: onCreate starts reader discovery, then
 * ReaderListListener, ReaderReadyCallback, paymentCallback, tipCallback (tip dialog, applyTip),
 * captureCallback, and finally the activity finishes with RESULT_OK.
 */
public class EventFragment extends Fragment implements DeviceEventListener {
    /**
     * Package-private because ReaderReadyCallback passes it on. The body reads tipCallback when
     * onStatus runs, not at construction, so it can refer to a field declared further down.
     */
    final PaymentIntentCallback paymentCallback = new PaymentIntentCallback() {
        @Override
        public void onStatus(PaymentIntent paymentIntent) {
            // Stored so onCancelClicked can cancel this intent on the reader after it aborts card
            // collection.
            EventFragment.this.paymentIntent = paymentIntent;
            // collectPaymentIntent waits for a card and reports reader events to this fragment's
            // DeviceEventListener methods. Its Cancelable is kept in the view model so the Cancel
            // button can abort the wait. tipCallback runs once a card has been read.
            viewModel.cancelable = ReaderController.getInstance().collectPaymentIntent(
                    EventFragment.this.paymentIntent, EventFragment.this, tipCallback);
            enableCancel();
        }

        @Override
        public void onFailure(TerminalException e) {
            handleError(e);
        }
    };

    /**
     * Created in onCreate and scoped to this fragment. Its LiveData fields drive the screen, and
     * its cancelable field is shared between the SDK callbacks and onCancelClicked.
     */
    private ListViewModel viewModel;

    /**
     * Null until paymentCallback runs; onCancelClicked cancels the intent only when it has been
     * set.
     */
    private PaymentIntent paymentIntent;
    /**
     * Whole currency units, because Math.ceil rounds the tip up before the int cast. Set by
     * applyTip and returned to the caller as the tipAmount extra.
     */
    private int tipAmount;
    private final PaymentIntentCallback captureCallback = new PaymentIntentCallback() {
        @Override
        public void onStatus(PaymentIntent paymentIntent) {
            showStatus("Please wait");

            showInstruction("Capturing payment");
            // The -1 argument is passed to PaymentService as it stands. A true result means
            // captured; false leads to the retry message with Cancel shown.
            if (PaymentService.capturePayment(accessToken, paymentIntent.getId(), -1)) {
                showStatus("Payment Success");
                showInstruction("Please remove your card");
                // The result reaches the activity only after the reader disconnects. A disconnect
                // failure goes to handleError, and the activity stays open.
                ReaderController.getInstance().disconnectReader(new SuccessCallback() {
                    @Override
                    public void onSuccess() {
                        String last4 = paymentIntent.getCharges().get(0).getPaymentMethodDetails().getCardPresentDetails().getLast4();
                        String stripeId = paymentIntent.getId();
                        // The caller reads these three extras. last4 comes from the first element
                        // of getCharges(), which must not be empty.
                        Intent intent = new Intent();
                        intent.putExtra("last4Digit", last4);
                        intent.putExtra("stripeId", stripeId);
                        intent.putExtra("tipAmount", tipAmount);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                    }

                    @Override
                    public void onFailure(TerminalException e) {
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
        public void onFailure(TerminalException e) {
            handleError(e);
        }
    };
    private final PaymentIntentCallback cancelCallback = new PaymentIntentCallback() {
        @Override
        public void onStatus(PaymentIntent paymentIntent) {
            // Runs after the intent is canceled and asks the activity to show its connected-reader
            // screen. Does nothing if the activity is gone or does not implement ReaderCallbacks.
            Activity activity = activityRef.get();
            if (activity instanceof ReaderCallbacks)
                activity.runOnUiThread(((ReaderCallbacks)activity)::showConnectedReader);
        }

        @Override
        public void onFailure(TerminalException e) {
            handleError(e);
        }
    };
    private final PaymentIntentCallback tipCallback = new PaymentIntentCallback() {
        @Override
        public void onStatus(final PaymentIntent paymentIntent) {
            Activity activity = activityRef.get();
            if (activity != null)
                activity.runOnUiThread(() -> {
                    showTipDialog(paymentIntent);
                });
            // Card collection has ended, so Cancel has nothing left to abort. A later click takes
            // the exitTerminal path in onCancelClicked.
            viewModel.cancelable = null;
        }

        private void showTipDialog(final PaymentIntent paymentIntent) {
            // Each label shows its tip rounded up to a whole unit. For example, amount 42.50 gives
            // 42.5 * .15 = 6.375, shown as "15%($7.00)". applyTip uses the same rounding, so the
            // label and the charged tip agree.
            String tip15 = "15%(" + String.format("$%,.2f", Math.ceil((amount * .15))) + ")";
            String tip20 = "20%(" + String.format("$%,.2f", Math.ceil((amount * .2))) + ")";
            String tip25 = "25%(" + String.format("$%,.2f", Math.ceil((amount * .25))) + ")";

            // applyTip finds the choice by label text, not by index, so renaming a label means
            // changing its check in applyTip too.
            final String[] tipAmounts = new String[]{"No Tip", tip15, tip20, tip25};
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle("Add Tip");
            builder.setItems(tipAmounts, (dialog, which) -> onTipSelected(tipAmounts, paymentIntent, dialog, which));
            builder.show();
        }

        private void onTipSelected(String[] tipAmounts, final PaymentIntent paymentIntent, DialogInterface dialog, int which) {
            dialog.dismiss();
            // User make tip selection
            // update the final amount
            // update payment intent
            // capture payment
            new Thread(() -> {
                applyTip(tipAmounts, which, paymentIntent);
            }).start();

        }

        // Example: amount 42.5 with the "20%(...)" label gives tipAmount ceil(8.5) = 9 and
        // finalAmount 51.5, shown as "$51.50". "No Tip" leaves tipAmount at 0, skips the update
        // and confirms the intent at its original amount.
        private void applyTip(String[] tipAmounts, int which, final PaymentIntent paymentIntent) {
            double finalAmount = amount;
            tipAmount = 0;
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
                // finalAmount is sent as String.valueOf(double), so 51.5 becomes "51.5". A null
                // result means the update failed.
                Object updatedIntent = PaymentService.updatePaymentIntent(accessToken, String.valueOf(finalAmount), paymentIntent.getId(), clientId);
                if (updatedIntent == null) {
                    showErrorState(true);
                    showStatus("Failed to update payment intent with tip");
                    showInstruction("Please try again");
                    enableCancel();
                    // Returning here skips confirmPaymentIntent, so nothing is captured and the
                    // user can only cancel.
                    return;
                }
            }
            // Confirms the intent that paymentCallback collected; on success, captureCallback
            // captures it through the backend.
            ReaderController.getInstance().confirmPaymentIntent(paymentIntent, captureCallback);

        }


        @Override
        public void onFailure(TerminalException e) {
            handleError(e);
        }
    };
    /**
     * Used only by the read_reusable_card branch in onCreate. Once a card is read, Cancel is the
     * only action offered.
     */
    private final PaymentMethodCallback reusableCardCallback = new PaymentMethodCallback() {
        @Override
        public void onPaymentMethod(PaymentMethod paymentMethod) {
            enableCancel();
        }

        @Override
        public void onFailure(TerminalException e) {
            // Notify the user that the transaction failed.
            handleError(e);
        }
    };

    /**
     * Weak, so pending SDK callbacks do not keep the activity alive. The show* methods skip their
     * update once it no longer holds the activity.
     */
    WeakReference<FragmentActivity> activityRef;
    /**
     * Parsed from the amount argument in onViewCreated. The tip labels and applyTip both compute
     * from it.
     */
    double amount;
    TextView amountView;
    /**
     * Read from the arguments in onCreate and passed to every PaymentService call.
     */
    String accessToken, clientId;


    /**
     * subtitle is rendered into tv_status by the observer bound in onViewCreated.
     */
    private void setStatusText(String value) {
        viewModel.subtitle.setValue(value);
    }


    /**
     * Shared failure path: red status, e.getErrorMessage() as the instruction text, and the Cancel button shown.
     */
    final void handleError(TerminalException e) {
        showErrorState(true);
        showStatus("Couldn't finish payment");
        showInstruction(e.getErrorMessage());
        enableCancel();
    }

    /**
     * The argument keys must match those read in onCreate, onViewCreated and ReaderReadyCallback. The
     * amount travels as a string and is parsed later.
     */
    public static EventFragment newInstance(String amount, String currency, String accessToken, String clientId) {
        EventFragment fragment = new EventFragment();
        Bundle args = new Bundle();
        args.putString("fave.salon.fave_stylist.fragment.event.EventFragment.amount", amount);
        args.putString("fave.salon.fave_stylist.fragment.event.EventFragment.currency", currency);
        args.putString("fave.salon.fave_stylist.fragment.event.EventFragment.access_token", accessToken);
        args.putString("fave.salon.fave_stylist.fragment.event.EventFragment.client_id", clientId);
        // Always true here, so fragments built by newInstance never reach the read_reusable_card
        // branch in onCreate.
        args.putBoolean("fave.salon.fave_stylist.fragment.event.EventFragment.request_payment", true);
        args.putBoolean("fave.salon.fave_stylist.fragment.event.EventFragment.read_reusable_card", false);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same pattern as the show* methods below. They are called from SDK callbacks and worker
     * threads, so each one posts to the UI thread, where LiveData.setValue must run. Each drops
     * its update when activityRef no longer holds the activity.
     */
    private void showAmount(String amount) {
        Activity activity = activityRef.get();
        if (activity != null)
            activity.runOnUiThread(() -> setAmountText(amount));
    }

    final void showInstruction(String instruction) {
        Activity activity = activityRef.get();
        if (activity != null)
            activity.runOnUiThread(() -> setInstructionText(instruction));
    }

    final void showErrorState(boolean isError) {
        Activity activity = activityRef.get();
        if (activity != null)
            activity.runOnUiThread(() -> applyErrorState(isError));
    }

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

    /**
     * Shows the Cancel button: the loading observer in onViewCreated turns true into VISIBLE.
     */
    final void enableCancel() {
        Activity activity = activityRef.get();
        if (activity != null)
            activity.runOnUiThread(() -> setCancelEnabled());

    }

    private void setCancelEnabled() {
        viewModel.loading.setValue(true);
    }

    /**
     * While a cancelable step is pending, this aborts it. On success with an intent present,
     * cancelCallback follows. With nothing pending, the activity's exitTerminal runs.
     */
    private void onCancelClicked(View view) {
        Cancelable cancelable = viewModel.cancelable;
        if (cancelable != null) {
            cancelable.cancel(new SuccessCallback() {
                @Override
                public void onSuccess() {
                    // Cleared on both outcomes, so the next click finds nothing pending and exits
                    // through exitTerminal.
                    viewModel.cancelable = null;
                    // Before paymentCallback has stored an intent there is nothing to cancel on
                    // the reader, so only the pending step is aborted.
                    if (paymentIntent != null) {

                        ReaderController.getInstance().cancelPaymentIntent(paymentIntent, cancelCallback);


                    }
                }

                @Override
                public void onFailure(TerminalException e) {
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

    /**
     * Reached from the settings button, which ReaderListListener reveals when no saved reader is
     * found. The false argument is passed as it stands.
     */
    private void onSettingsClicked(View ignored) {
        Activity activity = activityRef.get();
        if (activity instanceof ReaderCallbacks)
            ((ReaderCallbacks)activity).showDiscovery(false);
    }


    /**
     * Observer for processing. True paints status and instruction red; false sets the status white
     * and the instruction accent.
     */
    private void applyErrorColors(View view, Boolean isError) {
        TextView tv = view.findViewById(R.id.tv_status);
        tv.setTextColor(getActivity().getResources()
                .getColor(isError?R.color.colorRed:R.color.colorWhite));
        tv = view.findViewById(R.id.tv_instruction);
        tv.setTextColor(getActivity().getResources()
                .getColor(!isError?R.color.colorAccent:R.color.colorRed));
    }

    /**
     * Observer for finished. True shows the settings button and paints status and instruction red;
     * false hides the button and restores white and accent.
     */
    private void applyReaderColors(View view, Boolean ready) {
        TextView tv = view.findViewById(R.id.tv_status);
        tv.setTextColor(getActivity().getResources()
                .getColor(ready?R.color.colorRed:R.color.colorWhite));
        tv = view.findViewById(R.id.tv_instruction);
        tv.setTextColor(getActivity().getResources()
                .getColor(!ready?R.color.colorAccent:R.color.colorRed));
        View settingButton = view.findViewById(R.id.setting_button);
        settingButton.setVisibility(ready?View.VISIBLE:View.GONE);
    }

    private void setAmountText(String text) {
        viewModel.title.setValue(text);
    }

    private void setInstructionText(String text) {
        viewModel.footer.setValue(text);
    }

    /**
     * processing carries the error flag, which applyErrorColors renders.
     */
    private void applyErrorState(boolean isError) {
        viewModel.processing.setValue(isError);
    }

    /**
     * finished carries the settings-button visibility, which applyReaderColors renders.
     */
    private void applySettingsButton(boolean isVisible) {
        viewModel.finished.setValue(isVisible);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(fave.salon.favestylist.R.layout.fragment_event, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        Bundle args = getArguments();
        amountView = view.findViewById(R.id.tv_amount);
        // The arguments must be non-null and hold a numeric amount, or this line throws. For
        // example, "1234.5" becomes 1234.5 and is shown as "$1,234.50".
        amount = Double.parseDouble(args.getString("fave.salon.fave_stylist.fragment.event.EventFragment.amount"));
        amountView.setText("$" + String.format("%,.2f", amount));
        view.findViewById(R.id.cancel_button).setOnClickListener(this::onCancelClicked);
        view.findViewById(R.id.setting_button).setOnClickListener(this::onSettingsClicked);
        // Observers are tied to the view lifecycle, so they stop when the view is destroyed.
        // Mapping: loading to cancel_button visibility, title to tv_amount, subtitle to tv_status,
        // footer to tv_instruction.
        viewModel.loading.observe(getViewLifecycleOwner(), loading ->
                view.findViewById(R.id.cancel_button).setVisibility(loading?View.VISIBLE:View.GONE));
        viewModel.processing.observe(getViewLifecycleOwner(), processing -> applyErrorColors(view, processing));
        viewModel.finished.observe(getViewLifecycleOwner(), ready -> applyReaderColors(view, ready));
        viewModel.title.observe(getViewLifecycleOwner(), title ->
                ((TextView) view.findViewById(R.id.tv_amount)).setText(title));
        viewModel.subtitle.observe(getViewLifecycleOwner(), subtitle ->
                ((TextView) view.findViewById(R.id.tv_status)).setText(subtitle));
        viewModel.footer.observe(getViewLifecycleOwner(), footer ->
                ((TextView) view.findViewById(R.id.tv_instruction)).setText(footer));
    }

    @Override
    public void onDeviceEvent(DeviceEvent deviceEvent) {
        // Reader events and card-input prompts during collection are shown as their toString text
        // on the instruction line.
        showInstruction(deviceEvent.toString());
    }

    @Override
    public void onRequestCardInputOptions(CardInputOptions options) {
        showInstruction(options.toString());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken here, before any SDK call below can report back through it.
        activityRef = new WeakReference<>(getActivity());
        viewModel = new ViewModelProvider(this).get(ListViewModel.class);
        // The payment starts only on first creation; a fragment restored from saved state starts
        // no discovery or collection.
        if (savedInstanceState == null) {
            Bundle args = getArguments();
            if (args != null) {
                accessToken = args.getString("fave.salon.fave_stylist.fragment.event.EventFragment.access_token");
                clientId = args.getString("fave.salon.fave_stylist.fragment.event.EventFragment.client_id");
                // request_payment takes the reader and payment path; read_reusable_card only
                // collects a payment method.
                if (args.getBoolean("fave.salon.fave_stylist.fragment.event.EventFragment.request_payment")) {

                    // Discovery looks for CHIPPER_2X readers; the other two arguments are passed
                    // as they stand.
                    DiscoveryConfiguration config = new DiscoveryConfiguration(0,
                            ReaderModel.CHIPPER_2X, false);

                    // Discovery runs only when no reader is connected. With one connected, the
                    // payment goes on from it (see the else branch).
                    Reader connectedReader = ReaderController.getInstance().getConnectedReader();
                    if (connectedReader == null) {
                        // Found readers go to ReaderListListener, which connects the saved one.
                        // This SuccessCallback only reports how discovery itself ended.
                        ReaderController.getInstance().discoverReaders(config, new ReaderListListener(this, args), new SuccessCallback() {
                            @Override
                            public void onSuccess() {
                                Log.i("Reader list return", "success");
                            }

                            @Override
                            public void onFailure(TerminalException e) {
                                Log.i("Discovering failed", e.getErrorMessage());
                                handleError(e);
                            }
                        });
                    } else {
                        // The backend call in onReader blocks, so it runs off the UI thread.
                        ReaderReadyCallback ready = new ReaderReadyCallback(new ReaderListListener(this, args));
                        new Thread(() -> ready.onReader(connectedReader)).start();
                    }
                } else if (args.getBoolean("fave.salon.fave_stylist.fragment.event.EventFragment.read_reusable_card")) {
                    // The Cancelable goes to the view model so the Cancel button can abort the
                    // card read.
                    viewModel.cancelable = ReaderController.getInstance().collectPaymentMethod(PaymentExtras.Companion.empty(), EventFragment.this, reusableCardCallback);
                }
            }
        }
    }

}
