/*
 * Resolves the payment status layout's views into a nine-slot array and hands them to
 * PaymentStatusBindingBase. The static block fixes which id lands in which slot, and the
 * constructor reorders the slots into the base's parameter order. There are no variables, so the
 * dirty-flag cycle only records one pending pass, which executeBindings clears without updating
 * any view.
 */
package fave.salon.fave_stylist.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.AppBarLayout;

import fave.salon.favestylist.R;

public class PaymentStatusBindingImpl extends fave.salon.fave_stylist.binding.PaymentStatusBindingBase {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    private long mDirtyFlags = -1L;
    private final ConstraintLayout rootLayout;

    static {
        sViewsWithIds.put(R.id.app_bar, 1);
        // The view mapped as cancel_button is exposed as cancelButton by the base constructor.
        sViewsWithIds.put(R.id.cancel_button, 2);
        sViewsWithIds.put(R.id.setting_button, 3);
        sViewsWithIds.put(R.id.tap_image, 4);
        // Slot 5 holds lbl_amount but is passed as the base's third argument, amountLabel, so slot
        // numbers and parameter positions differ.
        sViewsWithIds.put(R.id.lbl_amount, 5);
        sViewsWithIds.put(R.id.tv_amount, 6);
        sViewsWithIds.put(R.id.tv_status, 7);
        sViewsWithIds.put(R.id.tv_instruction, 8);
    }

    public PaymentStatusBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 9 is one past the highest slot, 8; adding an id needs a larger count.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }

    private PaymentStatusBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Argument order: slot 1 appBar, 2 cancelButton, 5 amountLabel, 3 settingButton, 4
        // tapImage, 6 amountValue, 7 statusLabel, 8 instructionLabel.
        super(bindingComponent, root, 0, (AppBarLayout) bindings[1], (TextView) bindings[2], (TextView) bindings[5], (TextView) bindings[3], (ImageView) bindings[4], (TextView) bindings[6], (TextView) bindings[7], (TextView) bindings[8]);
        rootLayout = (ConstraintLayout) bindings[0];
        // Clears the root's binding tag before setRootTag ties this binding to the root view.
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
                // Any nonzero value makes hasPendingBindings true until the next executeBindings.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

}
