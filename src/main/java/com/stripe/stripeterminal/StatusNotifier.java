package com.stripe.stripeterminal;

import java.util.ArrayList;
import java.util.List;

public class StatusNotifier {
    private String status;

    private String message;

    private final List<StatusListener> listeners = new ArrayList<>();

    public final void reset() {
        setStatus(null);
        this.message = null;
    }

    public final String getMessage() {
        return this.message;
    }

    public final String getStatus() {
        return this.status;
    }

    public final void addListener(StatusListener listener) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(listener, "listener");
        this.listeners.add(listener);
    }

    public final void setMessage(String message) {
        this.message = message;
    }

    public final void setStatus(String status) {
        this.status = status;

        for (StatusListener listener : listeners) {
            listener.onStatusChanged(status);
        }
    }

    public interface StatusListener {
        void onStatusChanged(String status);
    }
}
