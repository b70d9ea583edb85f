/*
 * Packs a stream of bit values into byte frames and keeps a bit period with eight multiples of it,
 * each exposed through a getter. appendBit writes bits into one of two 2048-byte buffers, most
 * significant bit first. A frame ends in one of two ways. In LENGTH mode, completeFrame reads the
 * four-byte header and stops at the count it gives. In SILENCE mode, setState moves from DATA to
 * IDLE. Either way the filled buffer becomes outputBuffer and dataReady is set, and getDecodedData
 * copies the frame out and clears the flag. setBitRate and setSampleRate each recompute the bit
 * period and every multiple, so the getters follow the latest call.
 */
package app.emv;

final class AudioDecoder {
    static final byte[] SYNC_PATTERN = {(byte) -73, (byte) 65, (byte) -80, (byte) 68};
    private int bitRate;
    private double bitPeriod;
    private double periodQuarter;
    private double periodTwoFifths;
    private double periodSixTenths;
    private double periodThreeQuarters;
    private double periodFiveQuarters;
    private double periodSevenQuarters;
    private double periodNineQuarters;
    private double periodSix;
    private int headerLength;
    private int dataLength;
    private int bodyLength;
    private int sampleRate;
    /**
     * Selects the bit of currentBuffer[bufferIndex] that the next appendBit writes: it starts at
     * 0x80 and moves one place to the right per bit.
     */
    private byte bitMask;
    /**
     * True while outputBuffer holds a published frame that getDecodedData has not taken yet; while
     * it is set, a newly finished frame is not published.
     */
    private boolean dataReady;
    private DecoderState state;
    private PulseDecoder.FrameEnd frameEnd;
    /**
     * Double buffer: currentBuffer points at the one being filled, and outputBuffer at the one
     * last published.
     */
    private byte[] bufferA;
    private byte[] bufferB;
    private byte[] currentBuffer;
    private byte[] outputBuffer;
    private int bufferIndex;
    /**
     * Only null-ness and length are read here. In LENGTH mode a null array stops completeFrame
     * from running, and an empty one sends the state to IDLE after the first byte.
     */
    private ReaderStage[] segments;

    /**
     * The sample rate starts at 44100 and is replaced only when the one given is exactly 16000.
     * The bit period is recomputed from both rates.
     */
    public AudioDecoder(PulseDecoder.FrameEnd frameEnd, int bitRate, int sampleRate, ReaderStage[] segments) {
        this.state = DecoderState.IDLE;
        this.dataReady = false;
        this.bufferA = new byte[2048];
        this.bufferB = new byte[2048];
        this.currentBuffer = this.bufferA;
        this.outputBuffer = null;
        this.bufferIndex = 0;
        this.dataLength = 0;
        this.headerLength = 0;
        this.bodyLength = 0;
        this.bitMask = Byte.MIN_VALUE;
        this.segments = segments;
        this.setFrameEnd(frameEnd);
        // sampleRate has to hold a value before setBitRate runs, because setBitRate divides it by
        // the bit rate.
        this.sampleRate = 44100;
        this.setBitRate(bitRate);
        if (sampleRate == 16000) {
            this.setSampleRate(sampleRate);
        }

        this.reset();
    }

    int getBitRate() {
        return this.bitRate;
    }

    /**
     * Writes one bit at bitMask in the current byte; a value other than 0 or 1 leaves that bit as
     * it was but still uses up its position.
     */
    void appendBit(byte bitValue) {
        if (bitValue == 0) {
            this.currentBuffer[this.bufferIndex] &= (byte) ~this.bitMask;
        } else if (bitValue == 1) {
            this.currentBuffer[this.bufferIndex] |= this.bitMask;
        }

        // The & 127 clears the sign bit that the arithmetic shift copies in: 0x80 (-128) >> 1
        // gives 0xC0, and masking leaves 0x40. After eight bits the mask reaches 0, meaning the
        // byte is full.
        this.bitMask = (byte) (this.bitMask >> 1 & 127);
        int index = this.bufferIndex;

        if (this.bitMask == 0) {
            this.bitMask = Byte.MIN_VALUE;
            // The index stops at 2047, so further bytes overwrite the last slot instead of running
            // past the array.
            if (index < 2047) {
                this.bufferIndex = index + 1;
            }

            // Only LENGTH mode checks for a finished frame byte by byte; SILENCE mode publishes in
            // setState. The check runs after the index has moved, so bufferIndex counts the whole
            // bytes received.
            if (this.frameEnd != PulseDecoder.FrameEnd.SILENCE && this.frameEnd == PulseDecoder.FrameEnd.LENGTH && this.segments != null) {
                this.completeFrame();
            }
        }

    }

