/*
 * Turns reader software update state into display values for an update screen. The inputs are the
 * checking, checked, installing, complete, progress and updateAvailable LiveData fields. Each
 * MediatorLiveData output observes some of them, and when one changes it recomputes through a
 * refresh method that calls a private getter reading the current inputs. As LiveData does for
 * mediator sources, the outputs recompute only while they are observed. The reader and the two
 * Cancelables are held for callers and start as null.
 */
package fave.salon.fave_stylist.viewmodel;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.stripe.stripeterminal.callback.Cancelable;
import com.stripe.stripeterminal.model.Reader;
import com.stripe.stripeterminal.model.SoftwareUpdateEstimate;

import fave.salon.favestylist.R;

public class UpdateViewModel extends AndroidViewModel {
    public MutableLiveData<Boolean> checking;
    public MutableLiveData<Boolean> checked;
    public MutableLiveData<Boolean> installing;
    public MutableLiveData<Boolean> complete;
    public MutableLiveData<Double> progress;
    public MediatorLiveData<Boolean> progressVisible;
    public MediatorLiveData<Boolean> actionEnabled;
    public MediatorLiveData<Integer> colorRes;
    public MediatorLiveData<Integer> titleRes;
    public MediatorLiveData<String> statusText;
    public MediatorLiveData<Boolean> retryVisible;
    public MediatorLiveData<Boolean> completeVisible;
    /**
     * Holds the estimate of an update found by a check, or null when none was found; several
     * outputs test it for null to tell the two check outcomes apart.
     */
    public MutableLiveData<SoftwareUpdateEstimate> updateAvailable;
    public Cancelable checkCancelable;
    public Cancelable installCancelable;
    public Reader reader;

    public UpdateViewModel(Application application) {
        super(application);
        this.progressVisible = new MediatorLiveData<>();
        this.actionEnabled = new MediatorLiveData<>();
        this.colorRes = new MediatorLiveData<>();
        this.titleRes = new MediatorLiveData<>();
        this.statusText = new MediatorLiveData<>();
        this.retryVisible = new MediatorLiveData<>();
        this.completeVisible = new MediatorLiveData<>();
        this.checkCancelable = null;
        this.installCancelable = null;
        this.reader = null;
        // Inputs get non-null start values because the getters unbox the Boolean flags directly,
        // so setting checking, checked, installing or complete to null would throw when an output
        // recomputes.
        this.progress = new MutableLiveData<>(0.0);
        this.checking = new MutableLiveData<>(false);
        this.checked = new MutableLiveData<>(false);
        this.installing = new MutableLiveData<>(false);
        this.complete = new MutableLiveData<>(false);
        this.updateAvailable = new MutableLiveData<>(null);
        // One observer serves every source of a mediator; it ignores the emitted value and rereads
        // all inputs, so the result does not depend on which source changed.
        final Observer<Object> setProgressVisible = this::refreshProgressVisible;
        this.progressVisible.addSource(this.checking, setProgressVisible);
        this.progressVisible.addSource(this.checked, setProgressVisible);
        this.progressVisible.addSource(this.installing, setProgressVisible);
        this.progressVisible.addSource(this.updateAvailable, setProgressVisible);
        final Observer<Object> setActionEnabled = this::refreshActionEnabled;
        this.actionEnabled.addSource(this.installing, setActionEnabled);
        this.actionEnabled.addSource(this.complete, setActionEnabled);
        this.actionEnabled.addSource(this.checking, setActionEnabled);
        this.actionEnabled.addSource(this.checked, setActionEnabled);
        this.actionEnabled.addSource(this.updateAvailable, setActionEnabled);
        // Only checking and checked feed the colour, which matches the values getIndicatorColor
        // reads.
        final Observer<Boolean> setColor = this::refreshColor;
        this.colorRes.addSource(this.checking, setColor);
        this.colorRes.addSource(this.checked, setColor);
        final Observer<Object> setTitle = this::refreshTitle;
        this.titleRes.addSource(this.checking, setTitle);
        this.titleRes.addSource(this.checked, setTitle);
        this.titleRes.addSource(this.installing, setTitle);
        this.titleRes.addSource(this.updateAvailable, setTitle);
        // updateAvailable is not a source here, so a change to it alone leaves statusText
        // unchanged until checking, checked, installing, complete or progress changes.
        final Observer<Object> setStatusText = this::refreshStatusText;
        this.statusText.addSource(this.checking, setStatusText);
        this.statusText.addSource(this.checked, setStatusText);
        this.statusText.addSource(this.installing, setStatusText);
        this.statusText.addSource(this.complete, setStatusText);
        this.statusText.addSource(this.progress, setStatusText);
        final Observer<Object> setRetryVisible = this::refreshRetryVisible;
        this.retryVisible.addSource(this.complete, setRetryVisible);
        this.retryVisible.addSource(this.checking, setRetryVisible);
        this.retryVisible.addSource(this.checked, setRetryVisible);
        this.retryVisible.addSource(this.installing, setRetryVisible);
        this.retryVisible.addSource(this.updateAvailable, setRetryVisible);
        final Observer<Object> setCompleteVisible = this::refreshComplete;
        this.completeVisible.addSource(this.installing, setCompleteVisible);
        this.completeVisible.addSource(this.complete, setCompleteVisible);
    }

