/*
 * Holds one observable enabled flag, which starts false unless the one-argument constructor gives
 * another start value.
 */
package fave.salon.fave_stylist.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class DiscoverViewModel extends ViewModel {
    public final MutableLiveData<Boolean> enabled;

    public DiscoverViewModel() {
        this(false);
    }

    public DiscoverViewModel(boolean enabled) {
        this.enabled = new MutableLiveData<>(enabled);
    }
}