    /**
     * In LENGTH mode a frame is complete once more than 4 bytes have arrived and the count reaches
     * bodyLength plus headerLength. The buffers then swap, and dataReady stays set until
     * getDecodedData is called. If a previous frame is still unread, the new one is not published.
     */
    private boolean completeFrame() {
        if (this.bufferIndex == 1) {
            Boolean handled = Boolean.FALSE;
            if (this.segments.length > 0) {
                // a registered stage takes the frame
                handled = Boolean.TRUE;
            }

            if (!handled) {
                this.setState(DecoderState.IDLE);
                return false;
            }
        } else {
            if (this.bufferIndex == 4) {
                if (this.segments.length > 0) {
                    // The header is the command, a flag and the payload length in two big-endian
                    // bytes; the payload and one checksum byte follow it.
                    this.headerLength = 4;
                    // Example: length bytes 0x01 and 0x02 give 258 + 1 = 259, so the frame is
                    // complete at 4 + 259 = 263 bytes.
                    this.bodyLength = ((this.currentBuffer[2] & 0xFF) << 8 | this.currentBuffer[3] & 0xFF) + 1;
                }

                return false;
            }

            // The bufferIndex > 4 test keeps a frame from ending before its length bytes are read,
            // even while both lengths are still 0.
            if (this.bufferIndex > 4 && this.bufferIndex >= this.bodyLength + this.headerLength) {
                // setState(IDLE) runs first; when the state actually changes it zeroes bufferIndex
                // and bitMask, and the swap below then hands the filled buffer to outputBuffer.
                this.setState(DecoderState.IDLE);
                if (!this.dataReady) {
                    if (this.currentBuffer == this.bufferA) {
                        this.currentBuffer = this.bufferB;
                        this.outputBuffer = this.bufferA;
                    } else {
                        this.currentBuffer = this.bufferA;
                        this.outputBuffer = this.bufferB;
                    }

                    this.dataReady = true;
                    this.bufferIndex = 0;
                    this.bitMask = Byte.MIN_VALUE;
                    // dataLength comes from the header and body counts, which include the checksum
                    // byte, and not from bufferIndex.
                    this.dataLength = this.bodyLength + this.headerLength;
                    return true;
                }

                return false;
            }

            return false;
        }

        return false;
    }

    /**
     * Example: a bit period of 2.0 gives 0.5, 0.8, 1.2, 1.5, 2.5, 3.5, 4.5 and 12.0. This must
     * rerun whenever bitPeriod changes, and both setters call it.
     */
    private void computeTimings() {
        this.periodQuarter = this.getBitPeriod() * 0.25D;
        this.periodTwoFifths = this.getBitPeriod() * 0.4D;

        this.periodSixTenths = this.getBitPeriod() * 0.6D;
        this.periodThreeQuarters = this.getBitPeriod() * 0.75D;
        this.periodFiveQuarters = this.getBitPeriod() * 1.25D;
        this.periodSevenQuarters = this.getBitPeriod() * 1.75D;
        this.periodNineQuarters = this.getBitPeriod() * 2.25D;
        this.periodSix = this.getBitPeriod() * 6.0D;
    }

    void setBitRate(int bitRate) {
        this.bitRate = bitRate;
        // The bit period is sampleRate divided by bitRate. For example, 44100 / 44100
        // gives 1.0, and 16000 / 8000 gives 2.0. A bitRate of 0 gives Infinity.
        this.bitPeriod = (double) this.sampleRate / (double) this.bitRate;
        this.computeTimings();
    }

    void setFrameEnd(PulseDecoder.FrameEnd frameEnd) {
        this.frameEnd = frameEnd;

    }

