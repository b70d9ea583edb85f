package com.stripe.stripeterminal.dagger;

import android.content.Context;

import com.stripe.stripeterminal.StatusNotifier;

import javax.inject.Provider;

/**
 * Provides the COTS adapter as Object, or null when the COTS SDK is absent.
 */
public final class CotsAdapterFactory implements Provider<Object> {
    private final CotsLoader module;

    private final Provider<Context> contextProvider;

    private final Provider<StatusNotifier> statusNotifierProvider;

    public CotsAdapterFactory(CotsLoader module, Provider<Context> contextProvider,
            Provider<StatusNotifier> statusNotifierProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
        this.statusNotifierProvider = statusNotifierProvider;
    }

    @Override
    public Object get() {
        // Each call runs loadCots again and registers another session listener unless this
        // provider is scoped.
        return provideCotsAdapter(module, contextProvider.get(), statusNotifierProvider.get());
    }

    public static CotsAdapterFactory create(CotsLoader module, Provider<Context> contextProvider,
            Provider<StatusNotifier> statusNotifierProvider) {
        return new CotsAdapterFactory(module, contextProvider, statusNotifierProvider);
    }

    public static Object provideCotsAdapter(CotsLoader module, Context context,
            StatusNotifier statusManager) {
        // No null check here, unlike other factories, because null means COTS is absent.
        Object obj = module.loadCots(context, statusManager);

        return obj;
    }
}
