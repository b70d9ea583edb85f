/*
 * Turns byte payloads into 44.1 kHz stereo 8-bit audio and plays it on the music stream. Each send
 * starts its own thread. That thread encodes the bytes, stores the expected playback time in the
 * settings, sets the stream volume, replaces the current AudioTrack and sleeps until playback
 * should end. A static lock covers all of these steps from the volume change on, so sends from any
 * instance play one after another.
 */
package com.stripe.bbpos.bbdevice001;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import app.emv.AudioEncoder;

final class AudioPlayer extends ByteSink {
	private static final Object volumeLock = new Object(); // shared by all instances to serialize volume changes and playback
	private Device device;
	private DeviceConfig settings;
	private boolean volumeBoost;
	private AudioTrack track;

	AudioPlayer(Device device, DeviceConfig settings) {
		this.device = device;
		this.settings = settings;
	}

	@Override
	void reset() {
		if (track != null) {
			try {
				track.stop();
				track.release();
				track = null;
			} catch (Exception e) {
			}
		}
	}

	@Override
	void send(byte[] bytes) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int min = AudioConfig.minSamples;
				int max = AudioConfig.maxSamples;

				// Either flag doubles the minimum sample count passed to the encoder.
				if(DeviceFlags.fastAudio || DeviceConfig.altMode) {
					min *= 2;
				}

				double sampleFreq = settings.useCustomRate ? AudioConfig.customSampleRate : 3000;

				// At 11025 Hz both bounds grow by 11025/3000 = 3.675, so a minimum of 100 becomes
				// 368 after rounding up.
				if(sampleFreq == 11025) {
					min = (int)Math.ceil(min * 3.675);
					max = (int)Math.ceil(max * 3.675);
				}

				byte[] bytesEnc;
				// The range test picks the standard-rate setting for 3000 Hz without an exact
				// double comparison.
				if(sampleFreq > 2999 && sampleFreq < 3001) {
					bytesEnc = AudioEncoder.encode(bytes, sampleFreq, false, min, max, AudioConfig.standardRateSetting);
				}else {
					bytesEnc = AudioEncoder.encode(bytes, sampleFreq, false, min, max, AudioConfig.customRateSetting);
				}
				// This is the playback time in ms at 88200 bytes per second (44100 frames of two
				// 8-bit channels), plus a 30 ms margin; 44100 encoded bytes give 500 + 30 = 530.
				int delay = ((int)Math.ceil(bytesEnc.length*1000d/88200) + 30);
				settings.setPlaybackDelay(delay);

				synchronized (volumeLock) {
					AudioManager manager = (AudioManager)device.getContext().getSystemService(Context.AUDIO_SERVICE);
					final int fromSystem = manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
					// Volume is the stream maximum less the configured offset; boost adds 4 but
					// never goes above the maximum.
					int volume = fromSystem - AudioConfig.volumeOffset;
					if(volumeBoost) {
						final int boost = 4;
						volume += boost;
						volume = Math.min(manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), volume);
					}
					manager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
					if(manager.getStreamVolume(AudioManager.STREAM_MUSIC) != volume) {
						device.report(Device.Event.VOLUME_WARNING_NOT_ACCEPTED, "");
						manager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_SHOW_UI); // not accepted
					}

					if (track != null) {
						try {
							track.stop();
							track.release();
							track = null;
						} catch (Exception e) {
						}
					}

					int bufferSize = Math.max(AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_8BIT), bytesEnc.length);
					track = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_8BIT, bufferSize, AudioTrack.MODE_STATIC);
					track.setStereoVolume(1.0f, 1.0f);
					track.write(bytesEnc, 0, bytesEnc.length);
					try {
						track.play();
					} catch (Exception e) {
					}

					try {
						// The thread sleeps while still holding the lock, so the next send cannot
						// stop this track before it finishes.
						Thread.sleep(delay);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	void toggleVolumeBoost() {
		volumeBoost = !volumeBoost;
	}
}
