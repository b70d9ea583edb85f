package fave.salon.fave_stylist.ui.readers;

import com.stripe.stripeterminal.model.Reader;

/**
 * Handles a tap on a reader in the reader list.
 */
public interface CardReaderPresenter {
  void onReaderClick(Reader reader);
}
