package com.stripe.stripeterminal.dagger;

// url for api server (system property api.base.url, default the live API)
public final class ApiConfig {
    /**
     * Unused holder instance; callers use getBaseUrl on an ApiConfig instance.
     */
    public static final Companion Companion = new Companion();

    public final String getBaseUrl() {
        return System.getProperty("api.base.url", "https://api.stripe.com");
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
