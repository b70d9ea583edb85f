package com.stripe.stripeterminal.model;

/**
 * Function object passed to the join in CardInputOptions.toString, turning each mode into its
 * label.
 */
final class InputModeNameMapper extends k.z.d.k_2<String> implements k.z.c.l_2<CardInputOptions.CardInputMode, String> {
    public static final InputModeNameMapper INSTANCE = new InputModeNameMapper();

    InputModeNameMapper() {
        super(1);
    }

    @Override
    public final String c(CardInputOptions.CardInputMode it) {
        // Rejects a null mode before it is turned into text.
        k.z.d.j_2.c(it, "it");
        return it.toString();
    }
}
