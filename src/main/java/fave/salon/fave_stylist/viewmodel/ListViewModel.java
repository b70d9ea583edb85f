/*
 * Holds observable state for a list screen: the items, the loading, processing and finished flags,
 * three title texts and a message. It also holds a Stripe Terminal Cancelable, which stays null
 * until it is assigned from outside.
 */
package fave.salon.fave_stylist.viewmodel;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.stripe.stripeterminal.callback.Cancelable;

import java.util.ArrayList;
import java.util.List;

public class ListViewModel extends ViewModel {

    public final MutableLiveData<Boolean> loading;
    public final MutableLiveData<Boolean> processing;
    public final MutableLiveData<Boolean> finished;
    public MutableLiveData<String> title;
    public MutableLiveData<String> subtitle;
    public MutableLiveData<String> footer;
    /**
     * Created as a MediatorLiveData behind the MutableLiveData type, and it starts with no value,
     * unlike the three flags.
     */
    public MutableLiveData<String> message = new MediatorLiveData<String>();
    public Cancelable cancelable;
    public final MutableLiveData<List<?>> itemsData;
    private List<?> items;

    public ListViewModel() {
        this(new ArrayList<>());
    }

    @SuppressWarnings("unchecked")
    public ListViewModel(List<?> items) {
        this.items = items;
        // The raw MutableLiveData cast produces the wildcard list type, and itemsData starts out
        // holding the same list object as items.
        this.itemsData = (MutableLiveData<List<?>>) new MutableLiveData(items);
        this.loading = new MutableLiveData<>(false);
        this.processing = new MutableLiveData<>(false);
        this.finished = new MutableLiveData<>(false);
        this.title = new MutableLiveData<>();
        this.subtitle = new MutableLiveData<>();
        this.footer = new MutableLiveData<>();
        this.cancelable = null;
    }
}
