package app.emv;

import java.io.ByteArrayOutputStream;

/**
 * The inverse of PulseDecoder and AudioDecoder: a frame becomes a square wave of 8-bit unsigned
 * stereo samples at 44100 Hz. After a silent lead come half-period pulses (the preamble), one
 * full-period pulse (the start mark), then one cell per bit, MSB first: every cell begins with an
 * edge, a cell with a mid-cell edge repeats the previous bit and one without inverts it (the value
 * before the first bit is 1). A short trailer of half-period pulses and silence end the frame.
 */
public final class AudioEncoder {
    private static final int TRAILER = 6;
    private static final int TAIL_CELLS = 10;

    public static byte[] encode(byte[] frame, double rate, boolean inverted, int preamble, int lead, int amplitude) {
        // One bit cell is 44100 / rate samples, which is 14.7 at 3000 bit/s. Inverting negates
        // only the starting level, and every later pulse still alternates.
        Wave wave = new Wave(44100.0d / rate, inverted ? -amplitude : amplitude);
        wave.silence(lead);
        for (int i = 0; i < preamble; i++) {
            wave.pulse(0.5d);
        }
        wave.pulse(1.0d);
        int previous = 1;
        for (byte value : frame) {
            for (int mask = 0x80; mask != 0; mask >>= 1) {
                int bit = (value & mask) != 0 ? 1 : 0;
                if (bit == previous) {
                    wave.pulse(0.5d);
                    wave.pulse(0.5d);
                } else {
                    wave.pulse(1.0d);
                }
                previous = bit;
            }
        }
        for (int i = 0; i < TRAILER; i++) {
            wave.pulse(0.5d);
        }
        wave.silence(TAIL_CELLS);
        return wave.out.toByteArray();
    }

    private static final class Wave {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final double cell;
        int level;
        double time;
        int written;

        Wave(double cell, int level) {
            this.cell = cell;
            this.level = level;
        }

        void silence(int cells) {
            hold(0, cells * cell);
        }

        void pulse(double cells) {
            hold(level, cells * cell);
            // Flipping the level after each pulse puts an edge at every pulse boundary.
            level = -level;
        }

        private void hold(int value, double width) {
            time += width;
            // Writing up to the rounded running time keeps fractional cells from drifting. Cells
            // of 14.7 samples come out as 15, 14, 15 and so on, and the error never adds up.
            for (; written < Math.round(time); written++) {
                // Both stereo channels get the same sample. 128 ± 100 stays within 0..255.
                out.write(128 + value);
                out.write(128 + value);
            }
        }
    }
}
