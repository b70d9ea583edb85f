package com.stripe.stripeterminal.devicemodel;

/**
 * How the card was read, from the POS entry mode a reader reports in EMV tag 9F39, with the value
 * the payments API takes as read_method.
 */
public enum ReadMethod {
    MAGNETIC_STRIPE_TRACK_2("90", "magnetic_stripe_track2"),
    MAGNETIC_STRIPE_FALLBACK("80", "magnetic_stripe_fallback"),
    CONTACTLESS_MAGSTRIPE_MODE("91", "contactless_magstripe_mode"),
    CONTACT_EMV("05", "contact_emv"),
    CONTACTLESS_EMV("07", "contactless_emv");

    private final String posEntryMode;
    private final String apiValue;

    ReadMethod(String posEntryMode, String apiValue) {
        this.posEntryMode = posEntryMode;
        this.apiValue = apiValue;
    }

    public final String getApiValue() {
        return apiValue;
    }

    /**
     * Matching is by exact string, so the two-digit form is needed, e.g. "05", not "5". An unknown
     * value or null throws IllegalArgumentException.
     */
    public static ReadMethod fromValue(String posEntryMode) {
        for (ReadMethod method : values()) {
            if (method.posEntryMode.equals(posEntryMode)) {
                return method;
            }
        }
        throw new IllegalArgumentException("Unknown POS entry mode " + posEntryMode);
    }
}
