/*
 * Provider for the optional COTS adapter: each get pulls a Context and a SessionTokenManager from
 * their providers and hands them to CotsLoader.loadCots.
 */
package com.stripe.stripeterminal.dagger;

import android.content.Context;

import com.stripe.stripeterminal.SessionTokenManager;

import javax.inject.Provider;

public final class CotsAdapterFactory implements Provider<Object> {
    private final CotsLoader module;

    private final Provider<Context> contextProvider;

    private final Provider<SessionTokenManager> sessionTokenManagerProvider;

    public CotsAdapterFactory(CotsLoader module, Provider<Context> contextProvider,
            Provider<SessionTokenManager> sessionTokenManagerProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
        this.sessionTokenManagerProvider = sessionTokenManagerProvider;
    }

    @Override
    public Object get() {
        return provideCotsAdapter(module, contextProvider.get(), sessionTokenManagerProvider.get());
    }

    public static CotsAdapterFactory create(CotsLoader module, Provider<Context> contextProvider,
            Provider<SessionTokenManager> sessionTokenManagerProvider) {
        return new CotsAdapterFactory(module, contextProvider, sessionTokenManagerProvider);
    }

    /**
     * No null check here, unlike the checked providers in this package, because loadCots returns
     * null when the COTS classes are absent; a version mismatch surfaces as a RuntimeException
     * instead.
     */
    public static Object provideCotsAdapter(CotsLoader module, Context context,
            SessionTokenManager sessionTokenManager) {
        return module.loadCots(context, sessionTokenManager);
    }
}
