/*
 * An injection provider that builds a new ConnectionTokenManager on every get call, passing it the
 * TokenProvider that the wrapped provider returns at that moment. Nothing is cached, so each call
 * yields a separate manager. The static create and provide methods perform the same steps without
 * an instance.
 */
package com.stripe.stripeterminal;

public final class ConnectionTokenManagerProvider implements javax.inject.Provider<ConnectionTokenManager> {
    private final javax.inject.Provider<com.stripe.stripeterminal.callback.TokenProvider> provider;

    public ConnectionTokenManagerProvider(javax.inject.Provider<com.stripe.stripeterminal.callback.TokenProvider> provider) {
        this.provider = provider;
    }

    public static ConnectionTokenManagerProvider create(javax.inject.Provider<com.stripe.stripeterminal.callback.TokenProvider> provider) {
        return new ConnectionTokenManagerProvider(provider);
    }

    public static ConnectionTokenManager provide(com.stripe.stripeterminal.callback.TokenProvider registrar) {
        return new ConnectionTokenManager(registrar);
    }

    @Override
    public ConnectionTokenManager get() {
        return provide(this.provider.get());
    }
}
