package com.stripe.bbpos.bbdevice001.p_2;

/** Stand-in for the reader vendor's core: its card data value; the simulated reader never reports one. */
public final class n4 {
}
