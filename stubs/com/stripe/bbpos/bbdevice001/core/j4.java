package com.stripe.bbpos.bbdevice001.core;

/** Stand-in for the reader vendor's core: its status value; the simulated reader never reports one. */
public final class j4 {
}
