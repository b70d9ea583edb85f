package com.stripe.stripeterminal;

public final class StatusNotifierProvider implements javax.inject.Provider<StatusNotifier> {

    public static StatusNotifierProvider getInstance() {
        return InstanceHolder.instance;
    }

    public static StatusNotifier createStatusNotifier() {
        return new StatusNotifier();
    }

    @Override
    public StatusNotifier get() {
        return createStatusNotifier();
    }

    private static final class InstanceHolder {
         private static final StatusNotifierProvider instance = new StatusNotifierProvider();
    }
}
