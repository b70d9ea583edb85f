/*
 * Turns a stream of 16-bit audio samples, fed one at a time to filterSample, into bits handed to
 * an AudioDecoder. That decoder also holds the frame state, the bit period and the decoded bytes.
 * Each sample is stored in 64-slot circular buffers, filtered by the branch that the DecodeMode
 * and config bits select, and sliced to a two-valued level; a change of level read 10 samples
 * behind the newest write is an edge, and the gap between alternating edges is a pulse width.
 * Widths move the tracker's state from IDLE to PREAMBLE, where they train the slicing thresholds
 * and a width average, and on to DATA, where they queue in a 20-slot ring and are classified into
 * bits. When filterSample returns true, getData fetches the bytes; reset restarts everything, and
 * the constructor runs it once.
 */
package app.emv;

final class PulseDecoder {
    /**
     * A sync pattern; it is not read anywhere in this class.
     */
    static final byte[] SYNC_BYTES = new byte[]{-126, -99, -116, 90};
    /**
     * Owns the frame state (IDLE, PREAMBLE, DATA), the bit period with its derived range bounds,
     * and the bit sink; every state change and emitted bit goes through it.
     */
    private AudioDecoder tracker;
    /**
     * Write position in the 64-slot sample buffers; it advances by one per call and wraps from 63
     * to 0.
     */
    private int sampleCursor = 0;
    /**
     * Raw samples, indexed by sampleCursor and the trailing idx fields.
     */
    private double[] samples;
    /**
     * Sliced level per slot: Short.MAX_VALUE, Short.MIN_VALUE, or 0 before the first threshold
     * crossing after reset. Edges are found by comparing two of these.
     */
    private int[] levels;
    /**
     * Filter output per slot; the IIR paths read eight earlier outputs from it as feedback, and
     * accumulateEdge scans it for amplitude extremes.
     */
    private double[] filtered;
    /**
     * idx1 to idx11 hold the slots written 1 to 11 calls ago, always equal to
     * modIndex(sampleCursor, k, 64); filterSample shifts them down by one at the end of each call
     * instead of recomputing them.
     */
    private int idx1;
    private int idx2;
    private int idx3;
    private int idx4;
    private int idx5;
    private int idx6;
    private int idx7;
    private int idx8;
    private int idx9;
    private int idx10;
    private int idx11;
    /**
     * Slot just before sampleIndex; the level change from here to sampleIndex decides the edge
     * direction.
     */
    private int prevIndex;
    /**
     * Count of samples seen since reset, used as the clock for all widths and intervals.
     */
    private long sampleTime;
    /**
     * In the Diff modes, samples since the last accepted difference peak; 30 or fewer lets a newer
     * same-sign peak cancel the older one.
     */
    long intervalTime;
    /**
     * Time of the last counted edge; pulseWidth is measured from it.
     */
    private long lastEdgeTime;
    /**
     * pulseWidth and prevWidth are the two latest widths; 99999 marks that no earlier edge is
     * known.
     */
    private int pulseWidth;
    private int prevWidth;
    /**
     * Both thresholds are ±300 after resetFrame and are replaced by computeThresholds once enough
     * extremes are collected.
     */
    private int highThreshold;
    private int lowThreshold;
    /**
     * Next write positions in riseWindow and fallWindow, wrapping at 24; riseCount standing at 21
     * triggers computeThresholds.
     */
    private int riseCount;
    private int fallCount;
    /**
     * riseWindow holds the highest filtered values recorded at falling edges and feeds
     * highThreshold; fallWindow holds the lowest values recorded at rising edges and feeds
     * lowThreshold.
     */
    private double[] riseWindow;
    private double[] fallWindow;
    /**
     * Last 48 preamble widths, with out-of-range ones stored as 9999; ringSum is their running sum
     * and averagePeriod is ringSum / 48.
     */
    private int[] widthHistory;
    private int ringIndex;
    private int ringSum;
    private double averagePeriod;
    /**
     * Preamble width pairs counted since entering PREAMBLE; the averaged-width test for DATA needs
     * it at 48 or more, by which point widthHistory holds no zeros left from the reset.
     */
    private int frameCount;
    /**
     * Lockout for Diff-mode peak detection; the peak tests below show the resulting spacing.
     */
    private int cooldown;
    private int holdCount;
    private int pendingState;
    /**
     * bitValue is the bit last appended; lastBit is the reference that advanceBit repeats or
     * inverts. Both are 2 after reset, and DATA entry seeds lastBit with 1.
     */
    private byte bitValue;
    private byte lastBit;
    /**
     * Widths queued during DATA, written at vWrite and consumed from vRead; 20 slots, emptied by
     * clearSlots.
     */
    private int[] widthRing;
    /**
     * slot0 to slot3 are the four queue positions starting at vRead that the classifier reads.
     */
    int slot0;
    int slot1;
    int slot2;
    int slot3;
    /**
     * Queue write and read positions; only clearSlots sets them back to 0, which happens on each
     * DATA entry.
     */
    private int vWrite;
    private int vRead;
    /**
     * Widths queued ahead of vRead, not counting the one just written; classification waits until
     * this reaches 5.
     */
    int frameFill;
    /**
     * edgeTime, runLength and runIndex hold the time, signed value and slot of the last accepted
     * Diff-mode peak; runLength is zeroed once more than 30 samples pass.
     */
    private long edgeTime;
    private int runLength;
    private int runIndex;
    /**
     * Raw samples for the Nexus mode, copied so that full-scale glitches can be patched before
     * filtering.
     */
    private double[] nexusSamples;
    /**
     * Diff-mode buffers: difference of filtered samples, its magnitude, a 1/0 peak flag, the
     * flagged signed difference, and peakHold, a delay line that the level is read from 25 calls
     * after a peak is written.
     */
    private int[] diffValues;
    private int[] diffAbs;
    private int[] peakFlags;
    private int[] peakSigned;
    private int[] peakHold;
    /**
     * Motorola-mode lockout after a flip; it starts at 7 after reset, so no flip happens in the
     * first 7 samples.
     */
    private int motoCooldown;
    /**
     * Time of the last Motorola flip, used to ignore peaks 15 to 17 samples after it.
     */
    private long lastPulseTime;
    /**
     * edgeState is the direction found in this call; prevEdge is the direction of the last counted
     * edge.
     */
    private Edge edgeState;
    private Edge prevEdge;
    /**
     * Countdown set to 150 on PREAMBLE entry; in NORMAL mode, with config bit 1 clear, it keeps
     * the filter running after the state falls back to IDLE until it reaches 0.
     */
    private int settleCount;
    private DecodeMode mode;
    /**
     * Samples since the last counted edge; once it passes tracker.getPeriodSix() the frame is
     * dropped to IDLE.
     */
    private int idleCounter;
    /**
     * Read position for edge detection, kept 10 slots behind sampleCursor.
     */
    private int sampleIndex;
    /**
     * Bit flags: 2 forces NORMAL filtering on, 1 turns it off unless 2 is set, 4 quarters instead
     * of halves the adaptive thresholds, 8 forces ±300, 0x10 skips the one-sample glitch fix, and
     * 0x20 picks the first coefficient set.
     */
    private int config;

