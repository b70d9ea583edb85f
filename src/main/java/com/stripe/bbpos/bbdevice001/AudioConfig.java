package com.stripe.bbpos.bbdevice001;

/**
 * Settings of the audio-jack link: preamble and lead-in cells, volume offset and the custom sample rate.
 */
final class AudioConfig {
	/**
	 * These fields are static, so a change applies to every audio link in the process.
	 */
	static int minSamples = 32;
	static int maxSamples = 8;
	static int volumeOffset = 0;
	static double customSampleRate = 11025;
	static int standardRateSetting = 100;
	static int customRateSetting = 100;
}
