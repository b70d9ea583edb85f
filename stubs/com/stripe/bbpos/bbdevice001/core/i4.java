package com.stripe.bbpos.bbdevice001.core;

/** Stand-in for the reader vendor's core: its device info value; the simulated reader never reports one. */
public final class i4 {
}
