package com.stripe.stripeterminal.logging

/**
 * One log line recorded during a [RequestTrace], timed from the start of its trace.
 */
internal data class LogPoint(
    val message: String?,
    val stackTrace: String,
    val level: LogLevel,
    val timeOffsetMs: Long
)
