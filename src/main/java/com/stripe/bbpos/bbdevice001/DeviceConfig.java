package com.stripe.bbpos.bbdevice001;

import java.io.ByteArrayOutputStream;

/**
 * The settings of one reader link and its receive side: bytes from the link are put back into frames
 * (0xAA start, 0xCC escapes the next byte, 0xBB end) and each whole frame whose checksum holds goes to
 * the frame listener, without its checksum.
 */
class DeviceConfig {
	static boolean altMode;
	static boolean gcDisabled;
	/**
	 * Instance settings for this link. altMode and gcDisabled are static and shared by every link.
	 */
	boolean useCustomRate;
	int playbackDelay;
	private final FrameListener listener;
	private final ByteArrayOutputStream frame = new ByteArrayOutputStream();
	private boolean inFrame;
	private boolean escaped;

	interface FrameListener {
		void onFrame(byte[] body);
	}

	DeviceConfig(FrameListener listener) {
		this.listener = listener;
	}

	void setPlaybackDelay(int delay) {
		playbackDelay = delay;
	}

	/**
	 * Decoding state is kept in fields between calls, so one frame may arrive over several calls.
	 * Synchronized so that bytes from two threads never interleave within that state.
	 */
	synchronized void onDataReceived(byte[] bytes) {
		for (byte b : bytes) {
			// Checked first, so an escaped 0xAA, 0xBB or 0xCC is stored as data and never starts,
			// ends or escapes a frame.
			if (escaped) {
				frame.write(b);
				escaped = false;
			} else if (b == (byte) 0xAA) {
				// A new start marker drops any unfinished frame.
				frame.reset();
				inFrame = true;
			} else if (!inFrame) {
				// Bytes outside a frame are dropped.
				continue;
			} else if (b == (byte) 0xCC) {
				escaped = true;
			} else if (b == (byte) 0xBB) {
				inFrame = false;
				byte[] body = frame.toByteArray();
				// The body must hold at least one content byte and the checksum byte. An empty
				// frame, a frame holding only a checksum, and a frame whose checksum fails are all
				// dropped silently. For example, AA 01 CC BB 7F BB gives body 01 BB 7F; the
				// content 01 BB is checked against 7F.
				if (body.length > 1) {
					byte[] content = java.util.Arrays.copyOf(body, body.length - 1);
					if (ChecksumUtil.computeLrc(content) == body[body.length - 1]) {
						listener.onFrame(content);
					}
				}
			} else {
				frame.write(b);
			}
		}
	}
}
