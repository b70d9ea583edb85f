/*
 * Supplies OtaListener objects through javax.inject.Provider: getInstance() returns one shared
 * factory built lazily, while get() and create() build a new listener on every call.
 */
package com.stripe.stripeterminal.bluetooth;

public final class OtaListenerFactory implements javax.inject.Provider<OtaListener> {
    public static OtaListenerFactory getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public static OtaListener create() {
        return new OtaListener();
    }

    @Override
    public OtaListener get() {
        return create();
    }

    private static final class InstanceHolder {
        private static final OtaListenerFactory INSTANCE = new OtaListenerFactory();
    }
}
