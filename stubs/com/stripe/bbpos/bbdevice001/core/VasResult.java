package com.stripe.bbpos.bbdevice001.core;

/** Stand-in for the reader vendor's core: its VAS result. */
public enum VasResult {
    SUCCESS,
    INCORRECT_COMMAND_DATA,
    NON_VAS_CARD_DETECTED,
    UNSUPPORTED_APP_VERSION,
    USER_INTERVENTION_REQUIRED,
    VAS_DATA_NOT_ACTIVATED,
    VAS_DATA_NOT_FOUND
}