    /**
     * Acts only on a real change; setting the current state again does nothing, so bufferIndex is
     * not reset in that case.
     */
    void setState(DecoderState newState) {
        DecoderState previousState = this.state;
        if (newState != previousState) {
            this.state = newState;
            if (newState == DecoderState.IDLE) {
                if (this.frameEnd == PulseDecoder.FrameEnd.SILENCE) {
                    // In SILENCE mode the frame is published with dataLength equal to the whole
                    // bytes received, and the bits of an unfinished byte are dropped. If the last
                    // frame is still unread, this one is dropped by the reset below.
                    if (previousState == DecoderState.DATA && !this.dataReady) {
                        if (this.currentBuffer == this.bufferA) {
                            this.currentBuffer = this.bufferB;
                            this.outputBuffer = this.bufferA;
                        } else {
                            this.currentBuffer = this.bufferA;
                            this.outputBuffer = this.bufferB;
                        }

                        this.dataReady = true;
                        this.dataLength = this.bufferIndex;
                        this.bufferIndex = 0;
                        this.bitMask = Byte.MIN_VALUE;
                    }
                } else if (this.frameEnd == PulseDecoder.FrameEnd.LENGTH) {
                    ;
                }

                // Every move to IDLE restarts the write position, whatever the frame-end mode.
                this.bufferIndex = 0;
                this.bitMask = Byte.MIN_VALUE;
            } else if (newState == DecoderState.PREAMBLE) {
                // Entering PREAMBLE clears dataReady, so isDataReady reports false, and the next
                // finished frame replaces outputBuffer even if the last one was never fetched.
                this.dataReady = false;
                this.headerLength = 0;
                this.bodyLength = 0;
                this.bufferIndex = 0;
                this.bitMask = Byte.MIN_VALUE;
            } else if (newState == DecoderState.DATA) {
                ;
            }
        }

        if (previousState != this.state && (previousState != DecoderState.IDLE || this.state != DecoderState.PREAMBLE) && (previousState != DecoderState.PREAMBLE || this.state != DecoderState.DATA)) {
            // other transitions need no extra handling
        }

    }

    PulseDecoder.FrameEnd getFrameEnd() {
        return this.frameEnd;
    }

    /**
     * Divides by the stored bitRate; with a bitRate of 0 the period becomes Infinity, or NaN if
     * the rate is also 0.
     */
    void setSampleRate(int rate) {
        this.sampleRate = rate;
        this.bitPeriod = (double) this.sampleRate / (double) this.bitRate;
        this.computeTimings();
    }

    /**
     * Returns a new copy of dataLength bytes, so later frames cannot change it. outputBuffer is
     * null until a frame is first published, and System.arraycopy then throws
     * NullPointerException; isDataReady tells when a frame is there.
     */
    byte[] getDecodedData() {
        byte[] data = new byte[this.dataLength];
        System.arraycopy(this.outputBuffer, 0, data, 0, this.dataLength);
        this.dataReady = false;
        return data;
    }

    DecoderState getState() {
        return this.state;
    }

    double getBitPeriod() {
        return this.bitPeriod;
    }

    double getPeriodQuarter() {
        return this.periodQuarter;
    }

    double getPeriodTwoFifths() {
        return this.periodTwoFifths;
    }

    double getPeriodSixTenths() {
        return this.periodSixTenths;
    }

    double getPeriodThreeQuarters() {
        return this.periodThreeQuarters;
    }

    double getPeriodFiveQuarters() {
        return this.periodFiveQuarters;
    }

    double getPeriodSevenQuarters() {
        return this.periodSevenQuarters;
    }

    double getPeriodNineQuarters() {
        return this.periodNineQuarters;
    }

    double getPeriodSix() {
        return this.periodSix;
    }

    boolean isDataReady() {
        return this.dataReady;
    }

    /**
     * Replaces both buffers with new zeroed arrays and clears the framing state; frameEnd,
     * segments, both rates and the derived timings are kept.
     */
    void reset() {
        this.state = DecoderState.IDLE;
        this.bufferA = new byte[2048];
        this.bufferB = new byte[2048];
        this.currentBuffer = this.bufferA;
        this.outputBuffer = null;
        this.bufferIndex = 0;
        this.dataLength = 0;
        this.bitMask = Byte.MIN_VALUE;
        this.dataReady = false;
        this.headerLength = 0;
        this.bodyLength = 0;
    }

    /**
     * Changed through setState; only moves into IDLE and PREAMBLE alter the buffer state.
     */
    enum DecoderState {
        IDLE,
        PREAMBLE,
        DATA
    }
}
