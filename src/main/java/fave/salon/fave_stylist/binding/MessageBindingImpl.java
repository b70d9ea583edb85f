/*
 * Locates the message and method TextViews under a LinearLayout root and passes them to
 * MessageBindingBase. With no variables and no observed fields, the dirty flag only records that
 * one initial binding pass is owed. executeBindings clears that flag without touching any view.
 */
package fave.salon.fave_stylist.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import fave.salon.favestylist.R;

public class MessageBindingImpl extends fave.salon.fave_stylist.binding.MessageBindingBase {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    private long mDirtyFlags = -1L;
    private final LinearLayout rootLayout;

    static {
        sViewsWithIds.put(R.id.message, 1);
        sViewsWithIds.put(R.id.method, 2);
    }

    public MessageBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Three slots: root at 0, message at 1 and method at 2, matching the static map.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    private MessageBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (TextView) bindings[1], (TextView) bindings[2]);
        rootLayout = (LinearLayout) bindings[0];
        // Clears the root's binding tag; setRootTag then ties this binding to the root view.
        rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object variable, int fieldId) {
            return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Only clearing: no view is written, and hasPendingBindings becomes false.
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
                // Any nonzero value keeps hasPendingBindings true until the next executeBindings.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

}
