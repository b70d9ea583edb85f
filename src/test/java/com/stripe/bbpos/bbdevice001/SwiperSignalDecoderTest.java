package com.stripe.bbpos.bbdevice001;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Swipes played into the swiper decoder as clean square waves: 20 samples a bit (2205 bit/s against
 * the 44100 reference), unfiltered samples and fixed thresholds (options 1 and 8).
 */
public class SwiperSignalDecoderTest {

    /** A preamble of half-bit pulses, one full pulse to start the data, the bytes MSB first, padding, then silence. */
    private static short[] swipe(byte... bytes) {
        List<Integer> widths = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            widths.add(10);
        }
        widths.add(20);
        // a full pulse flips the bit, two half pulses repeat it; the first data bit is read against 1
        int previous = 1;
        for (byte b : bytes) {
            for (int mask = 0x80; mask != 0; mask >>= 1) {
                int bit = (b & mask) != 0 ? 1 : 0;
                if (bit == previous) {
                    widths.add(10);
                    widths.add(10);
                } else {
                    widths.add(20);
                    previous = bit;
                }
            }
        }
        // the decoder looks a few pulses ahead, so padding lets it read the last bits
        for (int i = 0; i < 6; i++) {
            widths.add(20);
        }
        List<Short> samples = new ArrayList<>();
        short level = 10000;
        for (int width : widths) {
            for (int i = 0; i < width; i++) {
                samples.add(level);
            }
            level = (short) -level;
        }
        for (int i = 0; i < 300; i++) {
            samples.add((short) 0);
        }
        short[] out = new short[samples.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = samples.get(i);
        }
        return out;
    }

    /** The index of the sample after which a packet is ready, or -1. */
    private static int play(SwiperSignalDecoder decoder, short[] samples) {
        int ready = -1;
        for (int i = 0; i < samples.length; i++) {
            if (decoder.processSample(samples[i]) && ready < 0) {
                ready = i;
            }
        }
        return ready;
    }

    @Test
    public void lengthModeHandsOutTheFrameItsHeaderCounts() {
        byte[] frame = {0x10, 0x00, 0x00, 0x02, 0x41, 0x42, 0x5A};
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
        play(reused, samples);
        reused.getBuffer();
        reused.reset();
        int reusedReady = play(reused, samples);

        assertEquals(freshReady, reusedReady);
        assertArrayEquals(freshBytes, reused.getBuffer());
    }
}
