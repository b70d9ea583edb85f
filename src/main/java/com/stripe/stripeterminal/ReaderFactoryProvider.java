package com.stripe.stripeterminal;

public final class ReaderFactoryProvider implements j.a.a_2<ConnectionTokenManager> {
    private final j.a.a_2<com.stripe.stripeterminal.callback.ListenerRegistrar> provider;

    public ReaderFactoryProvider(j.a.a_2<com.stripe.stripeterminal.callback.ListenerRegistrar> provider) {
        this.provider = provider;
    }

    public static ReaderFactoryProvider create(j.a.a_2<com.stripe.stripeterminal.callback.ListenerRegistrar> provider) {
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
