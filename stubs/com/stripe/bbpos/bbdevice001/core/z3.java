package com.stripe.bbpos.bbdevice001.core;

/** Stand-in for the reader vendor's core: its slot type value; the simulated reader never reports one. */
public final class z3 {
}
