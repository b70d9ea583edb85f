/*
 * Shows either a status label or the reader list, depending on the model's discovering flag, and
 * pushes the model's readers into the RecyclerView. Two LiveData fields are observed, in local
 * slots 0 (discovering) and 1 (readers); when either changes, onFieldChange sets its dirty bit.
 * setModel sets 0x4 for a new model and invalidateAll sets 0x8. executeBindings copies and clears
 * these bits, re-registers the LiveData for the current model, reads their values, and applies
 * visibility and items only for the groups that changed.
 */
package fave.salon.fave_stylist.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;

import fave.salon.favestylist.BR;
import fave.salon.favestylist.R;

import java.util.List;

public class ReaderListBindingImpl extends fave.salon.fave_stylist.binding.ReaderListBindingBase {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Only views without binding expressions get ids here, slots 4 to 7; slots 1 to 3 come from
     * the layout's binding tags, which the constructor clears.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    private long mDirtyFlags = -1L;
    private final ConstraintLayout rootLayout;

    static {
        sViewsWithIds.put(R.id.app_bar, 4);
        sViewsWithIds.put(R.id.toolbar, 5);
        sViewsWithIds.put(R.id.nearby_readers_label, 6);
        sViewsWithIds.put(R.id.progress_bar, 7);
    }

    public ReaderListBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 8 is one past the highest slot, 7.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }

    private ReaderListBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 2 is the number of observable slots and matches the updateLiveDataRegistration ids 0 and
        // 1.
        super(bindingComponent, root, 2, (AppBarLayout) bindings[4], (TextView) bindings[6], (ConstraintLayout) bindings[2], (ProgressBar) bindings[7], (TextView) bindings[1], (RecyclerView) bindings[3], (Toolbar) bindings[5]);
        rootLayout = (ConstraintLayout) bindings[0];
        rootLayout.setTag(null);
        readersContainer.setTag(null);
        statusLabel.setTag(null);
        readersList.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

	@Override
	protected boolean onFieldChange(int localFieldId, Object observable, int fieldId) {
		// The slot number tells which LiveData changed: 0 is discovering and 1 is readers; any
		// other slot is ignored.
		switch (localFieldId) {
			case 0 :
				return onChangeIsLoading((MutableLiveData<Boolean>) observable, fieldId);
			case 1 :
				return onChangeReaders((MutableLiveData) observable, fieldId);
		}
		return false;
	}

    private boolean onChangeIsLoading(MutableLiveData<Boolean> isLoading, int fieldId) {
        // fieldId 0 means the whole object changed, which is how a LiveData value update arrives;
        // other ids leave the flags alone.
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            // Returning true asks the base class to schedule a rebind.
            return true;
        }
        return false;
    }

    private boolean onChangeReaders(MutableLiveData vmReaders, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setModel(fave.salon.fave_stylist.viewmodel.ReaderListViewModel Model) {
        this.mModel = Model;
        synchronized(this) {
            // 0x4 is in both masks, 0xd and 0xe, so a new model re-reads and re-registers both
            // LiveData.
            mDirtyFlags |= 0x4L;
        }
        // Property id BR.model tells observers of this binding that the model variable changed.
        notifyPropertyChanged(BR.model);
        super.requestRebind();
    }

    public void invalidateAll() {
        synchronized(this) {
            // 0x8 is also in both masks (0xd = 0x8|0x4|0x1, 0xe = 0x8|0x4|0x2), so a full
            // invalidate refreshes everything.
            mDirtyFlags = 0x8L;
        }
        requestRebind();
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

	@Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        fave.salon.fave_stylist.viewmodel.ReaderListViewModel Model = mModel;
        int isLoadingViewGoneViewVISIBLE = 0;
        int statusLabelAndroidStringIsLoadingTelToStatusLabelViewVISIBLEViewGone = 0;
        List vmReadersGetValue = null;

        // 0xf covers all four input bits, so the nested tests below run only if at least one of
        // them is set.
        if ((dirtyFlags & 0xfL) != 0) {

            // 0xd covers a discovering change, a model change or a full invalidate. For example,
            // flags of 0x2 from a readers update give 0x2 & 0xd = 0, so visibility is left alone.
            if ((dirtyFlags & 0xdL) != 0) {
                    // read viewModel.isLoading
                    LiveData isLoading = Model != null ? Model.discovering : null;
                    // Registering in slot 0 drops any observer on the previous model's LiveData
                    // and observes the new one, or nothing when it is null.
                    updateLiveDataRegistration(0, isLoading);


                    // safeUnbox turns a null model, LiveData or value into false, so the list
                    // shows and the status label hides.
                    boolean isLoadingViewGone = ViewDataBinding.safeUnbox(isLoading != null ? (Boolean) isLoading.getValue() : null);
                if((dirtyFlags & 0xdL) != 0) {
                    if(isLoadingViewGone) {
                            dirtyFlags |= 0x20L;
                            dirtyFlags |= 0x80L;
                    }
                    else {
                            dirtyFlags |= 0x10L;
                            dirtyFlags |= 0x40L;
                    }
                }


                    // read isLoading ? View.GONE : View.VISIBLE
                    isLoadingViewGoneViewVISIBLE = isLoadingViewGone ? View.GONE : View.VISIBLE;
                    // read isLoading ? View.VISIBLE : View.GONE
                    statusLabelAndroidStringIsLoadingTelToStatusLabelViewVISIBLEViewGone = isLoadingViewGone ? View.VISIBLE : View.GONE;
            }
            // 0xe covers a readers change, a model change or a full invalidate.
            if ((dirtyFlags & 0xeL) != 0) {

                    // read viewModel.readers
                    LiveData vmReaders = null;
                    if(Model != null) {
                        vmReaders = Model.readers;
                    }
                    // Slot 1 must match case 1 in onFieldChange so that readers updates set bit
                    // 0x2.
                    updateLiveDataRegistration(1, vmReaders);



                    if (vmReaders != null) {
                        // read viewModel.readers.getValue()
                        vmReadersGetValue = (List) vmReaders.getValue();
                    }
            }
        }
        // The container and the list share one value: when discovering is true both are GONE and
        // the status label is VISIBLE, and the reverse when it is false.
        if ((dirtyFlags & 0xdL) != 0) {
            this.readersContainer.setVisibility(isLoadingViewGoneViewVISIBLE);
            this.statusLabel.setVisibility(statusLabelAndroidStringIsLoadingTelToStatusLabelViewVISIBLEViewGone);
            this.readersList.setVisibility(isLoadingViewGoneViewVISIBLE);
        }
        if ((dirtyFlags & 0xeL) != 0) {
            // vmReadersGetValue is null when the model, the LiveData or its value is null, and it
            // is passed on as is.
            fave.salon.fave_stylist.ui.readers.BindingAdapters.setItems(this.readersList, vmReadersGetValue);
        }
    }
}
