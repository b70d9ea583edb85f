package com.stripe.stripeterminal.storage

import com.stripe.stripeterminal.logging.LogLevel

/**
 * A log point of a trace, as a record tied to its trace by [traceId].
 */
data class LogPointEntity(
    val message: String?,
    val stackTrace: String,
    val level: LogLevel,
    val timeOffsetMs: Long,
    val traceId: String
)
