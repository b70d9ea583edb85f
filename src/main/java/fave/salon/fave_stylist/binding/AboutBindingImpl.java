/*
 * Resolves the views of the reader update layout and hands them to AboutBindingBase. When the
 * class loads, the static block maps each view id to a slot in the bindings array; mapBindings
 * then walks the inflated root and fills 11 slots, with slot 0 holding the root ConstraintLayout.
 * The layout binds no variables, so the dirty-flag cycle only records that one pass is owed:
 * invalidateAll sets a flag, requestRebind schedules executeBindings, and executeBindings clears
 * the flag.
 */
package fave.salon.fave_stylist.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.button.MaterialButton;

import fave.salon.favestylist.R;

public class AboutBindingImpl extends fave.salon.fave_stylist.binding.AboutBindingBase {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps resource id to slot index; indices 1 to 10 must stay below the array size of 11 given
     * to mapBindings, and slot 0 is left for the root.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    /**
     * Starts at -1 (all bits set), so hasPendingBindings reports true even before the
     * constructor's invalidateAll runs.
     */
    private long mDirtyFlags = -1L;
    private final ConstraintLayout rootLayout;

    static {
        sViewsWithIds.put(R.id.app_bar, 1);
        sViewsWithIds.put(R.id.backdrop, 2);
        sViewsWithIds.put(R.id.reader_description, 3);
        sViewsWithIds.put(R.id.reader_version, 4);
        sViewsWithIds.put(R.id.current_version, 5);
        sViewsWithIds.put(R.id.check_for_update_button, 6);
        sViewsWithIds.put(R.id.check_for_update_description, 7);
        sViewsWithIds.put(R.id.install_disclaimer, 8);
        sViewsWithIds.put(R.id.cancel_button, 9);
        sViewsWithIds.put(R.id.done_button, 10);
    }

    public AboutBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 11 is one more than the highest slot used in the static block, so adding a view needs
        // both a new map entry and a larger count.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }

    private AboutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are passed in field-name order: 9 (cancel_button) to cancelButton, 10 (done_button) to
        // doneButton, 3 (reader_description) to readerDescription, 4 (reader_version) to readerVersion.
        super(bindingComponent, root, 0, (AppBarLayout) bindings[1], (ScrollView) bindings[2], (TextView) bindings[9], (MaterialButton) bindings[6], (TextView) bindings[7], (TextView) bindings[5], (TextView) bindings[10], (TextView) bindings[8], (TextView) bindings[3], (TextView) bindings[4]);
        rootLayout = (ConstraintLayout) bindings[0];
        // Clears the layout's binding tag on the root; setRootTag then records this binding on the
        // root view so it can be found again from that view.
        rootLayout.setTag(null);
        setRootTag(root);
        // Called last, after every field is set, so the pass it schedules sees a fully built
        // object.
        invalidateAll();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object variable, int fieldId) {
            // No observable slots are registered (count 0), so no change is ever handled here.
            return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // No view is written; clearing the flags is what makes hasPendingBindings return false
            // afterwards.
            mDirtyFlags = 0;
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
                // Any nonzero value counts as pending for hasPendingBindings.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

}
