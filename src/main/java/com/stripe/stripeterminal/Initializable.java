package com.stripe.stripeterminal;

import com.stripe.stripeterminal.model.TerminalException2;

public interface Initializable {
    void initialize() throws TerminalException2;
}
