package com.stripe.stripeterminal;

public final class SharedHolder {
    public static final SharedHolder INSTANCE = new SharedHolder();
    private static final com.google.gson.Gson sharedConverter = new com.google.gson.Gson();

    private SharedHolder() {
    }

    public final com.google.gson.Gson getSharedConverter() {
        return sharedConverter;
    }
}
