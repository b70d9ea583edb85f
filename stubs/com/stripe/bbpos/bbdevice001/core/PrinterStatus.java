package com.stripe.bbpos.bbdevice001.core;

/** Stand-in for the reader vendor's core: its printer status. */
public enum PrinterStatus {
    NO_PAPER_OR_COVER_OPENED,
    OVERHEAT,
    SUCCESS,
    WRONG_PRINTER_COMMAND,
    PRINTER_ERROR
}
