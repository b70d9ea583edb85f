/*
 * Supplies ReaderEventHandler objects through javax.inject.Provider. getInstance() returns one
 * shared factory, while get() and create() build a new handler each time.
 */
package com.stripe.stripeterminal.bluetooth;

public final class ReaderEventHandlerFactory implements javax.inject.Provider<ReaderEventHandler> {
    public static ReaderEventHandlerFactory getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public static ReaderEventHandler create() {
        return new ReaderEventHandler();
    }

    @Override
    public ReaderEventHandler get() {
        return create();
    }

    /**
     * The holder class is initialized, and INSTANCE built, only on the first getInstance() call.
     */
    private static final class InstanceHolder {
        private static final ReaderEventHandlerFactory INSTANCE = new ReaderEventHandlerFactory();
    }
}
