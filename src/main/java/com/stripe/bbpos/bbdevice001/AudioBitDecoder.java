/*
 * Packs demodulated bits into bytes, most significant bit first, decides when a packet is
 * complete, and hands it out through two 2048-byte buffers that take turns. processBit writes each
 * bit. In LENGTH mode with a callback array, it calls tryCompletePacket after every whole byte;
 * that method reads the length from the header and swaps the buffers once enough bytes have
 * arrived. In SILENCE mode the swap happens instead in setState, when the state goes from DATA to
 * IDLE. takeDecodedBytes copies the finished packet and clears the swapped flag so the next packet
 * can be swapped out.
 */
package com.stripe.bbpos.bbdevice001;

/**
 * Assembles demodulated audio bits into bytes. A finished packet is moved out of the working
 * buffer and handed out by {@link #takeDecodedBytes()}.
 */
final class AudioBitDecoder {


    enum DecoderState {
        IDLE, PREAMBLE, DATA
    }

    private DecoderState state = DecoderState.IDLE;

    /**
     * Double buffer: currentBuffer takes incoming bits while previousBuffer keeps the last
     * finished packet until it is taken.
     */
    private byte[] bufferA = new byte[2048];
    private byte[] bufferB = new byte[2048];
    private byte[] currentBuffer = bufferA;
    private byte[] previousBuffer = null;
    private int byteIndex = 0;
    private int dataLength = 0;
    private byte bitMask = (byte) 0x80;
    /**
     * True while a finished packet waits in previousBuffer; while it is set, a newly finished
     * packet does not replace it.
     */
    boolean swapped = false;
    /**
     * Header size and body size (payload plus checksum) for LENGTH mode; both stay zero until the
     * fourth byte has arrived.
     */
    private int preambleBytes = 0;
    private int expectedBytes = 0;

    private Placeholder[] callbacks;
    private SwiperSignalDecoder.DetectMode mode;

    private double sampleRatio;
    private int referenceRate;
    private int inputRate;

    private double quarterPeriod;
    private double fortyPercentPeriod;
    private double sixtyPercentPeriod;
    private double threeQuarterPeriod;
    private double oneAndQuarterPeriod;
    private double oneAndThreeQuarterPeriod;
    private double twoAndQuarterPeriod;

    boolean syncFlag = false;
    double sixPeriod;

    public AudioBitDecoder(SwiperSignalDecoder.DetectMode mode, int inputRate, int referenceRate,
                    Placeholder[] callbacks) {
        this.callbacks = callbacks;
        setMode(mode);
        // Must be set before setInputRate, because that call divides referenceRate by the input
        // rate; any reference rate other than 16000 leaves 44100 in place.
        this.referenceRate = 44100;
        setInputRate(inputRate);
        if (referenceRate == 16000) {
            setReferenceRate(16000);
        }
        reset();
    }

    void processBit(byte bit) {
        // A bit value other than 0 or 1 leaves the bit unchanged but still uses up its position.
        if (bit == 0) {
            currentBuffer[byteIndex] &= ~bitMask;
        } else if (bit == 1) {
            currentBuffer[byteIndex] |= bitMask;
        }

        // As a byte, 0x80 is negative, so the right shift would copy the sign bit; masking with
        // 0x7F keeps a single bit: 0x80, 0x40, down to 0x01, then 0.
        bitMask = (byte) ((bitMask >> 1) & 0x7F);

        // syncFlag is false while the first byte is written and true while the second byte is
        // written.
        if (byteIndex < 2047) {
            switch (byteIndex) {
                default:
                    break;
                case 0: {
                    syncFlag = false;
                    break;
                }
                case 1: {
                    byte byte0 = currentBuffer[0];
                    syncFlag = true;
                    break;
                }
            }
        }
        if (bitMask == 0) {
            bitMask = (byte) 0x80;
            // At index 2047 the index stops growing, so any further bytes overwrite the last slot.
            if (byteIndex < 2047) {
                byteIndex++;
            }

            if (mode != SwiperSignalDecoder.DetectMode.SILENCE && mode == SwiperSignalDecoder.DetectMode.LENGTH
                    && callbacks != null) {
                tryCompletePacket();
            }
        }
    }

    /**
     * Returns true only when it has just moved a complete packet to previousBuffer; byteIndex
     * counts the whole bytes received so far.
     */
    private boolean tryCompletePacket() {
        byte byte0 = currentBuffer[0];

        // After the first byte, an empty callback array sends the decoder to IDLE, which resets
        // byteIndex and discards that byte.
        if (byteIndex == 1) {
            Boolean didPost = Boolean.FALSE;
            if (callbacks.length > 0) {
                // a registered callback takes the packet
                didPost = Boolean.TRUE;
            }
            if (!didPost) {
                setState(DecoderState.IDLE);
            }
            return false;
        }

        if (byteIndex != 4) {
            // Counts of 2 and 3, and any count short of header plus body, wait for more bytes.
            // Example: header bytes 0x00 and 0x05 give expectedBytes 6, so the packet completes
            // when byteIndex reaches 10.
            if (byteIndex <= 4 || byteIndex < expectedBytes + preambleBytes) {
                return false;
            }
            setState(DecoderState.IDLE);
            if (!swapped) {
                if (currentBuffer == bufferA) {
                    currentBuffer = bufferB;
                    previousBuffer = bufferA;
                } else {
                    currentBuffer = bufferA;
                    previousBuffer = bufferB;
                }
                swapped = true;
                byteIndex = 0;
                bitMask = (byte) 0x80;
                // This runs right after a byte finishes, so dataLength is the whole byte count
                // with the header included.
                dataLength = expectedBytes + preambleBytes;
                return true;
            }
            return false;
        }

        if (callbacks.length > 0) {
            // The header is the command, a flag and the payload length in two big-endian bytes; the
            // payload and one checksum byte follow it.
            preambleBytes = 4;
            // Masking with 0xFF stops sign extension. For example, bytes 0x01 and 0x2C give 300,
            // and adding the checksum byte gives 301.
            expectedBytes = ((currentBuffer[2] & 0xFF) << 8 | currentBuffer[3] & 0xFF) + 1;
        }

        return false;
    }

