/*
 * Holds the two text labels of a card reader list row and the two variables that drive them: a
 * presenter and a Stripe Terminal Reader. ItemBindingImpl implements both setters, fills the
 * labels from the reader and forwards the row button's clicks to the presenter.
 */
package fave.salon.fave_stylist.binding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.stripe.stripeterminal.model.Reader;

import fave.salon.fave_stylist.ui.readers.CardReaderPresenter;

public abstract class ItemBindingBase extends ViewDataBinding {
    public final TextView nameLabel;
    public final TextView detailLabel;
    /**
     * Both start null until their setters run.
     */
    protected CardReaderPresenter mCardReaderPresenter;
    protected Reader mCardReader;

    protected ItemBindingBase(Object _bindingComponent, View _root, int _localFieldCount, TextView nameLabel,
            TextView detailLabel) {
        super(_bindingComponent, _root, _localFieldCount);
        this.nameLabel = nameLabel;
        this.detailLabel = detailLabel;
    }

    public abstract void setPresenter(CardReaderPresenter presenter);
    public abstract void setCardReader(Reader cardReader);
}
