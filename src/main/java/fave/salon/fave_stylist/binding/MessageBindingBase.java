/*
 * Exposes the message and method text views of a layout as final fields; it has no variables, and
 * MessageBindingImpl supplies both views from its mapped slots.
 */
package fave.salon.fave_stylist.binding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class MessageBindingBase extends ViewDataBinding {
    public final TextView messageLabel;
    public final TextView methodLabel;

    protected MessageBindingBase(Object _bindingComponent, View _root, int _localFieldCount, TextView messageLabel,
            TextView methodLabel) {
        super(_bindingComponent, _root, _localFieldCount);
        this.messageLabel = messageLabel;
        this.methodLabel = methodLabel;
    }
}
