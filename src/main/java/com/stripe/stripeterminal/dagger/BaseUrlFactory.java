/*
 * Provider that yields the API base URL from ApiConfig on each get, so a later change to the
 * api.base.url system property shows up in later calls.
 */
package com.stripe.stripeterminal.dagger;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class BaseUrlFactory implements Provider<String> {
    private final ApiConfig baseUrlSource;

    public BaseUrlFactory(ApiConfig baseUrlSource) {
        this.baseUrlSource = baseUrlSource;
    }

    @Override
    public String get() {
        return provideBaseUrl(baseUrlSource);
    }

    public static BaseUrlFactory create(ApiConfig baseUrlSource) {
        return new BaseUrlFactory(baseUrlSource);
    }

    /**
     * Throws a NullPointerException with this message if getBaseUrl returns null.
     */
    public static String provideBaseUrl(ApiConfig baseUrlSource) {
        return Preconditions.checkNotNull(baseUrlSource.getBaseUrl(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
