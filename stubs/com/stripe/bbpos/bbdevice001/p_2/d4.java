package com.stripe.bbpos.bbdevice001.p_2;

/** Stand-in for the reader vendor's core: its battery level. */
public enum d4 {
    CRITICALLY_LOW,
    LOW
}
