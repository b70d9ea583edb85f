package com.stripe.bbpos.bbdevice001.core;

/** Stand-in for the reader vendor's core: its keypad type. */
public enum KeypadType {
    KEYPAD,
    PHONE,
    SMARTPOS
}
