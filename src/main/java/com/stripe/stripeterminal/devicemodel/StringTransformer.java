/*
 * Single-method contract that turns one string into another string.
 */
package com.stripe.stripeterminal.devicemodel;

public interface StringTransformer {
    String transform(final String input);
}
