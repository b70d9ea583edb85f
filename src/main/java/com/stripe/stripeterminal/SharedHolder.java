package com.stripe.stripeterminal;

public final class SharedHolder {
    public static final SharedHolder INSTANCE = new SharedHolder();
    private static final e.d.d.f_2 sharedConverter = new e.d.d.f_2();

    private SharedHolder() {
    }

    public final e.d.d.f_2 getSharedConverter() {
        return sharedConverter;
    }
}
