/*
 * Bridges session token updates to the COTS adapter, which is held only as an Object, by looking
 * up onSessionTokenChanged(String) on its class at every call.
 */
package com.stripe.stripeterminal.dagger;

import com.stripe.stripeterminal.SessionTokenManager;

/**
 * Forwards session token changes to the COTS adapter's onSessionTokenChanged method.
 */
public final class CotsSessionListener implements SessionTokenManager.SessionTokenListener {
    final Object adapter;
    final Class adapterClass;

    CotsSessionListener(Class adapterClass, Object adapter) {
        this.adapterClass = adapterClass;
        this.adapter = adapter;
    }

    @Override
    public void onSessionTokenChanged(String sessionToken) {
        try {
            // Any lookup or invocation failure, such as NoSuchMethodException or an
            // InvocationTargetException wrapping the adapter's own exception, is rethrown
            // unchecked.
            this.adapterClass.getMethod("onSessionTokenChanged", String.class).invoke(this.adapter, sessionToken);
        } catch (Throwable error) {
            throw rethrow(error);
        }
    }

    // Rethrows checked reflection exceptions unchanged.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
