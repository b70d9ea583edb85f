package com.stripe.bbpos.bbdevice001.p_2;

/** Stand-in for the reader vendor's core: its session error. */
public enum j5 {
    FIRMWARE_NOT_SUPPORTED,
    INVALID_SESSION,
    INVALID_VENDOR_TOKEN,
    SESSION_NOT_INITIALIZED
}
