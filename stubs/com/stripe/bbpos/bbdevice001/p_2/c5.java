package com.stripe.bbpos.bbdevice001.p_2;

/** Stand-in for the reader vendor's core: its PIN entry result. */
public enum c5 {
    BYPASS,
    CANCEL,
    ENTERED,
    INCORRECT_PIN,
    KEY_ERROR,
    TIMEOUT,
    WRONG_PIN_LENGTH
}
