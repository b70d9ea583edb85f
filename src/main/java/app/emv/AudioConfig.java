package app.emv;

import android.media.MediaRecorder;

/**
 * The audio link's settings: the bit rates of both directions, the frame's preamble and lead, the
 * square wave's amplitude, the recording source, the volume and the polling and auto-config state.
 */
final class AudioConfig {
    /** Host to reader bit rate. */
    static double sendBitRate = 3000.0d;
    /** Half of the preamble's half-period pulses. */
    static int halfPreamble = 32;
    /** Silent bit periods before the preamble. */
    static int leadPeriods = 8;
    /** Square-wave amplitudes, around the 8-bit mid level 128. */
    static int amplitude3000 = 100;
    static int defaultAmplitude = 100;
    /**
     * The reader's reply is recorded from this source; MIC is the plain microphone input.
     */
    static int audioSource = MediaRecorder.AudioSource.MIC;
    /** Reader to host bit rate. */
    static int receiveBitRate = 3000;
    /**
     * Decoding starts in NORMAL mode, and decoderFlags 0 sets no extra flags.
     */
    static PulseDecoder.DecodeMode decodeMode = PulseDecoder.DecodeMode.NORMAL;
    /** PulseDecoder configuration flags. */
    static int decoderFlags = 0;
    static boolean streamingOutput = false;
    static boolean pollingMode = false;
    /** Steps below the maximum music volume. */
    static int volumeReduction = 0;
    /** The reader's reply to an accepted audio configuration. */
    static final byte[] expectedAck = {0x00};
    /**
     * False until setAcked(true) is called, so no audio configuration counts as accepted by
     * default.
     */
    static boolean acked;

    static void setPollingMode(boolean polling) {
        pollingMode = polling;
    }

    static void setAcked(boolean accepted) {
        acked = accepted;
    }
}
