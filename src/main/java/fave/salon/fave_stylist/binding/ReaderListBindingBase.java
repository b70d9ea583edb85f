/*
 * Exposes the views of a reader list screen, including the list, its container, a progress bar and
 * a status label, and declares a ReaderListViewModel variable named model. ReaderListBindingImpl
 * implements setModel. It uses the model's discovering and readers LiveData to switch the views
 * between loading and list states and to feed the list.
 */
package fave.salon.fave_stylist.binding;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;

public abstract class ReaderListBindingBase extends ViewDataBinding {
    public final AppBarLayout appBar;
    public final TextView nearbyReadersLabel;
    public final ConstraintLayout readersContainer;
    public final ProgressBar progressBar;
    public final TextView statusLabel;
    public final RecyclerView readersList;
    public final Toolbar toolbar;
    /**
     * Null until setModel is called; ReaderListBindingImpl treats a null model as not loading and
     * as having no readers.
     */
    protected fave.salon.fave_stylist.viewmodel.ReaderListViewModel mModel;

    protected ReaderListBindingBase(Object _bindingComponent, View _root, int _localFieldCount, AppBarLayout appBar,
            TextView nearbyReadersLabel, ConstraintLayout readersContainer, ProgressBar progressBar,
            TextView statusLabel, RecyclerView readersList, Toolbar toolbar) {
        // ReaderListBindingImpl passes 2 here, one slot for each LiveData it observes.
        super(_bindingComponent, _root, _localFieldCount);
        this.appBar = appBar;
        this.nearbyReadersLabel = nearbyReadersLabel;
        this.readersContainer = readersContainer;
        this.progressBar = progressBar;
        this.statusLabel = statusLabel;
        this.readersList = readersList;
        this.toolbar = toolbar;
    }

    public abstract void setModel(fave.salon.fave_stylist.viewmodel.ReaderListViewModel model);
}
