package com.stripe.bbpos.bbdevice001;

/**
 * The service a reader session registers with to hear of status changes.
 */
final class ReaderService {
	void addListener(ReaderStatusListener listener) {
	}
}
