package com.stripe.bbpos.bbdevice001.core;

/** Stand-in for the reader vendor's core: its PIN entry result. */
public enum PinEntryResult {
    BYPASS,
    CANCEL,
    ENTERED,
    INCORRECT_PIN,
    KEY_ERROR,
    TIMEOUT,
    WRONG_PIN_LENGTH
}
