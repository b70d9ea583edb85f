/*
 * Hands back a found set of readers as one list that accepts any Reader subtype.
 */
package com.stripe.stripeterminal.callback;

import com.stripe.stripeterminal.model.Reader;

import java.util.List;

public interface ListCallback {
    void onResults(List<? extends Reader> readers);
}
