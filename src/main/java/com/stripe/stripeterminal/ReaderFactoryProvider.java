package com.stripe.stripeterminal;

public final class ReaderFactoryProvider implements javax.inject.Provider<ConnectionTokenManager> {
    private final javax.inject.Provider<com.stripe.stripeterminal.callback.ListenerRegistrar> provider;

    public ReaderFactoryProvider(javax.inject.Provider<com.stripe.stripeterminal.callback.ListenerRegistrar> provider) {
        this.provider = provider;
    }

    public static ReaderFactoryProvider create(javax.inject.Provider<com.stripe.stripeterminal.callback.ListenerRegistrar> provider) {
        return new ReaderFactoryProvider(provider);
    }

    public static ConnectionTokenManager provide(com.stripe.stripeterminal.callback.ListenerRegistrar registrar) {
        return new ConnectionTokenManager(registrar);
    }

    @Override
    public ConnectionTokenManager get() {
        return provide(this.provider.get());
    }
}
