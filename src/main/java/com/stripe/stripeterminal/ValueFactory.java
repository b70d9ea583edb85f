package com.stripe.stripeterminal;

import e.h.c.b0;

public final class ValueFactory {
    public final b0 create() {
        return new b0();
    }
}
