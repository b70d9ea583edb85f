/*
 * Maps layout resource ids to data binding classes for the six layouts in layoutIds. getDataBinder
 * turns an id into a local constant, checks the root view's tag and builds the matching binding;
 * unknown layouts give null. collectDependencies adds the data binding library's base adapters
 * mapper so its layouts are resolved too.
 */
package fave.salon.fave_stylist;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import fave.salon.fave_stylist.binding.AboutBindingImpl;
import fave.salon.fave_stylist.binding.DiscoverBindingImpl;
import fave.salon.fave_stylist.binding.MessageBindingImpl;
import fave.salon.fave_stylist.binding.ItemBindingImpl;
import fave.salon.fave_stylist.binding.PaymentStatusBindingImpl;
import fave.salon.fave_stylist.binding.ReaderListBindingImpl;
import fave.salon.favestylist.R;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local ids start at 1 because SparseIntArray.get returns 0 for a missing key, which
   * getDataBinder treats as an unknown layout.
   */
  private static final int LAYOUT_FRAGMENTDISCOVERY = 1;
  private static final int LAYOUT_FRAGMENTEVENT = 2;
  private static final int LAYOUT_FRAGMENTTERMINAL = 3;
  private static final int LAYOUT_FRAGMENTUPDATEREADER = 4;
  private static final int LAYOUT_LISTITEMEVENT = 5;
  private static final int LAYOUT_LISTITEMREADER = 6;

  /**
   * Initial capacity 6 matches the six layouts put in the static block.
   */
  private static final SparseIntArray layoutIds = new SparseIntArray(6);

  static {
    layoutIds.put(R.layout.fragment_discovery, LAYOUT_FRAGMENTDISCOVERY);
    layoutIds.put(R.layout.fragment_event, LAYOUT_FRAGMENTEVENT);
    layoutIds.put(R.layout.fragment_terminal, LAYOUT_FRAGMENTTERMINAL);
    layoutIds.put(R.layout.fragment_update_reader, LAYOUT_FRAGMENTUPDATEREADER);
    layoutIds.put(R.layout.list_item_event, LAYOUT_LISTITEMEVENT);
    layoutIds.put(R.layout.list_item_reader, LAYOUT_LISTITEMREADER);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    // A layoutId not in the map yields 0 and falls through to return null.
    int localizedLayoutId = layoutIds.get(layoutId);
    if (localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if (tag == null) {
        // The binding is chosen by the tag on the root view, so an untagged view cannot be matched
        // and this throws rather than returning null.
        throw new RuntimeException("view must have a tag");
      }
      // Each case accepts only the tag "layout/<layout name>_0"; any other tag throws
      // IllegalArgumentException naming the layout. The pairing is fragment_discovery to
      // ReaderListBindingImpl, fragment_event to PaymentStatusBindingImpl, fragment_terminal to
      // DiscoverBindingImpl, fragment_update_reader to AboutBindingImpl, list_item_event to
      // MessageBindingImpl and list_item_reader to ItemBindingImpl.
      switch (localizedLayoutId) {
        case LAYOUT_FRAGMENTDISCOVERY: {
          if ("layout/fragment_discovery_0".equals(tag)) {
            return new ReaderListBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_discovery is invalid. Received: " + tag);
        }
        case LAYOUT_FRAGMENTEVENT: {
          if ("layout/fragment_event_0".equals(tag)) {
            return new PaymentStatusBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_event is invalid. Received: " + tag);
        }
        case LAYOUT_FRAGMENTTERMINAL: {
          if ("layout/fragment_terminal_0".equals(tag)) {
            return new DiscoverBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_terminal is invalid. Received: " + tag);
        }
        case LAYOUT_FRAGMENTUPDATEREADER: {
          if ("layout/fragment_update_reader_0".equals(tag)) {
            return new AboutBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_update_reader is invalid. Received: " + tag);
        }
        case  LAYOUT_LISTITEMEVENT: {
          if ("layout/list_item_event_0".equals(tag)) {
            return new MessageBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for list_item_event is invalid. Received: " + tag);
        }
        case  LAYOUT_LISTITEMREADER: {
          if ("layout/list_item_reader_0".equals(tag)) {
            return new ItemBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for list_item_reader is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for layouts missing from layoutIds, since every known local id returns or
    // throws inside the switch.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
    // A null or empty array gives null before any lookup.
    if (views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutIds.get(layoutId);
    if (localizedLayoutId > 0) {
      // Only the first view's tag is checked; for a known layout an untagged first view throws,
      // and every other case returns null.
      final Object tag = views[0].getTag();
      if (tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }
}
