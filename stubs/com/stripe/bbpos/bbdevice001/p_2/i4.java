package com.stripe.bbpos.bbdevice001.p_2;

/** Stand-in for the reader vendor's core: its device info value; the simulated reader never reports one. */
public final class i4 {
}
