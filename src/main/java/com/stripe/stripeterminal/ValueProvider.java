package com.stripe.stripeterminal;

import e.h.c.b0;

public final class ValueProvider implements j.a.a_2<b0> {
    private final ValueFactory factory;

    public ValueProvider(ValueFactory factory) {
        this.factory = factory;
    }

    public static ValueProvider create(ValueFactory factory) {
        return new ValueProvider(factory);
    }

    public static b0 provideNonNull(ValueFactory factory) {
        return f.a.b_2.c(factory.create(), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public b0 get() {
        return provideNonNull(this.factory);
    }
}
