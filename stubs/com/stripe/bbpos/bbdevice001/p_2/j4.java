package com.stripe.bbpos.bbdevice001.p_2;

/** Stand-in for the reader vendor's core: its status value; the simulated reader never reports one. */
public final class j4 {
}