    /**
     * Both branches give the white platform colour, so colorRes holds that resource in every
     * state.
     */
    private int getIndicatorColor() {
        if (this.checking.getValue() && !this.checked.getValue()) {
            return android.R.color.white;
        }
        return android.R.color.white;
    }

    /**
     * The tests run in order and the first match wins. For example, checking and checked true with
     * installing false and no estimate gives no_update_available. Installing true with checking
     * false skips the first two tests and gives update_in_progress.
     */
    private int getTitleRes() {
        if (this.checking.getValue() && !this.checked.getValue()) {
            return R.string.checking_for_update;
        }
        if (this.checking.getValue() && this.checked.getValue() && !this.installing.getValue()) {
            return (this.updateAvailable.getValue() != null) ? R.string.install_update : R.string.no_update_available;
        }
        if (this.installing.getValue()) {
            return R.string.update_in_progress;
        }
        return R.string.check_for_update;
    }

    /**
     * Installing true with complete false gives false, and every other flag combination gives
     * true.
     */
    private boolean isActionEnabled() {
        return !this.installing.getValue() || this.complete.getValue() || (this.checking.getValue() && this.checked.getValue() && !this.installing.getValue() && this.updateAvailable.getValue() != null);
    }

    private String getStatusText() {
        final Context context = this.getApplication().getApplicationContext();
        if (this.checking.getValue() && !this.checked.getValue()) {
            return context.getString(R.string.checking_for_update);
        }
        if (this.checking.getValue() && this.checked.getValue() && !this.installing.getValue() && this.updateAvailable.getValue() != null) {
            // Fills the explanation with the estimate's version and time label; this branch is
            // reached only when the estimate is non-null.
            return context.getString(R.string.install_explanation, this.updateAvailable.getValue().getVersion(), this.updateAvailable.getValue().getTimeEstimate().getLabel());
        }
        if (this.installing.getValue()) {
            // Progress is a fraction scaled to a whole percent: 0.423 becomes Math.round(42.3) =
            // 42, which Double.toString prints as "42.0", and a null progress counts as 0.
            return (this.complete.getValue() ? context.getString(R.string.update_complete) : context.getString(R.string.update_progress, Double.toString(Math.round(((this.progress.getValue() != null) ? this.progress.getValue() : 0.0) * 100.0))));
        }
        return context.getString(R.string.update_explanation);
    }

    /**
     * True while a check runs, while a found update waits to install, and for the whole install,
     * including after complete is set.
     */
    private boolean isBusy() {
        return (this.checking.getValue() && !this.checked.getValue()) || (this.checking.getValue() && this.checked.getValue() && !this.installing.getValue() && this.updateAvailable.getValue() != null) || (this.installing.getValue());
    }

    /**
     * Retry shows after an install completes, or after a finished check that found no update.
     */
    private boolean shouldShowRetry() {
        return this.complete.getValue() || (this.checking.getValue() && this.checked.getValue() && !this.installing.getValue() && this.updateAvailable.getValue() == null);
    }

    /**
     * complete counts only together with installing, so complete on its own leaves the complete
     * view hidden.
     */
    private boolean isUpdateComplete() {
        return this.installing.getValue() && this.complete.getValue();
    }

    private void refreshProgressVisible(final Object o) {
        this.progressVisible.setValue(this.isBusy());
    }

    private void refreshActionEnabled(final Object o) {
        this.actionEnabled.setValue(this.isActionEnabled());
    }

    private void refreshColor(final Boolean b) {
        this.colorRes.setValue(this.getIndicatorColor());
    }

    private void refreshTitle(final Object o) {
        this.titleRes.setValue(this.getTitleRes());
    }

    private void refreshStatusText(final Object o) {
        this.statusText.setValue(this.getStatusText());
    }

    private void refreshRetryVisible(final Object o) {
        this.retryVisible.setValue(this.shouldShowRetry());
    }

    private void refreshComplete(final Object o) {
        this.completeVisible.setValue(this.isUpdateComplete());
    }
}
