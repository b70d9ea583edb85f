/*
 * Pairs the two authorization outcomes with fixed code strings that getCode returns unchanged.
 */
package com.stripe.stripeterminal.devicemodel;

public enum AuthResponseCode {
    APPROVAL("8A023030"),
    DECLINE("8A025A33");

    private final String code;

    AuthResponseCode(String code) {
        this.code = code;
    }

    public final String getCode() {
        return code;
    }
}
