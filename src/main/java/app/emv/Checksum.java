package app.emv;

/**
 * The one-byte check value of the audio protocol: the XOR of all bytes. Frames carry it after their
 * bytes, and multi-packet payloads and the linked-device reply carry it at their end.
 */
final class Checksum {
    /** A key fragment of the track-data cipher (all zeros, like MessageHandler.maskKey). */
    static final byte[] seedBytes = {0x00, 0x00, 0x00, 0x00};

    static byte compute(byte[] data) {
        byte result = 0;
        for (byte b : data) {
            result ^= b;
        }
        return result;
    }

    /** The check value as 0..255, compared with the last payload byte read unsigned. */
    static int computeUnsigned(byte[] data) {
        return compute(data) & 0xFF;
    }
}