    /**
     * Builds the tracker first, because reset calls into it; the width queue is allocated only
     * here, while reset reallocates the sample buffers, the threshold windows and the width
     * history.
     */
    public PulseDecoder(FrameEnd frameEnd, int bitRate, int sampleRate, DecodeMode mode, ReaderStage[] stages, int config) {
        this.mode = mode;
        this.tracker = new AudioDecoder(frameEnd, bitRate, sampleRate, stages);
        this.config = config;

        this.riseWindow = new double[24];
        this.fallWindow = new double[24];
        this.widthHistory = new int[48];
        this.widthRing = new int[20];
        this.reset();
    }

    /**
     * Maps 0 to 1 and 1 to 0; any other value, such as the 2 left by reset, gives 2.
     */
    private byte invertBit(byte b) {
        if (b == 0) {
            return (byte)1;
        }
        if (b == 1) {
            return 0;
        }
        return 2;
    }

    /**
     * Next index in a ring of the given size, wrapping to 0; it assumes i is already below size.
     */
    private int wrapIndex(int i, int size) {
        int next = i + 1;
        return next >= size ? 0 : next;
    }

    /**
     * Java's % keeps the sign of the dividend, so mod is added back before the second %:
     * modIndex(2, 10, 64) gives -8 + 64 = 56.
     */
    private int modIndex(int i, int offset, int mod) {
        return ((i - offset) % mod + mod) % mod;
    }

    /**
     * Adds one preamble width to widthHistory and updates the average in constant time by
     * subtracting the entry being overwritten.
     */
    private void recordWidth(int width) {
        int minWidth = (int)(tracker.getBitPeriod() * 0.7 / 2.0);
        int maxWidth = (int)(tracker.getBitPeriod() * 1.3 / 2.0);
        int base = (int)tracker.getBitPeriod();
        int loClamp = base - 2;
        int hiClamp = base + 2;
        // Accepted widths run from the smaller of minWidth and base - 2 up to the larger of
        // maxWidth and base + 2. With a bit period of 20: minWidth 7, maxWidth 13, bounds 7 and
        // 22, so a width of 6 or 23 is stored as 9999.
        if (width < (minWidth > loClamp ? loClamp : minWidth) || width > (maxWidth < hiClamp ? hiClamp : maxWidth)) {
            width = 9999;
        }
        this.ringSum -= this.widthHistory[this.ringIndex];
        this.ringSum += width;
        this.widthHistory[this.ringIndex] = width;
        // Each 9999 entry adds about 208 to averagePeriod, so the inMidRange test at DATA entry
        // keeps seeing it until 48 later widths push it out.
        this.averagePeriod = (double)this.ringSum / 48.0;
        this.ringIndex = this.wrapIndex(this.ringIndex, 48);
    }

    /**
     * Collects amplitude extremes over the last bit period of filtered samples, which later set
     * the slicing thresholds. A rising edge records the lowest value that came before it, and a
     * falling edge records the highest. Nothing is collected in the Nexus mode or when frames
     * end by length (FrameEnd.LENGTH), and computeThresholds uses fixed ±300 in those same cases.
     */
    private void accumulateEdge(Edge edge) {
        int j;
        if (this.mode == DecodeMode.NexusOneWithOldSwiper || tracker.getFrameEnd() == FrameEnd.LENGTH) {
            return;
        }
        if (edge == Edge.RAISING) {
            double smallest = 32767.0;
            int idx = this.sampleIndex;
            // Walks back one bit period from sampleIndex, the edge position 10 samples behind the
            // newest write, wrapping from slot 0 to 63.
            for (j = 0; j < (int)tracker.getBitPeriod(); ++j) {
                if (this.filtered[idx] < smallest) {
                    smallest = this.filtered[idx];
                }
                --idx;
                if (idx >= 0) continue;
                idx = 63;
            }
            this.fallWindow[this.fallCount] = smallest;
            this.fallCount = this.wrapIndex(this.fallCount, 24);
        } else if (edge == Edge.FALLING) {
            double largest = -32768.0;
            int idx = this.sampleIndex;
            for (j = 0; j < (int)tracker.getBitPeriod(); ++j) {
                if (this.filtered[idx] > largest) {
                    largest = this.filtered[idx];
                }
                --idx;
                if (idx >= 0) continue;
                idx = 63;
            }
            this.riseWindow[this.riseCount] = largest;
            this.riseCount = this.wrapIndex(this.riseCount, 24);
        }
    }

    /**
     * Restores the ±300 start thresholds and restarts both window counters. With fullClear false
     * the old extremes stay in the windows, so the next computeThresholds still averages them with
     * the new entries.
     */
    private void resetFrame(boolean fullClear) {
        this.highThreshold = 300;
        this.lowThreshold = -300;
        this.riseCount = 0;
        this.fallCount = 0;
        if (fullClear) {
            this.riseWindow = new double[24];
            this.fallWindow = new double[24];
        }
    }

    /**
     * Closed-interval check between the tracker's getPeriodQuarter and getPeriodThreeQuarters
     * bounds; the other range helpers below follow the same form with their own bounds.
     */
    private boolean inLongRange(double v) {
        return v >= tracker.getPeriodQuarter() && v <= tracker.getPeriodThreeQuarters();
    }

    /**
     * Bounds scaled from the bit period: with a period of 20, lo 0.2 and hi 0.8 accept widths 4 to
     * 16.
     */
    private boolean inScaledRange(double v, double lo, double hi) {
        return v >= tracker.getBitPeriod() * lo && v <= tracker.getBitPeriod() * hi;
    }

    // Mode 0 repeats the last bit and consumes two widths; mode 1 emits the inverted bit and consumes one.
    private void advanceBit(int bit) {
        if (bit == 0) {
            // lastBit is left as it is, so a run of mode-0 steps keeps emitting the same bit.
            this.bitValue = this.lastBit;
            tracker.appendBit(this.bitValue);
            this.vRead = this.wrapIndex(this.vRead, 20);
            this.vRead = this.wrapIndex(this.vRead, 20);
        } else if (bit == 1) {
            this.bitValue = this.invertBit(this.lastBit);
            tracker.appendBit(this.bitValue);
            // Only this mode moves the reference, so the next mode-0 step repeats the inverted
            // bit; a bit argument other than 0 or 1 does nothing.
            this.lastBit = this.bitValue;
            this.vRead = this.wrapIndex(this.vRead, 20);
        }
    }

    private boolean inPreambleRange(double v) {
        return v >= tracker.getPeriodFiveQuarters() && v <= tracker.getPeriodSevenQuarters();
    }

    private boolean inMidRange(double v) {
        return v >= tracker.getPeriodTwoFifths() && v <= tracker.getPeriodSixTenths();
    }

