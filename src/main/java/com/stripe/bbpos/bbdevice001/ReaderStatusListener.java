package com.stripe.bbpos.bbdevice001;

/**
 * Hears of a reader service's status changes.
 */
interface ReaderStatusListener {
}
