package com.stripe.bbpos.bbdevice001;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.emv.AudioEncoder;

import org.junit.Test;

/**
 * Swipes played into the swiper decoder as clean square waves: 20 samples a bit (2205 bit/s against
 * the 44100 reference), unfiltered samples and fixed thresholds (options 1 and 8).
 */
public class SwiperSignalDecoderTest {

    /** The swipe as the audio encoder plays it, one channel of its 8-bit samples scaled to 16 bits. */
    private static short[] swipe(byte... bytes) {
        // Every second byte of the encoder's output is taken as one channel, centred on 128 and
        // scaled by 100; 44100 / 2205 = 20 samples a bit.
        byte[] pcm = AudioEncoder.encode(bytes, 2205, false, 60, 0, 100);
        short[] out = new short[pcm.length / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (short) (((pcm[2 * i] & 0xFF) - 128) * 100);
        }
        return out;
    }

    /** The index of the sample after which a packet is ready, or -1. */
    private static int play(SwiperSignalDecoder decoder, short[] samples) {
        int ready = -1;
        for (int i = 0; i < samples.length; i++) {
            // Only the first sample that makes a packet ready is recorded.
            if (decoder.processSample(samples[i]) && ready < 0) {
                ready = i;
            }
        }
        return ready;
    }

    @Test
    public void lengthModeHandsOutTheFrameItsHeaderCounts() {
        byte[] frame = {0x10, 0x00, 0x00, 0x02, 0x41, 0x42, 0x5A};
        // Option 9 is options 1 and 8 together; the packet must be ready before the samples run
        // out, and must equal the whole frame.
        SwiperSignalDecoder decoder = new SwiperSignalDecoder(SwiperSignalDecoder.DetectMode.LENGTH, 2205, 44100,
                SwiperSignalDecoder.DecodeMode.NORMAL, new Placeholder[] {new Placeholder()}, 9);

        short[] samples = swipe(frame);
        int i = 0;
        while (i < samples.length && !decoder.processSample(samples[i])) {
            i++;
        }

        assertTrue("no packet", i < samples.length);
        assertArrayEquals(frame, decoder.getBuffer());
    }

    @Test
    public void aSwipeAfterResetDecodesAsOnAFreshDecoder() {
        short[] samples = swipe((byte) 0x3B, (byte) 0xA5);
        SwiperSignalDecoder fresh = new SwiperSignalDecoder(SwiperSignalDecoder.DetectMode.SILENCE, 2205, 44100,
                SwiperSignalDecoder.DecodeMode.NORMAL, null, 9);
        int freshReady = play(fresh, samples);
        byte[] freshBytes = fresh.getBuffer();

        SwiperSignalDecoder reused = new SwiperSignalDecoder(SwiperSignalDecoder.DetectMode.SILENCE, 2205, 44100,
                SwiperSignalDecoder.DecodeMode.NORMAL, null, 9);
        // The reused decoder first decodes the swipe and its buffer is read; after reset it must
        // match the fresh decoder in ready index and bytes.
        play(reused, samples);
        reused.getBuffer();
        reused.reset();
        int reusedReady = play(reused, samples);

        assertEquals(freshReady, reusedReady);
        assertArrayEquals(freshBytes, reused.getBuffer());
    }
}
