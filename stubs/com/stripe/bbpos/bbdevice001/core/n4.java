package com.stripe.bbpos.bbdevice001.core;

/** Stand-in for the reader vendor's core: its card data value; the simulated reader never reports one. */
public final class n4 {
}
