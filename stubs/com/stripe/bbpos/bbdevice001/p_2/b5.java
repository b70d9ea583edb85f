package com.stripe.bbpos.bbdevice001.p_2;

/** Stand-in for the reader vendor's core: its phone number entry status. */
public enum b5 {
    ENTERED,
    TIMEOUT,
    CANCEL,
    WRONG_LENGTH,
    BYPASS
}
