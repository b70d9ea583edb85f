package com.stripe.stripeterminal.rpc;

import com.stripe.stripeterminal.devicemodel.StringTransformer;

/**
 * The encoder of an RPC envelope's content: the content JSON goes out as it is, so the receiver
 * reads it back unchanged.
 */
public final class PlainContentTransformer implements StringTransformer {
    @Override
    public String transform(String input) {
        // Identity: the same string instance is returned, and null stays null.
        return input;
    }
}
