/*
 * Kotlin function object that maps a CardInputMode to its display label; CardInputOptions.toString
 * passes its shared INSTANCE to joinToString.
 */
package com.stripe.stripeterminal.model;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class InputModeNameMapper extends Lambda<String> implements Function1<CardInputOptions.CardInputMode, String> {
    public static final InputModeNameMapper INSTANCE = new InputModeNameMapper();

    InputModeNameMapper() {
        // Declares arity 1, matching the single argument that invoke takes.
        super(1);
    }

    @Override
    public final String invoke(CardInputOptions.CardInputMode it) {
        Intrinsics.checkParameterIsNotNull(it, "it");
        return it.toString();
    }
}
