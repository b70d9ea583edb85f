/*
 * Inflates the terminal layout with data binding and keeps the simulated switch in step with
 * DiscoverViewModel.enabled. On a tap of discover, it asks the activity to show discovery with the
 * current value.
 */
package fave.salon.fave_stylist.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import fave.salon.fave_stylist.ReaderCallbacks;
import fave.salon.fave_stylist.binding.DiscoverBindingBase;
import fave.salon.fave_stylist.viewmodel.DiscoverViewModel;
import fave.salon.favestylist.R;

/**
 * The start screen: discover readers, simulated ones when the switch (DiscoverViewModel.enabled) is on.
 */
public class TerminalFragment extends Fragment {
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    DiscoverBindingBase binding = DataBindingUtil.inflate(inflater, R.layout.fragment_terminal, container, false);
    // Scoping the view model to this fragment lets enabled outlive a rebuilt view, so the switch
    // is restored from it just below.
    DiscoverViewModel viewModel = new ViewModelProvider(this).get(DiscoverViewModel.class);
    binding.setViewModel(viewModel);
    CompoundButton simulated = binding.getRoot().findViewById(R.id.simulated_switch);
    simulated.setChecked(viewModel.enabled.getValue());
    // Each toggle writes straight to enabled, so the discover button reads the latest choice when
    // tapped, not the value at creation.
    simulated.setOnCheckedChangeListener((button, checked) -> viewModel.enabled.setValue(checked));
    binding.discoverButton.setOnClickListener(
        v -> ((ReaderCallbacks) requireActivity()).showDiscovery(viewModel.enabled.getValue()));
    return binding.getRoot();
  }
}
