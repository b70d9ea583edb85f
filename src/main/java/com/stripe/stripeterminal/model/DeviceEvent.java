package com.stripe.stripeterminal.model;

/**
 * A prompt for the cardholder raised by the reader during a card read; toString is the text shown.
 */
public enum DeviceEvent {
    RETRY_CARD("Retry card"),
    TRY_ANOTHER_READ_METHOD("Try another read method"),
    SWIPE_CARD("Swipe card"),
    TRY_ANOTHER_CARD("Try another card"),
    REMOVE_CARD("Remove card"),
    MULTIPLE_CONTACTLESS_CARDS_DETECTED("Multiple contactless cards detected"),
    INSERT_CARD("Insert card"),
    INSERT_OR_SWIPE_CARD("Insert or swipe card");

    private final String message;

    DeviceEvent(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        // Returns the display text, not the constant name, so logging shows "Retry card" rather
        // than RETRY_CARD. valueOf still takes the name.
        return message;
    }
}
