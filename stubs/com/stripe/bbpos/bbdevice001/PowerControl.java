package com.stripe.bbpos.bbdevice001;

/** Stand-in for a POS terminal's reader power switch (hardware not here): keeps the state it is set to. */
final class PowerControl {
	private int state = 1;

	String getStatus() {
		return String.valueOf(state);
	}

	void setState(int state) {
		this.state = state;
	}
}
