package com.stripe.stripeterminal.dagger;

// url for api server
public final class ApiConfig {
    /**
     * Unused holder instance; callers use getBaseUrl on an ApiConfig instance.
     */
    public static final Companion Companion = new Companion();

    public final String getBaseUrl() {
        return "https://api.stripe.com";
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
