/*
 * Drives a two-step update of the connected reader. A tap of the action button asks
 * ReaderController for an update estimate, and once a check has stored one, a later tap installs
 * it. The view model holds all state (checked, updateAvailable, installing and the two
 * Cancelables), and LiveData observers turn it into button text, colour and visibility. Reader
 * results are written with postValue, which LiveData accepts from any thread. Cancel stops both
 * operations before leaving.
 */
package fave.salon.fave_stylist.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.stripe.stripeterminal.ReaderController;
import com.stripe.stripeterminal.callback.ReaderSoftwareUpdateCallback;
import com.stripe.stripeterminal.callback.SuccessCallback;
import com.stripe.stripeterminal.model.SoftwareUpdateEstimate;
import com.stripe.stripeterminal.model.TerminalException;

import fave.salon.fave_stylist.ReaderCallbacks;
import fave.salon.fave_stylist.binding.AboutBindingBase;
import fave.salon.fave_stylist.viewmodel.UpdateViewModel;
import fave.salon.favestylist.R;

/**
 * Checks the connected reader for a software update and installs it, showing UpdateViewModel's state.
 */
public class UpdateReaderFragment extends Fragment {
  private UpdateViewModel viewModel;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    AboutBindingBase binding = DataBindingUtil.inflate(inflater, R.layout.fragment_update_reader, container, false);
    viewModel = new ViewModelProvider(this).get(UpdateViewModel.class);
    // The reader is read once per view creation. If none is connected, the description views keep
    // their layout text.
    viewModel.reader = ReaderController.getInstance().getConnectedReader();
    if (viewModel.reader != null) {
      binding.readerDescription.setText(
          viewModel.reader.getDeviceName() + " (" + viewModel.reader.getDeviceType().getLabel() + ")");
      binding.readerVersion.setText(viewModel.reader.getFirmwareVersion());
    }
    // Observers are tied to the view lifecycle, so they stop with the view even though the view
    // model lives on.
    viewModel.titleRes.observe(getViewLifecycleOwner(), binding.checkForUpdateButton::setText);
    viewModel.actionEnabled.observe(getViewLifecycleOwner(), binding.checkForUpdateButton::setEnabled);
    viewModel.statusText.observe(getViewLifecycleOwner(), binding.checkForUpdateDescription::setText);
    viewModel.colorRes.observe(getViewLifecycleOwner(), color ->
        binding.checkForUpdateDescription.setTextColor(ContextCompat.getColor(requireContext(), color)));
    viewModel.progressVisible.observe(getViewLifecycleOwner(), visible ->
        binding.installDisclaimer.setVisibility(visible ? View.VISIBLE : View.GONE));
    viewModel.completeVisible.observe(getViewLifecycleOwner(), visible ->
        binding.doneButton.setVisibility(visible ? View.VISIBLE : View.GONE));
    ReaderCallbacks callbacks = (ReaderCallbacks) requireActivity();
    binding.checkForUpdateButton.setOnClickListener(v -> {
      // Taps are ignored while an install runs, so a second install is not started over the first.
      if (viewModel.installing.getValue()) {
        return;
      }
      // Installs only after a finished check gave an estimate. Otherwise, including after a failed
      // check, the tap runs a new check.
      if (viewModel.checked.getValue() && viewModel.updateAvailable.getValue() != null) {
        install(viewModel.updateAvailable.getValue());
      } else {
        checkForUpdate();
      }
    });
    binding.cancelButton.setOnClickListener(v -> {
      cancel(viewModel.checkCancelable);
      cancel(viewModel.installCancelable);
      callbacks.showConnectedReader();
    });
    binding.doneButton.setOnClickListener(v -> callbacks.showConnectedReader());
    return binding.getRoot();
  }

  private void checkForUpdate() {
    // Clearing checked and updateAvailable first means a tap during this check starts another
    // check rather than installing an old estimate.
    viewModel.checked.setValue(false);
    viewModel.updateAvailable.setValue(null);
    viewModel.checking.setValue(true);
    viewModel.checkCancelable = ReaderController.getInstance().checkForUpdate(new ReaderSoftwareUpdateCallback() {
      @Override
      public void onData(SoftwareUpdateEstimate estimate) {
        viewModel.updateAvailable.postValue(estimate);
        viewModel.checked.postValue(true);
      }

      @Override
      public void onFailure(TerminalException e) {
        viewModel.checking.postValue(false);
        showError(e);
      }
    });
  }

  private void install(SoftwareUpdateEstimate update) {
    viewModel.installing.setValue(true);
    // Progress arrives as a percent and is stored as a double. The Cancelable is kept so the
    // cancel button can stop the install.
    viewModel.installCancelable = ReaderController.getInstance().installUpdate(update,
        percent -> viewModel.progress.postValue((double) percent), new SuccessCallback() {
          @Override
          public void onSuccess() {
            viewModel.complete.postValue(true);
          }

          @Override
          public void onFailure(TerminalException e) {
            // Clearing installing on failure lets the next tap act again.
            viewModel.installing.postValue(false);
            showError(e);
          }
        });
  }

  /**
   * A Cancelable is null when its operation never started. The outcome of the cancel is ignored.
   */
  private void cancel(com.stripe.stripeterminal.callback.Cancelable runner) {
    if (runner != null) {
      runner.cancel(new SuccessCallback() {
        @Override
        public void onSuccess() {
        }

        @Override
        public void onFailure(TerminalException e) {
        }
      });
    }
  }

  /**
   * Once the fragment is detached, getActivity is null and the error is dropped. The dialog is
   * posted to the UI thread because this runs from reader callbacks.
   */
  private void showError(TerminalException e) {
    FragmentActivity activity = getActivity();
    if (activity != null) {
      activity.runOnUiThread(() -> new AlertDialog.Builder(activity)
          .setTitle("Couldn't update the reader")
          .setMessage(e.getErrorMessage())
          .setPositiveButton(android.R.string.ok, null)
          .show());
    }
  }
}
