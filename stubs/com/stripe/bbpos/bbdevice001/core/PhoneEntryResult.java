package com.stripe.bbpos.bbdevice001.core;

/** Stand-in for the reader vendor's core: its phone number entry status. */
public enum PhoneEntryResult {
    ENTERED,
    TIMEOUT,
    CANCEL,
    WRONG_LENGTH,
    BYPASS
}
