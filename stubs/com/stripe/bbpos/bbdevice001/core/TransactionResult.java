package com.stripe.bbpos.bbdevice001.core;

/** Stand-in for the reader vendor's core: its transaction result. */
public enum TransactionResult {
    APPLICATION_BLOCKED,
    APPROVED,
    CANCELED_OR_TIMEOUT,
    CAPK_FAIL,
    CARD_BLOCKED,
    CARD_NOT_SUPPORTED,
    CONDITION_NOT_SATISFIED,
    DECLINED,
    DEVICE_ERROR,
    ICC_CARD_REMOVED,
    INVALID_ICC_DATA,
    MISSING_MANDATORY_DATA,
    NOT_ACCEPTED,
    NOT_ICC,
    NO_EMV_APPS,
    TERMINATED,
    CANCELED,
    TIMEOUT
}
