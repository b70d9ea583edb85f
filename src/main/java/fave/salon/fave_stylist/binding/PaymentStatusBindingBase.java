/*
 * Holds final references to the eight views of a payment status screen: the app bar, cancel and
 * settings buttons, tap image, and the amount, status and instruction text views. No variables are
 * declared. PaymentStatusBindingImpl resolves the views and passes them into this constructor,
 * after which the fields are never reassigned.
 */
package fave.salon.fave_stylist.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.AppBarLayout;

public abstract class PaymentStatusBindingBase extends ViewDataBinding {
    public final AppBarLayout appBar;
    public final TextView cancelButton;
    public final TextView amountLabel;
    public final TextView settingButton;
    public final ImageView tapImage;
    public final TextView amountValue;
    public final TextView statusLabel;
    public final TextView instructionLabel;

    protected PaymentStatusBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
            AppBarLayout appBar, TextView cancelButton, TextView amountLabel, TextView settingButton,
            ImageView tapImage, TextView amountValue, TextView statusLabel, TextView instructionLabel) {
        // Fields are assigned by name, so the caller must match this parameter order; swapping two
        // TextView arguments would compile and expose the wrong views.
        super(_bindingComponent, _root, _localFieldCount);
        this.appBar = appBar;
        this.cancelButton = cancelButton;
        this.amountLabel = amountLabel;
        this.settingButton = settingButton;
        this.tapImage = tapImage;
        this.amountValue = amountValue;
        this.statusLabel = statusLabel;
        this.instructionLabel = instructionLabel;
    }
}