    /**
     * Sets each threshold to a fraction of the average of its 24 window entries: half, or a
     * quarter with config bit 4. Unfilled entries count as 0, so 21 peaks of 2400 plus three zeros
     * give 50400 / 24 = 2100, then 1050. Integer division truncates toward zero.
     */
    private void computeThresholds() {
        if (this.mode == DecodeMode.NexusOneWithOldSwiper || tracker.getFrameEnd() == FrameEnd.LENGTH || (this.config & 8) == 8) {
            this.highThreshold = 300;
            this.lowThreshold = -300;
            return;
        }
        this.highThreshold = 0;
        this.lowThreshold = 0;
        // Each entry is truncated to int before it is summed.
        for (int i = 0; i < 24; ++i) {
            this.highThreshold += (int)this.riseWindow[i];
            this.lowThreshold += (int)this.fallWindow[i];
        }
        if ((this.config & 4) == 4) {
            this.highThreshold = this.highThreshold / 24 / 4;
            this.lowThreshold = this.lowThreshold / 24 / 4;
        } else {
            this.highThreshold = this.highThreshold / 24 / 2;
            this.lowThreshold = this.lowThreshold / 24 / 2;
        }
    }

    private boolean inShortRange(double v) {
        return v >= tracker.getPeriodThreeQuarters() && v <= tracker.getPeriodFiveQuarters();
    }

    /**
     * Empties the width average; it runs on reset and on each PREAMBLE entry, so a new preamble is
     * judged only on its own widths.
     */
    private void resetWidthHistory() {
        this.widthHistory = new int[48];
        this.ringIndex = 0;
        this.ringSum = 0;
        this.averagePeriod = 0.0;
    }

    private boolean inDataRange(double v) {
        return v >= tracker.getPeriodSevenQuarters() && v <= tracker.getPeriodNineQuarters();
    }

    private void resetCounters() {
        this.pendingState = 0;
        this.holdCount = 0;
    }

