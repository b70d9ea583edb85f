/*
 * Exposes the four views of the discover screen as final fields and declares a slot for a
 * DiscoverViewModel. DiscoverBindingImpl supplies the views and implements setViewModel, while
 * this class only stores the model for subclasses to read.
 */
package fave.salon.fave_stylist.binding;

import android.view.View;
import android.widget.ScrollView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.button.MaterialButton;

import fave.salon.fave_stylist.viewmodel.DiscoverViewModel;

public abstract class DiscoverBindingBase extends ViewDataBinding {
    public final AppBarLayout appBar;
    public final ScrollView backdrop;
    public final MaterialButton discoverButton;
    public final Toolbar toolbar;
    /**
     * Null until setViewModel is called.
     */
    protected DiscoverViewModel mViewModel;

    protected DiscoverBindingBase(Object _bindingComponent, View _root, int _localFieldCount, AppBarLayout appBar,
            ScrollView backdrop, MaterialButton discoverButton, Toolbar toolbar) {
        super(_bindingComponent, _root, _localFieldCount);
        this.appBar = appBar;
        this.backdrop = backdrop;
        this.discoverButton = discoverButton;
        this.toolbar = toolbar;
    }

    public abstract void setViewModel(DiscoverViewModel viewModel);
}
