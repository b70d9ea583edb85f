/*
 * Reads the amount typed into amount_input when charge is tapped, and passes it with currency usd
 * to the activity's startPayment.
 */
package fave.salon.fave_stylist.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import fave.salon.fave_stylist.ReaderCallbacks;
import fave.salon.favestylist.R;

/**
 * Takes the amount of a payment (whole dollars) and hands it to the payment screen.
 */
public class PaymentFragment extends Fragment {
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_payment, container, false);
    EditText amount = view.findViewById(R.id.amount_input);
    view.findViewById(R.id.charge_button).setOnClickListener(v -> {
      // An empty field shows the amount hint as an error and starts no payment.
      if (amount.length() == 0) {
        amount.setError(getString(R.string.amount_hint));
        return;
      }
      ((ReaderCallbacks) requireActivity()).startPayment(Integer.parseInt(amount.getText().toString()), "usd");
    });
    return view;
  }
}
