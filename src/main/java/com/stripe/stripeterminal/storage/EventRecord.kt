package com.stripe.stripeterminal.storage

/**
 * An event record made from an ApiTrace; [id] is 0 until the record is stored.
 */
data class EventRecord(
    val event: String,
    val scope: String,
    val domain: String,
    val startMillis: Long,
    val id: Long = 0
)
