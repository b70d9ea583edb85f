package com.stripe.bbpos.bbdevice001;

/**
 * The write side of a reader link (radio, stream, pipe or audio jack).
 */
abstract class ByteSink {
	abstract void reset();

	abstract void send(byte[] bytes);
}
