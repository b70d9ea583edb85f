package com.stripe.bbpos.bbdevice001.core;

/** Stand-in for the reader vendor's core: its entry mode the reader waits for. */
public enum EntryMode {
    INSERT,
    SWIPE,
    SWIPE_OR_INSERT,
    TAP,
    SWIPE_OR_TAP,
    INSERT_OR_TAP,
    SWIPE_OR_INSERT_OR_TAP
}
