package com.stripe.bbpos.bbdevice001.core;

/** Stand-in for the reader vendor's core: its contactless card status. */
public enum ContactlessCardStatus {
    CARD_DETECTED,
    CARD_NOT_SUPPORTED,
    CARD_REMOVED,
    MULTIPLE_CARD_DETECTED,
    TIMEOUT,
    WAITING_CARD_REMOVAL,
    WAITING_FOR_CARD
}
