/*
 * Writes and flushes each byte array to a piped stream; outside alt mode it then requests
 * finalization and garbage collection, and an IOException is only printed.
 */
package com.stripe.bbpos.bbdevice001;

import java.io.IOException;
import java.io.PipedOutputStream;

final class PipeWriter extends ByteSink {
	private PipedOutputStream pipedOutputStream;

	PipeWriter(DeviceConfig config, PipedOutputStream pipedOutputStream) {
		this.pipedOutputStream = pipedOutputStream;
	}

	@Override
	void reset() {
	}

	@Override
	void send(byte[] bytes) {
		try {
			pipedOutputStream.write(bytes);
			pipedOutputStream.flush();
			if (!DeviceConfig.altMode) {
				Runtime.getRuntime().runFinalization();
				Runtime.getRuntime().gc();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
