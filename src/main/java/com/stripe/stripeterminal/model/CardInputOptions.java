package com.stripe.stripeterminal.model;

import java.util.List;

/**
 * Holds the input modes a reader accepts; toString joins their labels with " / ", for example
 * "Insert / Swipe / Tap".
 */
public final class CardInputOptions {
    private final List<CardInputMode> options;

    public CardInputOptions(List<? extends CardInputMode> options) {
        k.z.d.j_2.c(options, "options");
        // The list is kept as passed, so later changes by the caller show up in toString.
        this.options = (List<CardInputMode>) options;
    }

    @Override
    public String toString() {
        return k.u.j_2.x(options, " / ", null, null, 0, null, InputModeNameMapper.INSTANCE, 30, null);
    }

    public enum CardInputMode {
        NONE("None"),
        INSERT("Insert"),
        SWIPE("Swipe"),
        TAP("Tap");
        
        private final String label;

        CardInputMode(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return this.label;
        }
    }
}
