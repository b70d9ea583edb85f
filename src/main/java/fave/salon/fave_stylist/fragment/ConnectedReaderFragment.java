/*
 * Shows the reader that ReaderController reports as connected, and wires the update, payment and
 * disconnect buttons to the host activity's ReaderCallbacks.
 */
package fave.salon.fave_stylist.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.stripe.stripeterminal.ReaderController;
import com.stripe.stripeterminal.model.Reader;

import fave.salon.fave_stylist.ReaderCallbacks;
import fave.salon.favestylist.R;

/**
 * The connected reader, and the ways on from it: update it, take a payment, or disconnect and leave.
 */
public class ConnectedReaderFragment extends Fragment {
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_connected_reader, container, false);
    Reader reader = ReaderController.getInstance().getConnectedReader();
    // With no connected reader, the name view keeps the text the layout gave it, and the buttons
    // are still wired.
    if (reader != null) {
      ((TextView) view.findViewById(R.id.reader_name))
          .setText(reader.getDeviceName() + " (" + reader.getDeviceType().getLabel() + ")");
    }
    // The host activity must implement ReaderCallbacks, or this cast throws ClassCastException
    // when the view is created.
    ReaderCallbacks callbacks = (ReaderCallbacks) requireActivity();
    view.findViewById(R.id.update_button).setOnClickListener(v -> callbacks.showUpdateReader());
    view.findViewById(R.id.payment_button).setOnClickListener(v -> callbacks.showPayment());
    view.findViewById(R.id.disconnect_button).setOnClickListener(v -> callbacks.exitTerminal());
    return view;
  }
}
