/*
 * Names two card events: a card being inserted and a card being removed.
 */
package com.stripe.stripeterminal.model;

public enum CardEvent {
    CARD_INSERTED,
    CARD_REMOVED
}
