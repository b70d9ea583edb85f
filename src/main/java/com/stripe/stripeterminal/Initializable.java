/*
 * A contract for components set up by a single initialize call that may throw TerminalException.
 */
package com.stripe.stripeterminal;

import com.stripe.stripeterminal.model.TerminalException;

public interface Initializable {
    void initialize() throws TerminalException;
}