    /**
     * Processes one sample and returns tracker.isDataReady(). The order matters: the mode branch
     * writes this sample's filtered value and a level, then the edge and state logic reads the
     * level 10 slots back, and only then do the indexes and sampleTime advance.
     */
    boolean filterSample(short raw) {
        this.samples[this.sampleCursor] = raw;
        if (this.mode == DecodeMode.NORMAL) {
            // Filtering always runs with config bit 2; without it, filtering runs only while a
            // frame is active or settleCount is nonzero, and only if config bit 1 is clear. The
            // idle pass-through leaves raw values in filtered, which later IIR steps then use as
            // their feedback history.
            if ((this.config & 2) == 2) {
                // 8th-order IIR low-pass filter, coefficients chosen by config and sample rate
                if ((this.config & 0x20) == 32) {
                    this.filtered[this.sampleCursor] = this.samples[this.sampleCursor] * 1.2254131636585E-5 + this.samples[this.idx1] * 9.803305309268E-5 + this.samples[this.idx2] * 0.00034311568582438 + this.samples[this.idx3] * 0.00068623137164876 + this.samples[this.idx4] * 0.00085778921456095 + this.samples[this.idx5] * 0.00068623137164876 + this.samples[this.idx6] * 0.00034311568582438 + this.samples[this.idx7] * 9.803305309268E-5 + this.samples[this.idx8] * 1.2254131636585E-5 - (this.filtered[this.idx1] * -5.082691067292929 + this.filtered[this.idx2] * 11.671939441545106 - this.filtered[this.idx3] * 15.716031988819847 + this.filtered[this.idx4] * 13.515543856388458 - this.filtered[this.idx5] * 7.579335682826081 + this.filtered[this.idx6] * 2.700585579498258 - this.filtered[this.idx7] * 0.557983022920296 + this.filtered[this.idx8] * 0.051109942126294);
                } else if (tracker.getBitRate() < 6000) {
                    this.filtered[this.sampleCursor] = this.samples[this.sampleCursor] * 0.00122130219055 + this.samples[this.idx1] * 0.009770417524403 + this.samples[this.idx2] * 0.034196461335411 + this.samples[this.idx3] * 0.068392922670821 + this.samples[this.idx4] * 0.085491153338527 + this.samples[this.idx5] * 0.068392922670821 + this.samples[this.idx6] * 0.034196461335411 + this.samples[this.idx7] * 0.009770417524403 + this.samples[this.idx8] * 0.00122130219055 - (this.filtered[this.idx1] * -2.18280371723522 + this.filtered[this.idx2] * 2.990304913083172 - this.filtered[this.idx3] * 2.530910169286827 + this.filtered[this.idx4] * 1.500195796490402 - this.filtered[this.idx5] * 0.60090342497911 + this.filtered[this.idx6] * 0.160374894400523 - this.filtered[this.idx7] * 0.02545031672786 + this.filtered[this.idx8] * 0.001845385035817);
                } else {
                    this.filtered[this.sampleCursor] = this.samples[this.sampleCursor] * 0.015790482894183 + this.samples[this.idx1] * 0.126323863153463 + this.samples[this.idx2] * 0.442133521037121 + this.samples[this.idx3] * 0.884267042074242 + this.samples[this.idx4] * 1.105333802592802 + this.samples[this.idx5] * 0.884267042074242 + this.samples[this.idx6] * 0.442133521037121 + this.samples[this.idx7] * 0.126323863153463 + this.samples[this.idx8] * 0.015790482894183 - (this.filtered[this.idx1] * 0.703089537654633 + this.filtered[this.idx2] * 1.260523059873258 + this.filtered[this.idx3] * 0.553059169732008 + this.filtered[this.idx4] * 0.392799319753115 + this.filtered[this.idx5] * 0.09882634346948 + this.filtered[this.idx6] * 0.030423827492119 + this.filtered[this.idx7] * 0.003366207326548 + this.filtered[this.idx8] * 0.000276155609659);
                }
            } else if ((tracker.getState() != AudioDecoder.DecoderState.IDLE || this.settleCount != 0 || this.pendingState != 0) && (this.config & 1) != 1) {
                if ((this.config & 0x20) == 32) {
                    this.filtered[this.sampleCursor] = this.samples[this.sampleCursor] * 1.2254131636585E-5 + this.samples[this.idx1] * 9.803305309268E-5 + this.samples[this.idx2] * 0.00034311568582438 + this.samples[this.idx3] * 0.00068623137164876 + this.samples[this.idx4] * 0.00085778921456095 + this.samples[this.idx5] * 0.00068623137164876 + this.samples[this.idx6] * 0.00034311568582438 + this.samples[this.idx7] * 9.803305309268E-5 + this.samples[this.idx8] * 1.2254131636585E-5 - (this.filtered[this.idx1] * -5.082691067292929 + this.filtered[this.idx2] * 11.671939441545106 - this.filtered[this.idx3] * 15.716031988819847 + this.filtered[this.idx4] * 13.515543856388458 - this.filtered[this.idx5] * 7.579335682826081 + this.filtered[this.idx6] * 2.700585579498258 - this.filtered[this.idx7] * 0.557983022920296 + this.filtered[this.idx8] * 0.051109942126294);
                } else if (tracker.getBitRate() < 6000) {
                    this.filtered[this.sampleCursor] = this.samples[this.sampleCursor] * 0.00122130219055 + this.samples[this.idx1] * 0.009770417524403 + this.samples[this.idx2] * 0.034196461335411 + this.samples[this.idx3] * 0.068392922670821 + this.samples[this.idx4] * 0.085491153338527 + this.samples[this.idx5] * 0.068392922670821 + this.samples[this.idx6] * 0.034196461335411 + this.samples[this.idx7] * 0.009770417524403 + this.samples[this.idx8] * 0.00122130219055 - (this.filtered[this.idx1] * -2.18280371723522 + this.filtered[this.idx2] * 2.990304913083172 - this.filtered[this.idx3] * 2.530910169286827 + this.filtered[this.idx4] * 1.500195796490402 - this.filtered[this.idx5] * 0.60090342497911 + this.filtered[this.idx6] * 0.160374894400523 - this.filtered[this.idx7] * 0.02545031672786 + this.filtered[this.idx8] * 0.001845385035817);
                } else {
                    this.filtered[this.sampleCursor] = this.samples[this.sampleCursor] * 0.015790482894183 + this.samples[this.idx1] * 0.126323863153463 + this.samples[this.idx2] * 0.442133521037121 + this.samples[this.idx3] * 0.884267042074242 + this.samples[this.idx4] * 1.105333802592802 + this.samples[this.idx5] * 0.884267042074242 + this.samples[this.idx6] * 0.442133521037121 + this.samples[this.idx7] * 0.126323863153463 + this.samples[this.idx8] * 0.015790482894183 - (this.filtered[this.idx1] * 0.703089537654633 + this.filtered[this.idx2] * 1.260523059873258 + this.filtered[this.idx3] * 0.553059169732008 + this.filtered[this.idx4] * 0.392799319753115 + this.filtered[this.idx5] * 0.09882634346948 + this.filtered[this.idx6] * 0.030423827492119 + this.filtered[this.idx7] * 0.003366207326548 + this.filtered[this.idx8] * 0.000276155609659);
                }
                // settleCount drains only in this branch, so it keeps this branch chosen for up to
                // 150 samples even after the state returns to IDLE.
                if (this.settleCount > 0) {
                    --this.settleCount;
                }
            } else {
                this.filtered[this.sampleCursor] = this.samples[this.sampleCursor];
            }
            // With ±300 thresholds, a value of 250 after a high level stays high, while -320
            // switches the level to low.
            if (this.filtered[this.sampleCursor] >= (double)this.highThreshold) {
                this.levels[this.sampleCursor] = Short.MAX_VALUE;
            } else if (this.filtered[this.sampleCursor] <= (double)this.lowThreshold) {
                this.levels[this.sampleCursor] = Short.MIN_VALUE;
            } else {
                this.levels[this.sampleCursor] = this.levels[this.idx1];
            }
            // Remove one- and two-sample level glitches at low sample rates
            if (tracker.getBitRate() < 6000 && (this.config & 0x10) != 16) {
                // A low-high-low pattern across idx2, idx1 and the new slot turns the middle
                // sample low, and the mirror case turns it high, so a one-sample spike never
                // becomes an edge pair. This works because edges are read 10 slots back, after
                // these rewrites.
                if (this.levels[this.idx2] <= Short.MIN_VALUE && this.levels[this.idx1] >= Short.MAX_VALUE && this.levels[this.sampleCursor] <= Short.MIN_VALUE) {
                    this.levels[this.idx1] = Short.MIN_VALUE;
                } else if (this.levels[this.idx2] >= Short.MAX_VALUE && this.levels[this.idx1] <= Short.MIN_VALUE && this.levels[this.sampleCursor] >= Short.MAX_VALUE) {
                    this.levels[this.idx1] = Short.MAX_VALUE;
                }
            }
            // Below 5000 a two-sample spike spanning idx2 and idx1 is cleared the same way; this
            // step does not check config bit 0x10.
            if (tracker.getBitRate() < 5000) {
                if (this.levels[this.idx3] <= Short.MIN_VALUE && this.levels[this.idx2] >= Short.MAX_VALUE && this.levels[this.idx1] >= Short.MAX_VALUE && this.levels[this.sampleCursor] <= Short.MIN_VALUE) {
                    this.levels[this.idx1] = Short.MIN_VALUE;
                    this.levels[this.idx2] = Short.MIN_VALUE;
                } else if (this.levels[this.idx3] >= Short.MAX_VALUE && this.levels[this.idx2] <= Short.MIN_VALUE && this.levels[this.idx1] <= Short.MIN_VALUE && this.levels[this.sampleCursor] >= Short.MAX_VALUE) {
                    this.levels[this.idx1] = Short.MAX_VALUE;
                    this.levels[this.idx2] = Short.MAX_VALUE;
                }
            }
        } else if (this.mode == DecodeMode.MOTOROLA) {
            // Motorola mode does no filtering; the level is decided 5 samples late, at idx5, so
            // the peak test can see five samples on each side.
            this.filtered[this.sampleCursor] = this.samples[this.sampleCursor];
            // Flip the level on a local peak above 7000, unless the previous flip was 15-17 samples ago
            if (this.motoCooldown == 0 && this.filtered[this.idx5] >= this.filtered[this.idx10] && this.filtered[this.idx5] >= this.filtered[this.idx9] && this.filtered[this.idx5] >= this.filtered[this.idx8] && this.filtered[this.idx5] >= this.filtered[this.idx7] && this.filtered[this.idx5] >= this.filtered[this.idx6] && this.filtered[this.idx5] >= this.filtered[this.sampleCursor] && this.filtered[this.idx5] >= this.filtered[this.idx1] && this.filtered[this.idx5] >= this.filtered[this.idx2] && this.filtered[this.idx5] >= this.filtered[this.idx3] && this.filtered[this.idx5] >= this.filtered[this.idx4] && this.filtered[this.idx5] >= 7000.0 && (this.filtered[this.idx5] > 0.0 || this.filtered[this.modIndex(this.sampleCursor, 4, 64)] > 0.0)) {
                // dt counts samples since the last flip; inside 15 to 17 the peak is ignored, and
                // motoCooldown and lastPulseTime stay untouched.
                long dt = this.sampleTime - this.lastPulseTime;
                if (dt > 14L && dt < 18L) {
                    this.levels[this.idx5] = this.levels[this.modIndex(this.sampleCursor, 6, 64)];
                } else {
                    // Flips relative to the level carried into idx6 on the previous call: a high
                    // or zero level becomes Short.MIN_VALUE, so the first flip after reset goes
                    // low.
                    if (this.levels[this.modIndex(this.sampleCursor, 6, 64)] >= 0) {
                        this.levels[this.idx5] = Short.MIN_VALUE;
                    } else {
                        this.levels[this.idx5] = Short.MAX_VALUE;
                    }
                    // Blocks the peak test for the next 7 samples, during which the level just
                    // copies forward.
                    this.motoCooldown = 7;
                    this.lastPulseTime = this.sampleTime;
                }
            } else {
                // With no peak, the level from idx6 moves forward one slot, so the levels between
                // flips repeat the last flip.
                this.levels[this.idx5] = this.levels[this.modIndex(this.sampleCursor, 6, 64)];
                if (this.motoCooldown > 0) {
                    --this.motoCooldown;
                }
            }
        } else if (this.mode == DecodeMode.NexusOneWithOldSwiper) {
            // Nexus mode patches glitches in the raw copy first; only samples at the exact short
            // limits are tested.
            this.nexusSamples[this.sampleCursor] = this.samples[this.sampleCursor];
            if (this.nexusSamples[this.idx2] <= -32768.0 && this.nexusSamples[this.idx1] >= 32767.0 && this.nexusSamples[this.sampleCursor] <= -32768.0) {
                this.nexusSamples[this.idx1] = -32768.0;
            } else if (this.nexusSamples[this.idx2] >= 32767.0 && this.nexusSamples[this.idx1] <= -32768.0 && this.nexusSamples[this.sampleCursor] >= 32767.0) {
                this.nexusSamples[this.idx1] = 32767.0;
            }
            if (this.nexusSamples[this.idx3] <= -32768.0 && this.nexusSamples[this.idx2] >= 32767.0 && this.nexusSamples[this.idx1] >= 32767.0 && this.nexusSamples[this.sampleCursor] <= -32768.0) {
                this.nexusSamples[this.idx1] = -32768.0;
                this.nexusSamples[this.idx2] = -32768.0;
            } else if (this.nexusSamples[this.idx3] >= 32767.0 && this.nexusSamples[this.idx2] <= -32768.0 && this.nexusSamples[this.idx1] <= -32768.0 && this.nexusSamples[this.sampleCursor] >= 32767.0) {
                this.nexusSamples[this.idx1] = 32767.0;
                this.nexusSamples[this.idx2] = 32767.0;
            }
            // The filter runs 3 samples late, at idx3, so its inputs have already passed both
            // glitch patches. It uses the NORMAL low-bit-rate coefficients, and this mode always
            // keeps the ±300 thresholds.
            this.filtered[this.idx3] = this.nexusSamples[this.idx3] * 0.00122130219055 + this.nexusSamples[this.idx4] * 0.009770417524403 + this.nexusSamples[this.idx5] * 0.034196461335411 + this.nexusSamples[this.idx6] * 0.068392922670821 + this.nexusSamples[this.idx7] * 0.085491153338527 + this.nexusSamples[this.idx8] * 0.068392922670821 + this.nexusSamples[this.idx9] * 0.034196461335411 + this.nexusSamples[this.idx10] * 0.009770417524403 + this.nexusSamples[this.idx11] * 0.00122130219055;
            this.filtered[this.idx3] = this.filtered[this.idx3] - (this.filtered[this.idx4] * -2.18280371723522 + this.filtered[this.idx5] * 2.990304913083172 - this.filtered[this.idx6] * 2.530910169286827 + this.filtered[this.idx7] * 1.500195796490402 - this.filtered[this.idx8] * 0.60090342497911 + this.filtered[this.idx9] * 0.160374894400523 - this.filtered[this.idx10] * 0.02545031672786 + this.filtered[this.idx11] * 0.001845385035817);
            if (this.filtered[this.idx3] >= (double)this.highThreshold) {
                this.levels[this.idx3] = Short.MAX_VALUE;
            } else if (this.filtered[this.idx3] <= (double)this.lowThreshold) {
                this.levels[this.idx3] = Short.MIN_VALUE;
            } else {
                this.levels[this.idx3] = this.levels[this.idx4];
            }
            // The level glitch patches are shifted back by three slots to match, ending at idx3.
            if (this.levels[this.idx5] <= Short.MIN_VALUE && this.levels[this.idx4] >= Short.MAX_VALUE && this.levels[this.idx3] <= Short.MIN_VALUE) {
                this.levels[this.idx4] = Short.MIN_VALUE;
            } else if (this.levels[this.idx5] >= Short.MAX_VALUE && this.levels[this.idx4] <= Short.MIN_VALUE && this.levels[this.idx3] >= Short.MAX_VALUE) {
                this.levels[this.idx4] = Short.MAX_VALUE;
            }
            if (this.levels[this.idx6] <= Short.MIN_VALUE && this.levels[this.idx5] >= Short.MAX_VALUE && this.levels[this.idx4] >= Short.MAX_VALUE && this.levels[this.idx3] <= Short.MIN_VALUE) {
                this.levels[this.idx4] = Short.MIN_VALUE;
                this.levels[this.idx5] = Short.MIN_VALUE;
            } else if (this.levels[this.idx6] >= Short.MAX_VALUE && this.levels[this.idx5] <= Short.MIN_VALUE && this.levels[this.idx4] <= Short.MIN_VALUE && this.levels[this.idx3] >= Short.MAX_VALUE) {
                this.levels[this.idx4] = Short.MAX_VALUE;
                this.levels[this.idx5] = Short.MAX_VALUE;
            }
        } else if (this.mode == DecodeMode.DiffNew2K) {
            // Diff modes slice on sharp changes rather than on amplitude: the IIR output is
            // differenced over 2 samples here (3 in DiffNew4K), and the thresholds are not used.
            this.filtered[this.sampleCursor] = this.samples[this.sampleCursor] * 5.6153572214E-5 + this.samples[this.idx1] * 0.00044922857771 + this.samples[this.idx2] * 0.001572300021984 + this.samples[this.idx3] * 0.003144600043967 + this.samples[this.idx4] * 0.003930750054959 + this.samples[this.idx5] * 0.003144600043967 + this.samples[this.idx6] * 0.001572300021984 + this.samples[this.idx7] * 0.00044922857771 + this.samples[this.idx8] * 5.6153572214E-5 - (this.filtered[this.idx1] * -4.355808286466951 + this.filtered[this.idx2] * 8.818291617321238 - this.filtered[this.idx3] * 10.652441899879769 + this.filtered[this.idx4] * 8.326165573036315 - this.filtered[this.idx5] * 4.286901445233071 + this.filtered[this.idx6] * 1.414001912920507 - this.filtered[this.idx7] * 0.272318832763285 + this.filtered[this.idx8] * 0.023386675551722);
            // Edges are taken from peaks of the filtered signal's difference
            this.diffValues[this.sampleCursor] = (int)(this.filtered[this.sampleCursor] - this.filtered[this.idx2]);
            this.diffAbs[this.sampleCursor] = Math.abs(this.diffValues[this.sampleCursor]);
            this.peakFlags[this.idx5] = 0;
            // A peak at idx5 must reach 100 and must not be below any neighbour tested here.
            // Setting cooldown to 8 and then decrementing it in the same call means the next peak
            // can be flagged no sooner than 8 samples later.
            if (this.cooldown == 0 && this.diffAbs[this.idx5] >= 100 && this.diffAbs[this.idx5] - this.diffAbs[this.idx8] >= 0 && this.diffAbs[this.idx5] - this.diffAbs[this.idx9] >= 0 && this.diffAbs[this.idx5] - this.diffAbs[this.idx10] >= 0 && this.diffAbs[this.idx5] - this.diffAbs[this.idx2] >= 0 && this.diffAbs[this.idx5] - this.diffAbs[this.idx1] >= 0 && this.diffAbs[this.idx5] - this.diffAbs[this.sampleCursor] >= 0) {
                this.peakFlags[this.idx5] = 1;
                this.cooldown = 8;
            }
            if (this.cooldown > 0) {
                --this.cooldown;
            }
            // peakSigned carries the signed difference only where a peak was flagged, and 0
            // elsewhere.
            this.peakSigned[this.idx5] = this.peakFlags[this.idx5] * this.diffValues[this.idx5];
            // Clears the slot read on the previous call, so a peak left in the 64-slot ring is not
            // read again on a later pass.
            this.peakHold[this.modIndex(this.sampleCursor, 31, 64)] = 0;
            this.intervalTime = this.sampleTime - this.edgeTime;
            // A peak written at idx5 becomes the level 25 calls later, when sampleCursor - 30
            // reaches that slot. If the previous peak had the same sign and came within 30
            // samples, it is erased first, so of two same-sign peaks only the later one sets the
            // level, as long as the earlier one has not been read yet.
            if (this.peakSigned[this.idx5] > 0) {
                this.peakHold[this.idx5] = this.peakSigned[this.idx5];
                if (this.runLength > 0 && this.intervalTime <= 30L) {
                    this.peakHold[this.runIndex] = 0;
                }
                this.runLength = this.peakHold[this.idx5];
                this.runIndex = this.idx5;
                this.edgeTime = this.sampleTime;
            } else if (this.peakSigned[this.idx5] < 0) {
                this.peakHold[this.idx5] = this.peakSigned[this.idx5];
                if (this.runLength < 0 && this.intervalTime <= 30L) {
                    this.peakHold[this.runIndex] = 0;
                }
                this.runLength = this.peakHold[this.idx5];
                this.runIndex = this.idx5;
                this.edgeTime = this.sampleTime;
            }
            // After more than 30 quiet samples the remembered sign is dropped, so the next peak
            // erases nothing.
            if (this.intervalTime > 30L) {
                this.runLength = 0;
            }
            // A positive held peak sets the high level, a negative one sets the low level, and
            // zero keeps the previous level.
            if (this.peakHold[this.modIndex(this.sampleCursor, 30, 64)] > 0) {
                this.levels[this.sampleCursor] = Short.MAX_VALUE;
            } else if (this.peakHold[this.modIndex(this.sampleCursor, 30, 64)] < 0) {
                this.levels[this.sampleCursor] = Short.MIN_VALUE;
            } else {
                this.levels[this.sampleCursor] = this.levels[this.idx1];
            }
        } else if (this.mode == DecodeMode.DiffNew4K) {
            // Same scheme as DiffNew2K with its own filter, a 3-sample difference, four neighbours
            // in the peak test and a cooldown of 4, so peaks can be as little as 4 samples apart.
            this.filtered[this.sampleCursor] = this.samples[this.sampleCursor] * 1.89134728832E-4 + this.samples[this.idx1] * 0.00151307783066 + this.samples[this.idx2] * 5.295772407309E-3 + this.samples[this.idx3] * 1.0591544814617E-2 + this.samples[this.idx4] * 1.3239431018271E-2 + this.samples[this.idx5] * 1.0591544814617E-2 + this.samples[this.idx6] * 5.295772407309E-3 + this.samples[this.idx7] * 0.00151307783066 + this.samples[this.idx8] * 1.89134728832E-4 - (this.filtered[this.idx1] * -3.630227895916819 + this.filtered[this.idx2] * 6.428098786417692 - this.filtered[this.idx3] * 6.942983628806667 + this.filtered[this.idx4] * 4.932067023910494 - this.filtered[this.idx5] * 2.335152309910459 + this.filtered[this.idx6] * 0.715004275771348 - this.filtered[this.idx7] * 0.128800362342363 + this.filtered[this.idx8] * 0.01041260145788);
            this.diffValues[this.sampleCursor] = (int)(this.filtered[this.sampleCursor] - this.filtered[this.idx3]);
            this.diffAbs[this.sampleCursor] = Math.abs(this.diffValues[this.sampleCursor]);
            this.peakFlags[this.idx5] = 0;
            if (this.cooldown == 0 && this.diffAbs[this.idx5] >= 100 && this.diffAbs[this.idx5] - this.diffAbs[this.idx7] >= 0 && this.diffAbs[this.idx5] - this.diffAbs[this.idx8] >= 0 && this.diffAbs[this.idx5] - this.diffAbs[this.idx3] >= 0 && this.diffAbs[this.idx5] - this.diffAbs[this.idx2] >= 0) {
                this.peakFlags[this.idx5] = 1;
                this.cooldown = 4;
            }
            if (this.cooldown > 0) {
                --this.cooldown;
            }
            this.peakSigned[this.idx5] = this.peakFlags[this.idx5] * this.diffValues[this.idx5];
            this.peakHold[this.modIndex(this.sampleCursor, 31, 64)] = 0;
            this.intervalTime = this.sampleTime - this.edgeTime;
            if (this.peakSigned[this.idx5] > 0) {
                this.peakHold[this.idx5] = this.peakSigned[this.idx5];
                if (this.runLength > 0 && this.intervalTime <= 30L) {
                    this.peakHold[this.runIndex] = 0;
                }
                this.runLength = this.peakHold[this.idx5];
                this.runIndex = this.idx5;
                this.edgeTime = this.sampleTime;
            } else if (this.peakSigned[this.idx5] < 0) {
                this.peakHold[this.idx5] = this.peakSigned[this.idx5];
                if (this.runLength < 0 && this.intervalTime <= 30L) {
                    this.peakHold[this.runIndex] = 0;
                }
                this.runLength = this.peakHold[this.idx5];
                this.runIndex = this.idx5;
                this.edgeTime = this.sampleTime;
            }
            if (this.intervalTime > 30L) {
                this.runLength = 0;
            }
            if (this.peakHold[this.modIndex(this.sampleCursor, 30, 64)] > 0) {
                this.levels[this.sampleCursor] = Short.MAX_VALUE;
            } else if (this.peakHold[this.modIndex(this.sampleCursor, 30, 64)] < 0) {
                this.levels[this.sampleCursor] = Short.MIN_VALUE;
            } else {
                this.levels[this.sampleCursor] = this.levels[this.idx1];
            }
        }
        // Edge direction comes from the levels 10 and 11 slots back. Once set, levels take only
        // two values, so a rising edge means low to high.
        this.edgeState = this.levels[this.sampleIndex] > this.levels[this.prevIndex] ? Edge.RAISING : (this.levels[this.sampleIndex] < this.levels[this.prevIndex] ? Edge.FALLING : Edge.NO_EDGE);
        // Only an edge opposite to the last counted one measures a width; a repeat of the same
        // direction is ignored.
        if (this.edgeState == Edge.RAISING && this.prevEdge == Edge.FALLING || this.edgeState == Edge.FALLING && this.prevEdge == Edge.RAISING) {
            int combinedPeriod;
            this.pulseWidth = (int)(this.sampleTime - this.lastEdgeTime);
            this.idleCounter = 0;
            // Two consecutive widths, each within inLongRange, whose sum lies within inShortRange
            // start a preamble; this clears the threshold windows and the width average and arms
            // settleCount. Anything else keeps IDLE and resets the thresholds.
            if (tracker.getState() == AudioDecoder.DecoderState.IDLE) {
                combinedPeriod = this.pulseWidth + this.prevWidth;
                if (this.inShortRange(combinedPeriod) && this.inLongRange(this.pulseWidth) && this.inLongRange(this.prevWidth)) {
                    tracker.setState(AudioDecoder.DecoderState.PREAMBLE);
                    this.frameCount = 0;
                    this.resetFrame(true);
                    this.resetWidthHistory();
                    this.settleCount = 150;
                } else {
                    tracker.setState(AudioDecoder.DecoderState.IDLE);
                    this.resetFrame(false);
                }
            } else if (tracker.getState() == AudioDecoder.DecoderState.PREAMBLE) {
                combinedPeriod = this.pulseWidth + this.prevWidth;
                // Leaving the preamble needs a width pair summing into inPreambleRange, made of a
                // width in inShortRange after one in inLongRange, and, in the averaged test, at
                // least 48 recorded widths whose average lies within inMidRange.
                if (this.inPreambleRange(combinedPeriod) && this.inShortRange(this.pulseWidth) && this.inLongRange(this.prevWidth) && (this.frameCount >= 48 && this.inMidRange(this.averagePeriod) || this.pendingState == 2 && this.holdCount > 0)) {
                    // Seeds the bit reference: if the first decoded step inverts, the first bit is
                    // 0; if it repeats, the first bit is 1.
                    this.lastBit = 1;
                    tracker.setState(AudioDecoder.DecoderState.DATA);
                    // Thresholds are refreshed and the width queue is emptied at DATA entry, so
                    // data widths start at slot 0.
                    this.computeThresholds();
                    this.clearSlots();
                    if (this.pendingState == 1) {
                        this.pendingState = 2;
                    }
                    if (this.holdCount > 0) {
                        --this.holdCount;
                    } else {
                        this.pendingState = 0;
                    }
                } else if (this.inShortRange(this.pulseWidth + this.prevWidth)) {
                    // Another preamble pair is counted, its extreme goes into a window, and
                    // thresholds are recomputed whenever riseCount stands at 21, which recurs as
                    // the counter wraps at 24.
                    ++this.frameCount;
                    this.accumulateEdge(this.edgeState);
                    if (this.riseCount == 21) {
                        this.computeThresholds();
                    }
                    this.recordWidth(this.pulseWidth);
                } else {
                    // Any other pair ends the preamble.
                    tracker.setState(AudioDecoder.DecoderState.IDLE);
                    this.resetFrame(false);
                }
            } else if (tracker.getState() == AudioDecoder.DecoderState.DATA) {
                // The new width is stored before frameFill is taken, so frameFill counts only
                // widths already waiting; with 5 or more waiting, all four slots the classifier
                // reads hold queued widths.
                this.widthRing[this.vWrite] = this.pulseWidth;
                this.slot0 = this.vRead;
                this.slot1 = this.wrapIndex(this.slot0, 20);
                this.slot2 = this.wrapIndex(this.slot1, 20);
                this.slot3 = this.wrapIndex(this.slot2, 20);
                this.frameFill = this.vWrite < this.vRead ? this.vWrite + 20 - this.vRead : this.vWrite - this.vRead;
                // Classify the pending pulse widths into bits
                if (this.frameFill >= 5) {
                    // Rules are tried in order, and each consumes 1 to 4 widths. Four widths
                    // summing into inDataRange give two repeats; one long and two short widths
                    // give a repeat and an inversion in their order; two long widths give two
                    // inversions. With a period of 20, widths 10, 10 and 20 pass the 4–16 and
                    // 14–26 checks and, if 40 passes inDataRange, give advanceBit(0) then
                    // advanceBit(1).
                    if (this.inDataRange((double)this.widthRing[this.slot0] + (double)this.widthRing[this.slot1] + (double)this.widthRing[this.slot2] + (double)this.widthRing[this.slot3])) {
                        this.advanceBit(0);
                        this.advanceBit(0);
                    } else if (this.inDataRange((double)this.widthRing[this.slot0] + (double)this.widthRing[this.slot1] + (double)this.widthRing[this.slot2]) && this.inScaledRange((double)this.widthRing[this.slot0], 0.2, 0.8) && this.inScaledRange((double)this.widthRing[this.slot1], 0.2, 0.8) && this.inScaledRange((double)this.widthRing[this.slot2], 0.7, 1.3)) {
                        this.advanceBit(0);
                        this.advanceBit(1);
                    } else if (this.inDataRange((double)this.widthRing[this.slot0] + (double)this.widthRing[this.slot1] + (double)this.widthRing[this.slot2]) && this.inScaledRange((double)this.widthRing[this.slot0], 0.7, 1.3) && this.inScaledRange((double)this.widthRing[this.slot1], 0.2, 0.8) && this.inScaledRange((double)this.widthRing[this.slot2], 0.2, 0.8)) {
                        this.advanceBit(1);
                        this.advanceBit(0);
                    } else if (this.inDataRange((double)this.widthRing[this.slot0] + (double)this.widthRing[this.slot1]) && this.inScaledRange((double)this.widthRing[this.slot0], 0.7, 1.3) && this.inScaledRange((double)this.widthRing[this.slot1], 0.7, 1.3)) {
                        this.advanceBit(1);
                        this.advanceBit(1);
                    } else if (this.inShortRange((double)this.widthRing[this.slot0] + (double)this.widthRing[this.slot1])) {
                        this.advanceBit(0);
                    } else if (this.inShortRange(this.widthRing[this.slot0]) || this.inScaledRange((double)this.widthRing[this.slot0], 0.75, 2.0)) {
                        this.advanceBit(1);
                    } else if (this.inShortRange((double)this.widthRing[this.slot1] + (double)this.widthRing[this.slot2])) {
                        this.advanceBit(1);
                        this.advanceBit(0);
                    } else if (this.inScaledRange((double)this.widthRing[this.slot1], 0.75, 2.0)) {
                        this.advanceBit(1);
                        this.advanceBit(1);
                    } else {
                        tracker.setState(AudioDecoder.DecoderState.IDLE);
                        this.resetFrame(false);
                    }
                }
                // The write position advances even when fewer than 5 widths wait, so early widths
                // just queue. Extremes keep feeding the windows during DATA, so the thresholds
                // keep adapting.
                this.vWrite = this.wrapIndex(this.vWrite, 20);
                this.accumulateEdge(this.edgeState);
                if (this.riseCount == 21) {
                    this.computeThresholds();
                }
            }
            // These updates run for every counted edge, whatever the state.
            this.lastEdgeTime = this.sampleTime;
            this.prevEdge = this.edgeState;
            this.prevWidth = this.pulseWidth;
        } else if (this.edgeState != Edge.NO_EDGE && this.prevEdge == Edge.NO_EDGE) {
            this.lastEdgeTime = this.sampleTime;
            this.prevEdge = this.edgeState;
            this.prevWidth = 99999;
            tracker.setState(AudioDecoder.DecoderState.IDLE);
            this.resetFrame(false);
        }
        // idleCounter is zeroed at each counted edge, so this drops the frame only after more than
        // tracker.getPeriodSix() samples pass without one.
        ++this.idleCounter;
        if (this.idleCounter > tracker.getPeriodSix()) {
            this.idleCounter = 0;
            tracker.setState(AudioDecoder.DecoderState.IDLE);
            this.resetFrame(false);
        }
        // Shifts the trailing indexes so each idx field again names the slot written that many
        // calls ago; sampleIndex and prevIndex move in step, keeping their 10- and 11-slot lag.
        this.idx11 = this.idx10;
        this.idx10 = this.idx9;
        this.idx9 = this.idx8;
        this.idx8 = this.idx7;
        this.idx7 = this.idx6;
        this.idx6 = this.idx5;
        this.idx5 = this.idx4;
        this.idx4 = this.idx3;
        this.idx3 = this.idx2;
        this.idx2 = this.idx1;
        this.idx1 = this.sampleCursor;
        this.sampleCursor = this.sampleCursor < 63 ? this.sampleCursor + 1 : 0;
        this.prevIndex = this.sampleIndex;
        this.sampleIndex = this.sampleIndex + 1 >= 64 ? 0 : this.sampleIndex + 1;
        ++this.sampleTime;
        // A true result means the tracker has bytes ready for getData.
        return tracker.isDataReady();
    }

