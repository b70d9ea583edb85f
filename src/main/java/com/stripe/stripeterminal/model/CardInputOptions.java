/*
 * Wraps a list of card input modes and renders it as readable text, turning each CardInputMode
 * into its label through InputModeNameMapper.
 */
package com.stripe.stripeterminal.model;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class CardInputOptions {
    private final List<CardInputMode> options;

    public CardInputOptions(List<? extends CardInputMode> options) {
        Intrinsics.checkParameterIsNotNull(options, "options");
        this.options = (List<CardInputMode>) options;
    }

    @Override
    public String toString() {
        // The separator is " / ", with no prefix or suffix, and the limit of -1 means the list is
        // never cut short, so "..." never appears; for example, [INSERT, TAP] prints as Insert /
        // Tap.
        return CollectionsKt.joinToString(options, " / ", "", "", -1, "...", InputModeNameMapper.INSTANCE);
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
