package com.stripe.bbpos.bbdevice001.p_2;

/** Stand-in for the reader vendor's core: its keypad type. */
public enum d5 {
    KEYPAD,
    PHONE,
    SMARTPOS
}
