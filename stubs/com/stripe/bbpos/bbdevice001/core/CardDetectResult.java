package com.stripe.bbpos.bbdevice001.core;

/** Stand-in for the reader vendor's core: its card detect result. The order of the constants is the one DeviceListenerAdapter.onReturnMagStripeCardNumber switches on by ordinal. */
public enum CardDetectResult {
    NO_CARD,
    INSERTED_CARD,
    NOT_ICC,
    BAD_SWIPE,
    MCR,
    MAG_HEAD_FAIL,
    USE_ICC_CARD,
    TAP_CARD_DETECTED,
    KEY_ERROR,
    MANUAL_PAN_ENTRY,
    CARD_NOT_SUPPORTED
}
