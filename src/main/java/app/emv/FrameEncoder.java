/*
 * Builds outgoing packets and passes their bytes to AudioEncoder.encode. buildFrame writes
 * command, flag, a two-byte big-endian payload length, the payload and one checksum byte.
 * buildHeader writes a fixed leading byte, command, flag and checksum, with no length. Both log
 * the bytes and call encodeAudio, which takes preamble, padding, rate and amplitude from
 * AudioConfig. The static logger must be assigned before either build method runs, because both
 * call logFrame on it.
 */
package app.emv;

import java.io.ByteArrayOutputStream;

final class FrameEncoder {
    static final byte[] HEADER_MAGIC = {(byte) -51, (byte) -47, (byte) -51, (byte) 31};
    static EmvSwipeController logger;


    static String bytesToHex(byte[] data) {
        return DataConverter.bytesToHex(data);
    }

    static byte[] hexToBytes(String string) {
        return DataConverter.hexToBytes(string);
    }

    static String byteToHex(byte value) {
        return DataConverter.byteToHex(value);
    }

    /**
     * At 11025 Hz the preamble and start padding are scaled by 3.675 and rounded up. For example,
     * a preamble of 10 becomes 37. A rate of about 3000 Hz selects amplitude3000, and every other
     * rate uses defaultAmplitude.
     */
    private static byte[] encodeAudio(byte[] payload) {
        // The configured half preamble is doubled to get the preamble count passed to the encoder.
        int preamble = AudioConfig.halfPreamble * 2;
        int startPadding = AudioConfig.leadPeriods;
        if (AudioConfig.sendBitRate == 11025.0d) {
            preamble = (int) Math.ceil(preamble * 3.675d);
            startPadding = (int) Math.ceil(startPadding * 3.675d);
        }

        if (AudioConfig.sendBitRate > 2999.0d && AudioConfig.sendBitRate < 3001.0d) {
            return AudioEncoder.encode(payload, AudioConfig.sendBitRate, false, preamble, startPadding, AudioConfig.amplitude3000);
        } else {
            return AudioEncoder.encode(payload, AudioConfig.sendBitRate, false, preamble, startPadding, AudioConfig.defaultAmplitude);
        }
    }

    /**
     * The checksum covers the leading 241 byte, the command and the flag; for command 0x10 with
     * flag 0 the four bytes sent are 0xF1, 0x10, 0x00 and that checksum.
     */
    static byte[] buildHeader(byte command, byte flag) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        outputStream.write(241);
        outputStream.write(command);
        outputStream.write(flag);
        ByteArrayOutputStream payloadStream = new ByteArrayOutputStream();
        payloadStream.write(241);
        payloadStream.write(command);
        payloadStream.write(flag);
        byte checksum = Checksum.compute(payloadStream.toByteArray());
        outputStream.write(checksum);
        // checksumStream rebuilds the same bytes only for the two log lines; what gets encoded
        // comes from outputStream.
        ByteArrayOutputStream checksumStream = new ByteArrayOutputStream();
        checksumStream.write(payloadStream.toByteArray(), 0, payloadStream.size());
        checksumStream.write(Checksum.compute(payloadStream.toByteArray()));
        Logger.debug("out:" + bytesToHex(checksumStream.toByteArray()));
        logger.logFrame("out:" + bytesToHex(checksumStream.toByteArray()));
        return encodeAudio(outputStream.toByteArray());
    }

    static byte[] buildFrame(byte command, byte flag, byte[] payload) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        outputStream.write(command);
        outputStream.write(flag);
        // Example: a 300-byte payload gives length bytes 0x01 and 0x2C, and a null payload gives
        // 0x00 0x00 and no body. Only the low 16 bits of the length are kept.
        outputStream.write((byte) ((payload == null ? 0 : payload.length >> 8) & 255));
        outputStream.write((byte) ((payload == null ? 0 : payload.length) & 255));
        if (payload != null) {
            outputStream.write(payload, 0, payload.length);
        }
        // payloadStream repeats the bytes written so far, so the checksum covers command, flag,
        // length and payload but not itself. AudioDecoder reads the same layout, with the length
        // in bytes 2 and 3 followed by the payload and one checksum byte.
        ByteArrayOutputStream payloadStream = new ByteArrayOutputStream();
        payloadStream.write(command);
        payloadStream.write(flag);
        payloadStream.write((byte) ((payload == null ? 0 : payload.length >> 8) & 255));
        payloadStream.write((byte) ((payload == null ? 0 : payload.length) & 255));
        if (payload != null) {
            payloadStream.write(payload, 0, payload.length);
        }
        byte checksum = Checksum.compute(payloadStream.toByteArray());
        outputStream.write(checksum);
        ByteArrayOutputStream checksumStream = new ByteArrayOutputStream();
        checksumStream.write(payloadStream.toByteArray(), 0, payloadStream.size());
        checksumStream.write(Checksum.compute(payloadStream.toByteArray()));
        Logger.debug("out:" + bytesToHex(checksumStream.toByteArray()));
        logger.logFrame("out:" + bytesToHex(checksumStream.toByteArray()));
        return encodeAudio(outputStream.toByteArray());
    }
}