    /**
     * Returns the tracker's decoded bytes; call it after filterSample has returned true.
     */
    byte[] getData() {
        return tracker.getDecodedData();
    }

    /**
     * Clears the tracker, all sample buffers and every counter; the width queue and its positions
     * are left to clearSlots.
     */
    void reset() {
        tracker.reset();
        this.sampleCursor = 0;
        // Puts sampleIndex 10 slots behind sampleCursor. It is 54 while sampleCursor is 0, so edge
        // detection reads levels 10 samples behind the newest write. That gap is larger than the
        // delayed level writes used by the Motorola (idx5) and Nexus (idx3/idx4/idx5) paths, so
        // those writes are final before they are compared. Every reset sets the same gap.
        this.sampleIndex = this.modIndex(this.sampleCursor, 10, 64);
        this.sampleTime = 0L;
        this.idleCounter = 0;
        this.edgeState = Edge.NO_EDGE;
        this.pulseWidth = 99999;
        this.lastEdgeTime = 0L;
        this.prevEdge = Edge.NO_EDGE;
        this.prevWidth = 99999;
        this.frameCount = 0;
        this.lastBit = this.bitValue = 2;
        this.samples = new double[64];
        this.levels = new int[64];
        this.filtered = new double[64];
        this.nexusSamples = new double[64];
        this.diffValues = new int[64];
        this.diffAbs = new int[64];
        this.peakFlags = new int[64];
        this.peakSigned = new int[64];
        this.peakHold = new int[64];
        // motoCooldown 7 blocks Motorola flips for the first 7 samples, and cooldown 8 blocks
        // Diff-mode peaks for the first 8.
        this.motoCooldown = 7;
        this.lastPulseTime = 0L;
        this.resetFrame(true);
        this.resetWidthHistory();
        // Trailing indexes start at 63, 62 and so on down to 53, as if samples had already been
        // written before slot 0; the buffers are all zero.
        this.idx1 = this.modIndex(this.sampleCursor, 1, 64);
        this.idx2 = this.modIndex(this.sampleCursor, 2, 64);
        this.idx3 = this.modIndex(this.sampleCursor, 3, 64);
        this.idx4 = this.modIndex(this.sampleCursor, 4, 64);
        this.idx5 = this.modIndex(this.sampleCursor, 5, 64);
        this.idx6 = this.modIndex(this.sampleCursor, 6, 64);
        this.idx7 = this.modIndex(this.sampleCursor, 7, 64);
        this.idx8 = this.modIndex(this.sampleCursor, 8, 64);
        this.idx9 = this.modIndex(this.sampleCursor, 9, 64);
        this.idx10 = this.modIndex(this.sampleCursor, 10, 64);
        this.idx11 = this.modIndex(this.sampleCursor, 11, 64);
        // prevIndex becomes 53, one slot behind sampleIndex at 54.
        this.prevIndex = this.modIndex(this.sampleIndex, 1, 64);
        this.settleCount = 0;
        this.resetCounters();
        this.cooldown = 8;
        this.runLength = 0;
        this.runIndex = 0;
        this.edgeTime = 0L;
        this.intervalTime = 0L;
        // Slot positions are taken from the current vRead and are recomputed at each DATA edge
        // anyway.
        this.slot0 = this.vRead;
        this.slot1 = this.wrapIndex(this.slot0, 20);
        this.slot2 = this.wrapIndex(this.slot1, 20);
        this.slot3 = this.wrapIndex(this.slot2, 20);
        this.frameFill = 0;
    }

    /**
     * Zeroes all 20 queued widths and sets both positions to 0; it runs on each DATA entry, so a
     * new frame never classifies widths left from the previous one.
     */
    void clearSlots() {
        for (int i = 0; i < 20; ++i) {
            this.widthRing[i] = 0;
        }
        this.vWrite = 0;
        this.vRead = 0;
    }

    /**
     * Selects which branch of filterSample produces filtered values and levels;
     * NexusOneWithOldSwiper also fixes the thresholds at ±300.
     */
    static enum DecodeMode {
        NORMAL,
        MOTOROLA,
        NexusOneWithOldSwiper,
        DiffNew2K,
        DiffNew4K;

    }

    /**
     * Direction of the level change seen between prevIndex and sampleIndex in one call.
     */
    private static enum Edge {
        NO_EDGE,
        RAISING,
        FALLING;

    }

    /**
     * Passed to the tracker; LENGTH also turns off amplitude collection and fixes the thresholds
     * at ±300.
     */
    static enum FrameEnd {
        SILENCE,
        LENGTH;

    }
}
