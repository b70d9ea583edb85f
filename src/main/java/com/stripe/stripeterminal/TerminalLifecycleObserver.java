package com.stripe.stripeterminal;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * The one lifecycle hook the application registers for the terminal, with the activity callbacks
 * and the memory-trim level it forwards. The terminal keeps no per-activity state, so nothing here
 * acts on them.
 */
public final class TerminalLifecycleObserver implements Application.ActivityLifecycleCallbacks {
    public static final Companion Companion = new Companion();
    /**
     * Created eagerly. With the constructor private, Companion.getInstance() is the only way to
     * obtain it, so every registration uses this one object.
     */
    private static final TerminalLifecycleObserver instance = new TerminalLifecycleObserver();

    private TerminalLifecycleObserver() {
    }

    /**
     * This is not an ActivityLifecycleCallbacks method: callers pass the trim level and the
     * application themselves.
     */
    public void onTrimMemory(int level, Application application) {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    public static final class Companion {
        private Companion() {
        }

        public TerminalLifecycleObserver getInstance() {
            return instance;
        }
    }
}
