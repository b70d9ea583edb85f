/*
 * Starts one reader discovery per view model in onCreate, with the simulated flag taken from the
 * fragment arguments. It publishes found readers and a discovering flag through
 * ReaderListViewModel, which the layout binds to. The list adapter sends taps back to this
 * fragment as the CardReaderPresenter, which connects to the tapped reader and then tells the
 * activity to show it. Discovery and connection errors appear in a dialog.
 */
package fave.salon.fave_stylist.fragment.discovery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.stripe.stripeterminal.ReaderController;
import com.stripe.stripeterminal.callback.ReaderCallback;
import com.stripe.stripeterminal.callback.SuccessCallback;
import com.stripe.stripeterminal.model.DiscoveryConfiguration;
import com.stripe.stripeterminal.model.Reader;
import com.stripe.stripeterminal.model.ReaderModel;
import com.stripe.stripeterminal.model.TerminalException;

import fave.salon.fave_stylist.ReaderCallbacks;
import fave.salon.fave_stylist.binding.ReaderListBindingBase;
import fave.salon.fave_stylist.ui.readers.BindingAdapters;
import fave.salon.fave_stylist.ui.readers.CardReaderPresenter;
import fave.salon.fave_stylist.viewmodel.ReaderListViewModel;
import fave.salon.favestylist.R;

/**
 * Discovers readers (simulated or over Bluetooth), lists them, and connects to the one tapped.
 */
public class DiscoveryFragment extends Fragment implements CardReaderPresenter {
  /**
   * Argument key for the simulated flag. It carries the class name so it does not clash with other
   * keys in the same Bundle.
   */
  private static final String SIMULATED = "fave.salon.fave_stylist.fragment.discovery.DiscoveryFragment.simulated";

  private ReaderListViewModel viewModel;

  public static DiscoveryFragment newInstance(boolean isSimulated) {
    DiscoveryFragment fragment = new DiscoveryFragment();
    Bundle args = new Bundle();
    args.putBoolean(SIMULATED, isSimulated);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    viewModel = new ViewModelProvider(this).get(ReaderListViewModel.class);
    // Reassigned on every creation so the view model points at the current fragment after
    // re-creation.
    viewModel.presenter = this;
    // A non-null Cancelable means this view model already began a discovery, as after a
    // configuration change, so discovery is not started twice.
    if (viewModel.discoveryCancelable == null) {
      viewModel.discovering.setValue(true);
      DiscoveryConfiguration config = new DiscoveryConfiguration(0, ReaderModel.CHIPPER_2X,
          requireArguments().getBoolean(SIMULATED));
      // Each batch of readers replaces the list and clears the discovering flag. Completion and
      // failure clear it too.
      viewModel.discoveryCancelable = ReaderController.getInstance().discoverReaders(config, readers -> {
        viewModel.readers.postValue(readers);
        viewModel.discovering.postValue(false);
      }, new SuccessCallback() {
        @Override
        public void onSuccess() {
          viewModel.discovering.postValue(false);
        }

        @Override
        public void onFailure(TerminalException e) {
          viewModel.discovering.postValue(false);
          showError(e);
        }
      });
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    ReaderListBindingBase binding = DataBindingUtil.inflate(inflater, R.layout.fragment_discovery, container, false);
    // The adapter gets the view model's presenter, which onCreate set to this fragment.
    binding.readersList.setAdapter(new BindingAdapters.ReaderAdapter(viewModel.presenter));
    binding.setLifecycleOwner(getViewLifecycleOwner());
    binding.setModel(viewModel);
    return binding.getRoot();
  }

  @Override
  public void onReaderClick(Reader reader) {
    ReaderController.getInstance().connectReader(reader, new ReaderCallback() {
      @Override
      public void onReader(Reader connected) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
          // The screen change runs on the UI thread because the connection result arrives through
          // a callback.
          activity.runOnUiThread(((ReaderCallbacks) activity)::showConnectedReader);
        }
      }

      @Override
      public void onFailure(TerminalException e) {
        showError(e);
      }
    });
  }

  private void showError(TerminalException e) {
    FragmentActivity activity = getActivity();
    if (activity != null) {
      activity.runOnUiThread(() -> new AlertDialog.Builder(activity)
          .setTitle("Couldn't connect to the reader")
          .setMessage(e.getErrorMessage())
          .setPositiveButton(android.R.string.ok, null)
          .show());
    }
  }
}
