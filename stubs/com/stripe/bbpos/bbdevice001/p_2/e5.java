package com.stripe.bbpos.bbdevice001.p_2;

/** Stand-in for the reader vendor's core: its printer status. */
public enum e5 {
    NO_PAPER_OR_COVER_OPENED,
    OVERHEAT,
    SUCCESS,
    WRONG_PRINTER_COMMAND,
    PRINTER_ERROR
}
