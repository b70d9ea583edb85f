package com.stripe.bbpos.bbdevice001;

/** Stand-in for the power helper of a POS terminal that hosts the reader (hardware not here): not running until started. */
final class PowerHelper {
	private boolean running;

	boolean isRunning() {
		return running;
	}

	void start() {
		running = true;
	}
}
