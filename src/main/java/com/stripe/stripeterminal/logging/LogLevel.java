package com.stripe.stripeterminal.logging;

/**
 * The level of messages that should be logged.
 */
public enum LogLevel {
    /**
     * Declaration order sets each constant's ordinal, from NONE to VERBOSE.
     */
    NONE,
    ERROR,
    WARNING,
    INFO,
    VERBOSE
}
