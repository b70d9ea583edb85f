package com.stripe.bbpos.bbdevice001;

/**
 * Switches for the host hardware the reader is attached to.
 */
final class DeviceFlags {
	/**
	 * Static, so one setting applies to every reader in the process.
	 */
	static boolean fastAudio;
	// 1 and 1: the reader sits behind a hardware link that is switched on around each write
	static int hwMode;
	static int hwSubMode;
}
