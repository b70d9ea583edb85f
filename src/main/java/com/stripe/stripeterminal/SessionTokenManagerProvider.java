/*
 * A Provider whose get makes a new SessionTokenManager on each call. One shared provider instance
 * is reached through getInstance.
 */
package com.stripe.stripeterminal;

public final class SessionTokenManagerProvider implements javax.inject.Provider<SessionTokenManager> {

    public static SessionTokenManagerProvider getInstance() {
        return InstanceHolder.instance;
    }

    public static SessionTokenManager createSessionTokenManager() {
        return new SessionTokenManager();
    }

    @Override
    public SessionTokenManager get() {
        return createSessionTokenManager();
    }

    /**
     * A holder class, so the shared provider is created on first use of getInstance under the
     * JVM's class-initialization guarantees.
     */
    private static final class InstanceHolder {
         private static final SessionTokenManagerProvider instance = new SessionTokenManagerProvider();
    }
}
