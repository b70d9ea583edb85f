package com.stripe.stripeterminal.devicemodel;

/**
 * getValue returns a snake_case string for each constant, which is distinct from the constant
 * name.
 */
public enum ReaderErrorType {
    CHIP_ERROR("chip_error"),
    EMPTY_CANDIDATE_LIST("empty_candidate_list");

    private final String value;

    ReaderErrorType(String value) {
        this.value = value;
    }

    public final String getValue() {
        return value;
    }
}
