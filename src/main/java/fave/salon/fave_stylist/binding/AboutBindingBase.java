/*
 * Holds final references to the ten views of a screen's layout, so callers reach them as typed
 * fields instead of looking them up by id. The class declares no variables and no binding logic.
 * AboutBindingImpl resolves each view from the inflated root and passes it in through the single
 * constructor, after which the fields are never reassigned.
 */
package fave.salon.fave_stylist.binding;

import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.button.MaterialButton;

/**
 * Binding for the reader update screen (fragment_update_reader); it exposes views only and has no
 * variables.
 */
public abstract class AboutBindingBase extends ViewDataBinding {
    public final AppBarLayout appBar;
    public final ScrollView backdrop;
    public final TextView readerDescription;
    public final MaterialButton checkForUpdateButton;
    public final TextView checkForUpdateDescription;
    public final TextView currentVersion;
    public final TextView installDisclaimer;
    public final TextView readerVersion;
    public final TextView cancelButton;
    public final TextView doneButton;

    /**
     * Parameters come in field-name order, which differs from the id-map slot order, so the Impl
     * maps each slot explicitly.
     */
    protected AboutBindingBase(Object _bindingComponent, View _root, int _localFieldCount, AppBarLayout appBar,
            ScrollView backdrop, TextView cancelButton, MaterialButton checkForUpdateButton,
            TextView checkForUpdateDescription, TextView currentVersion, TextView doneButton,
            TextView installDisclaimer, TextView readerDescription, TextView readerVersion) {
        // The local field count tells ViewDataBinding how many observable slots to track;
        // AboutBindingImpl passes 0 because this layout observes nothing.
        super(_bindingComponent, _root, _localFieldCount);
        // Fields are assigned by parameter name, so a caller that swaps two TextView arguments
        // still compiles but exposes the wrong views.
        this.appBar = appBar;
        this.backdrop = backdrop;
        this.readerDescription = readerDescription;
        this.checkForUpdateButton = checkForUpdateButton;
        this.checkForUpdateDescription = checkForUpdateDescription;
        this.currentVersion = currentVersion;
        this.installDisclaimer = installDisclaimer;
        this.readerVersion = readerVersion;
        this.cancelButton = cancelButton;
        this.doneButton = doneButton;
    }
}
