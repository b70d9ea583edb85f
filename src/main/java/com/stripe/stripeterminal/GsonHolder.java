/*
 * A singleton that hands every caller the same Gson instance, created once when the class loads.
 */
package com.stripe.stripeterminal;

public final class GsonHolder {
    public static final GsonHolder INSTANCE = new GsonHolder();
    private static final com.google.gson.Gson sharedConverter = new com.google.gson.Gson();

    private GsonHolder() {
    }

    public final com.google.gson.Gson getSharedConverter() {
        return sharedConverter;
    }
}
