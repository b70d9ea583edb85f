package com.stripe.bbpos.bbdevice001.core;

/** Stand-in for the reader vendor's core: its session error. */
public enum SessionError {
    FIRMWARE_NOT_SUPPORTED,
    INVALID_SESSION,
    INVALID_VENDOR_TOKEN,
    SESSION_NOT_INITIALIZED
}
