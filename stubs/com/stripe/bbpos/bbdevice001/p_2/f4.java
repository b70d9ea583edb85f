package com.stripe.bbpos.bbdevice001.p_2;

/** Stand-in for the reader vendor's core: its entry mode the reader waits for. */
public enum f4 {
    INSERT,
    SWIPE,
    SWIPE_OR_INSERT,
    TAP,
    SWIPE_OR_TAP,
    INSERT_OR_TAP,
    SWIPE_OR_INSERT_OR_TAP
}