    /**
     * Each threshold is a multiple of sampleRatio. With reference 44100 and input 22050 the ratio
     * is 2.0, so quarterPeriod is 0.5 and sixPeriod is 12.0.
     */
    private void computeThresholds() {
        quarterPeriod = getSampleRatio() * 0.25;
        fortyPercentPeriod = getSampleRatio() * 0.4;
        getSampleRatio();
        getSampleRatio();
        sixtyPercentPeriod = getSampleRatio() * 0.6;
        threeQuarterPeriod = getSampleRatio() * 0.75;
        oneAndQuarterPeriod = getSampleRatio() * 1.25;
        oneAndThreeQuarterPeriod = getSampleRatio() * 1.75;
        twoAndQuarterPeriod = getSampleRatio() * 2.25;
        sixPeriod = getSampleRatio() * 6.0;
    }

    /**
     * Precondition: a packet has been swapped out, since previousBuffer is null until the first
     * swap. The result is a new array of dataLength bytes.
     */
    byte[] takeDecodedBytes() {
        byte[] result = new byte[dataLength];
        System.arraycopy(previousBuffer, 0, result, 0, dataLength);
        swapped = false;
        syncFlag = false;
        return result;
    }

    void setState(DecoderState newState) {
        DecoderState previousState = state;
        if (newState != state) {
            state = newState;
            if (newState == DecoderState.IDLE) {
                // In SILENCE mode the drop from DATA to IDLE ends the packet; dataLength counts
                // only whole bytes, so a partly filled byte is left out.
                if (mode == SwiperSignalDecoder.DetectMode.SILENCE && previousState == DecoderState.DATA) {
                    if (!swapped) {
                        if (currentBuffer == bufferA) {
                            currentBuffer = bufferB;
                            previousBuffer = bufferA;
                        } else {
                            currentBuffer = bufferA;
                            previousBuffer = bufferB;
                        }
                        swapped = true;
                        dataLength = byteIndex;
                    }
                }
                byteIndex = 0;
                bitMask = (byte) 0x80;
            } else if (newState == DecoderState.PREAMBLE) {
                // Entering PREAMBLE clears swapped, so a packet not yet taken can be replaced by
                // the next swap.
                swapped = false;
                preambleBytes = 0;
                expectedBytes = 0;
                byteIndex = 0;
                bitMask = (byte) 0x80;
            } else if (newState == DecoderState.DATA) {
                syncFlag = false;
            }
        }
    }

    void setMode(SwiperSignalDecoder.DetectMode mode) {
        this.mode = mode;
    }

    SwiperSignalDecoder.DetectMode getMode() {
        return mode;
    }

    void setInputRate(int rate) {
        this.inputRate = rate;
        // The division is done in double, so an input rate of zero gives an infinite ratio rather
        // than an exception.
        sampleRatio = (double) referenceRate / (double) inputRate;
        computeThresholds();
    }

    void setReferenceRate(int rate) {
        this.referenceRate = rate;
        sampleRatio = (double) referenceRate / (double) inputRate;
        computeThresholds();
    }

    DecoderState getState() {
        return state;
    }

    double getSampleRatio() {
        return sampleRatio;
    }

    double getQuarterPeriod() {
        return quarterPeriod;
    }

    double getFortyPercentPeriod() {
        return fortyPercentPeriod;
    }

    double getSixtyPercentPeriod() {
        return sixtyPercentPeriod;
    }

    double getThreeQuarterPeriod() {
        return threeQuarterPeriod;
    }

    double getOneAndQuarterPeriod() {
        return oneAndQuarterPeriod;
    }

    double getOneAndThreeQuarterPeriod() {
        return oneAndThreeQuarterPeriod;
    }

    double getTwoAndQuarterPeriod() {
        return twoAndQuarterPeriod;
    }

    /**
     * Allocates new buffers and sets every counter directly instead of going through setState, so
     * no pending packet is swapped out.
     */
    void reset() {
        state = DecoderState.IDLE;
        bufferA = new byte[2048];
        bufferB = new byte[2048];
        currentBuffer = bufferA;
        previousBuffer = null;
        byteIndex = 0;
        dataLength = 0;
        bitMask = (byte) 0x80;
        swapped = false;
        preambleBytes = 0;
        expectedBytes = 0;
        syncFlag = false;
    }
}
