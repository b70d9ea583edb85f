package fave.salon.fave_stylist.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.stripe.stripeterminal.callback.Cancelable;
import com.stripe.stripeterminal.model.Reader;

import fave.salon.fave_stylist.ui.readers.CardReaderPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the reader list and the discovering flag. discoveryCancelable and presenter stay null until
 * set from outside, so check them before use.
 */
public class ReaderListViewModel extends ViewModel {
    public final MutableLiveData<List<? extends Reader>> readers;
    public final MutableLiveData<Boolean> discovering;
    public Cancelable discoveryCancelable;
    public CardReaderPresenter presenter;

    public ReaderListViewModel() {
        this(new ArrayList<>());
    }

    public ReaderListViewModel(List<Reader> readers) {
        this.readers = new MutableLiveData<>(readers);
        this.discovering = new MutableLiveData<>(false);
        this.discoveryCancelable = null;
        this.presenter = null;
    }
}
