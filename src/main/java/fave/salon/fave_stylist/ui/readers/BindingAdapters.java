/*
 * Feeds reader lists into the reader RecyclerView. setItems hands a new list to the ReaderAdapter,
 * which copies it and redraws every row. Each row's binding gets the shared presenter once, when
 * created, and its reader on every bind.
 */
package fave.salon.fave_stylist.ui.readers;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.stripe.stripeterminal.model.Reader;

import fave.salon.fave_stylist.binding.ItemBindingBase;
import fave.salon.favestylist.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts the readers into the reader list; each row is a list_item_reader binding.
 */
public class BindingAdapters {
  public static void setItems(RecyclerView view, List<? extends Reader> readers) {
    // Only a ReaderAdapter is updated. With no adapter, or an adapter of another type, the readers
    // are ignored.
    if (view.getAdapter() instanceof ReaderAdapter) {
      ((ReaderAdapter) view.getAdapter()).setReaders(readers);
    }
  }

  /**
   * Rows for the readers, whose taps go to the presenter.
   */
  public static class ReaderAdapter extends RecyclerView.Adapter<ReaderAdapter.ReaderHolder> {
    private final CardReaderPresenter presenter;
    private final List<Reader> readers = new ArrayList<>();

    public ReaderAdapter(CardReaderPresenter presenter) {
      this.presenter = presenter;
    }

    void setReaders(List<? extends Reader> readers) {
      // The list is copied, so later changes to the caller's list are not seen. A null list gives
      // an empty one.
      this.readers.clear();
      if (readers != null) {
        this.readers.addAll(readers);
      }
      notifyDataSetChanged();
    }

    @Override
    public ReaderHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      ItemBindingBase binding = DataBindingUtil.inflate(
          LayoutInflater.from(parent.getContext()), R.layout.list_item_reader, parent, false);
      binding.setPresenter(presenter);
      return new ReaderHolder(binding);
    }

    @Override
    public void onBindViewHolder(ReaderHolder holder, int position) {
      holder.binding.setCardReader(readers.get(position));
      // Running the pending bindings now makes the row show this reader before it is drawn, not on
      // a later frame.
      holder.binding.executePendingBindings();
    }

    @Override
    public int getItemCount() {
      return readers.size();
    }

    static class ReaderHolder extends RecyclerView.ViewHolder {
      final ItemBindingBase binding;

      ReaderHolder(ItemBindingBase binding) {
        super(binding.getRoot());
        this.binding = binding;
      }
    }
  }
}
