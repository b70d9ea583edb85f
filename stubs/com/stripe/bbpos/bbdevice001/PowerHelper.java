package com.stripe.bbpos.bbdevice001;

/** Stand-in for the power helper of a POS terminal that hosts the reader (hardware not here): never running. */
final class PowerHelper {
	private boolean running;

	boolean isRunning() {
		return running;
	}

	void start() {
		running = true;
	}
}
