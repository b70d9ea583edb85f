/*
 * Finds the app bar, toolbar, scroll view and button of the discover layout and passes them to
 * DiscoverBindingBase. mapBindings fills a five-slot array from the static id-to-slot map, with
 * slot 0 holding the root. setViewModel stores the model but sets no dirty flag and requests no
 * rebind, and executeBindings reads no variable, so each binding pass only clears the flags.
 */
package fave.salon.fave_stylist.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ScrollView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.button.MaterialButton;

import fave.salon.favestylist.R;

public class DiscoverBindingImpl extends fave.salon.fave_stylist.binding.DiscoverBindingBase {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    private long mDirtyFlags = -1L;
    private final ConstraintLayout rootLayout;

    static {
        sViewsWithIds.put(R.id.app_bar, 1);
        sViewsWithIds.put(R.id.toolbar, 2);
        sViewsWithIds.put(R.id.backdrop, 3);
        sViewsWithIds.put(R.id.discover_button, 4);
    }

    public DiscoverBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 5 is one past the highest slot, 4, used in the static block.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private DiscoverBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The base takes views in the order appBar, backdrop, discoverButton, toolbar, so slot 3
        // is passed before slot 2.
        super(bindingComponent, root, 0, (AppBarLayout) bindings[1], (ScrollView) bindings[3], (MaterialButton) bindings[4], (Toolbar) bindings[2]);
        rootLayout = (ConstraintLayout) bindings[0];
        // Clears the root's binding tag before setRootTag ties this binding to the root view.
        rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void setViewModel(fave.salon.fave_stylist.viewmodel.DiscoverViewModel ViewModel) {
        // Only the reference is stored; the views are not refreshed by this call.
        mViewModel = ViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object variable, int fieldId) {
            return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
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
                // Any nonzero value marks a pending pass; executeBindings tests no bit, so which
                // bit is set has no further effect.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

}
