/*
 * Binds a list row to one Reader: the device name goes to nameLabel and the device type's label
 * goes to detailLabel, while taps on the action button reach the presenter. Each setter stores its
 * value, sets a dirty bit (0x1 for the presenter, 0x2 for the reader) and requests a rebind.
 * executeBindings takes and clears the flags under a lock and touches only the views whose inputs
 * changed. Clicks go through a ClickHandler built with callback id 1, which calls onItemClick;
 * that method reads the current reader and presenter at click time.
 */
package fave.salon.fave_stylist.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;
import com.stripe.stripeterminal.model.Reader;
import com.stripe.stripeterminal.model.ReaderModel;

import fave.salon.fave_stylist.ui.readers.CardReaderPresenter;
import fave.salon.favestylist.BR;

/**
 * Implements the click callback interface so the button's clicks route to onItemClick with an id.
 */
public class ItemBindingImpl extends fave.salon.fave_stylist.binding.ItemBindingBase implements fave.salon.fave_stylist.view.listener.ClickHandler.ClickListener {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * No id map is needed; all four slots come from the layout's own binding tags, which the
     * constructor clears afterwards.
     */
    private static final SparseIntArray sViewsWithIds = null;

    /**
     * -1 marks every bit pending until invalidateAll replaces it with 0x4.
     */
    private long mDirtyFlags = -1L;
    private final ConstraintLayout rootLayout;
    private final MaterialButton actionButton;
    private final View.OnClickListener clickListener;

    public ItemBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private ItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (TextView) bindings[1], (TextView) bindings[2]);
        rootLayout = (ConstraintLayout) bindings[0];
        rootLayout.setTag(null);
        actionButton = (MaterialButton) bindings[3];
        actionButton.setTag(null);
        nameLabel.setTag(null);
        detailLabel.setTag(null);
        setRootTag(root);
        // Callback id 1 is passed back to onItemClick for this button.
        clickListener = new fave.salon.fave_stylist.view.listener.ClickHandler(this, 1);
        invalidateAll();
    }

    @Override
    public void setPresenter(CardReaderPresenter Presenter) {
        this.mCardReaderPresenter = Presenter;
        synchronized(this) {
            // Bit 0x1 is outside every mask tested in executeBindings, since the presenter is read
            // only at click time; the rebind still runs but changes no view.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.presenter);
        super.requestRebind();
    }
    @Override
    public void setCardReader(Reader CardReader) {
        this.mCardReader = CardReader;
        synchronized(this) {
            // Bit 0x2 falls inside mask 0x6, so a new reader refreshes both labels on the next
            // pass.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.cardReader);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object variable, int fieldId) {
            return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copy and clear inside one lock, so a setter that runs during this pass sets a fresh
            // bit and schedules another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        Reader cardReader = mCardReader;
        String cardReaderLabel = null;
        String cardReaderModelLabel1 = null;
        ReaderModel cardReaderModel = null;
        // 0x6 covers a reader change (0x2) and a full invalidate (0x4). For example, after only
        // setCardReader the flags are 0x2, and 0x2 & 0x6 = 2, so the labels update but the
        // listener is not set again.
        if ((dirtyFlags & 0x6L) != 0) {
            // A null reader leaves both strings null, so both labels receive null text.
            if(cardReader != null) {
                cardReaderLabel = cardReader.getDeviceName();

                cardReaderModel = cardReader.getDeviceType();
            }


            // Guards against getDeviceType yielding null, which leaves detailLabel's text null.
            if(cardReaderModel != null) {

                cardReaderModelLabel1 = cardReaderModel.getLabel();
            }
        }
        if ((dirtyFlags & 0x4L) != 0) {
            // The listener is attached only on a full invalidate, which the constructor triggers,
            // so later reader or presenter changes keep the same listener.
            this.actionButton.setOnClickListener(this.clickListener);
        }
        if ((dirtyFlags & 0x6L) != 0) {
            // TextViewBindingAdapter.setText writes only when the text differs from what is shown.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.nameLabel, cardReaderLabel);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.detailLabel, cardReaderModelLabel1);
        }
    }

	@Override
    public final void onItemClick(int callbackArg_0, android.view.View callbackArg_1) {
        // Both fields are read when the click happens, so the latest setter values are used; the
        // callback id is not consulted because this row has one button.
        Reader cardReader = mCardReader;
        CardReaderPresenter presenter = mCardReaderPresenter;
        boolean presenterJavaLangObjectNull = false;



        presenterJavaLangObjectNull = (presenter) != (null);
        // With no presenter set the click does nothing; a null reader is still passed through to
        // onReaderClick.
        if (presenterJavaLangObjectNull) {
            presenter.onReaderClick(cardReader);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

}
