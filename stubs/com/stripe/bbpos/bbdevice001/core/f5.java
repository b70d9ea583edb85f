package com.stripe.bbpos.bbdevice001.core;

/** Stand-in for the reader vendor's core: its production-test component value; the simulated reader never reports one. */
public final class f5 {
}
