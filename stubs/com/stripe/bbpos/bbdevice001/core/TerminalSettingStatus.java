package com.stripe.bbpos.bbdevice001.core;

/** Stand-in for the reader vendor's core: its terminal-setting (TLV) status. */
public enum TerminalSettingStatus {
    SUCCESS,
    INVALID_VALUE,
    LENGTH_INCORRECT,
    TAG_NOT_ALLOWED_TO_ACCESS,
    TAG_NOT_FOUND,
    TAG_NOT_WRITTEN_CORRECTLY,
    TLV_INCORRECT,
    BOOTLOADER_NOT_SUPPORT,
    USER_DEFINED_DATA_NOT_ENALBLED
}
