/*
 * Turns a stream of 16-bit audio samples from a card swiper into bits, one sample per call to
 * processSample. Each sample is filtered or peak-tested according to the DecodeMode, sliced into a
 * two-level square wave in 64-slot ring buffers, and then timed as a sample count between
 * alternating edges. A state machine kept in the AudioBitDecoder goes from IDLE to PREAMBLE when
 * two short pulses pair up, and to DATA after at least 48 counted preamble edges. It falls back to
 * IDLE on a pulse that fits no pattern or on a long silence. In DATA, buffered pulse widths are
 * grouped into patterns and passed to the decoder through emitBit. The constructor calls reset,
 * which allocates the ring buffers, and callers read results through getBuffer and hasData.
 */
package com.stripe.bbpos.bbdevice001;

final class SwiperSignalDecoder {

    enum DetectMode {SILENCE, LENGTH}

    /**
     * Selects the front end in processSample: NORMAL filters and slices by threshold, MOTOROLA
     * toggles on strong positive peaks, NexusOneWithOldSwiper patches clipped raw samples before
     * filtering, and the two Diff modes slice on peaks of the filtered slope.
     */
    enum DecodeMode {NORMAL, MOTOROLA, NexusOneWithOldSwiper, DiffNew2K, DiffNew4K}

    private enum Edge {NO_EDGE, RAISING, FALLING}

    /**
     * Holds the constructor's signalWord; compared with 6000 and 5000 to choose filter
     * coefficients and whether glitch removal runs.
     */
    int sampleRate;
    /**
     * Refreshed every sample in the two Diff modes with the samples elapsed since the last
     * accepted slope edge; other modes leave it unchanged.
     */
    long gapTime;

    private Edge edge, lastEdge;
    /**
     * Pulse widths are sample counts between alternating edges, and 99999 marks that no width has
     * been measured yet; idleCount counts samples since the last alternating edge and drives the
     * silence timeout.
     */
    private int lastPulseWidth, pulseWidth, idleCount;
    private long lastEdgeTime, sampleCount;
    /**
     * Bit mask from the constructor's options: 1 and 2 control NORMAL filtering, 4 and 8 control
     * threshold scaling, 16 turns off single-sample glitch removal and 32 picks another filter
     * coefficient set.
     */
    private final int flags;
    /**
     * Hysteresis levels for slicing filtered samples; both default to 300 and -300 and are
     * recomputed from recorded peaks by computeThresholds.
     */
    private int highThreshold;
    private int lowThreshold;
    /**
     * Maxima stored on falling edges go into risingPeaks and minima stored on rising edges go into
     * fallingPeaks, 24 of each, written round-robin by recordPeak.
     */
    private final double[] risingPeaks;
    private final double[] fallingPeaks;
    private int risingPeakIdx;
    private int fallingPeakIdx;
    /**
     * Window of the last 48 pulse widths seen by trackPeriod, with periodSum kept equal to the sum
     * of its slots so the mean costs no loop.
     */
    private final int[] periods;
    private int periodIdx, periodSum;
    private double averagePeriod;
    private final AudioBitDecoder decoder;
    /**
     * Bit values 0 or 1, with 2 meaning no bit yet; prevBit is set to 1 on entering DATA and is
     * the reference emitBit repeats or inverts.
     */
    private byte lastBit, prevBit;
    /**
     * bufferIdx trails sampleIdx by 10 slots, so edges are read from levels that no mode rewrites
     * any more (the deepest rewrite is at delayIdx5).
     */
    private int sampleIdx = 0, bufferIdx;
    /**
     * Ring buffers of 64 slots indexed by sampleIdx and the delayIdx fields; reset allocates them
     * again each time.
     */
    private double[] samples, filtered, nexusFiltered;
    private int[] diffValues, absDiffValues, gateFlags, gatedValues, edgeLevels;
    /**
     * Samples left before the Diff modes may mark another slope edge.
     */
    private int cooldown;
    /**
     * Signed value of the most recent Diff-mode edge, so its sign tells whether the last edge was
     * positive or negative; 0 after 30 quiet samples.
     */
    private int lastRunLength;
    private int lastRunIdx;
    private long lastRunTime;
    private int prevBufferIdx;
    /**
     * Samples for which NORMAL mode keeps filtering after the decoder leaves IDLE; set to 150 on
     * entering PREAMBLE.
     */
    private int guardCount;
    private DecodeMode mode;
    private int preambleCount;
    /**
     * Sliced square wave, each slot 32767 or -32768 once set (0 only before the first decision);
     * edges are detected here.
     */
    private int[] levels;
    /**
     * Samples during which MOTOROLA mode ignores peaks after marking one.
     */
    private int motorolaHold;
    private long lastMarkTime;

    /**
     * delayIdxN always equals sampleIdx minus N modulo 64, kept by the shift at the end of
     * processSample so filters can read past samples without arithmetic.
     */
    private int delayIdx1, delayIdx2, delayIdx3;
    private int delayIdx4, delayIdx5, delayIdx6;
    private int delayIdx7, delayIdx8, delayIdx9;
    private int delayIdx10, delayIdx11;

    /**
     * Ring of 20 pulse widths measured in DATA; writeSymbolIdx is where the next width goes and
     * readSymbolIdx is the oldest width not yet turned into bits.
     */
    private final int[] symbolWidths;
    private int writeSymbolIdx, readSymbolIdx;
    /**
     * The four oldest pending widths, recomputed on each DATA edge; symbolCount is how many widths
     * lie before the write slot.
     */
    int symPos0, symPos1, symPos2, symPos3;
    int symbolCount;

    /**
     * signalWord goes both to the decoder and to sampleRate; the decoder receives flags while
     * options becomes this class's flags mask. The fixed-size arrays are made here, but the
     * 64-slot rings come from reset, which therefore must run before the first processSample.
     */
    public SwiperSignalDecoder(DetectMode detectMode, int signalWord,
                               int flags, DecodeMode mode,
                               Placeholder[] placeholders,
                               int options) {
        this.mode = mode;
        this.decoder = new AudioBitDecoder(detectMode, signalWord, flags, placeholders);
        this.sampleRate = signalWord;
        this.flags = options;
        this.risingPeaks = new double[24];
        this.fallingPeaks = new double[24];
        this.periods = new int[48];
        this.symbolWidths = new int[20];
        reset();
    }

    /**
     * Maps 0 to 1 and 1 to 0; any other value, such as the initial 2, yields 2.
     */
    private byte invertBit(byte bit) {
        if (bit == 0) return 1;
        if (bit == 1) return 0;
        return 2;
    }

    /**
     * Steps a ring index forward, wrapping to 0 at bufferSize; for example 19 with size 20 gives
     * 0.
     */
    private int nextIndex(int idx, int bufferSize) {
        idx++;
        if (idx >= bufferSize) {
            idx = 0;
        }
        return idx;
    }

    /**
     * Steps back offset slots with a non-negative result even when centerIdx - offset is negative;
     * wrapIndex(0, 10, 64) gives -10 % 64 = -10, plus 64 is 54, and 54 % 64 is 54.
     */
    private int wrapIndex(int centerIdx, int offset, int bufferSize) {
        int idx = centerIdx - offset;
        return (idx % bufferSize + bufferSize) % bufferSize;
    }

    /**
     * Accepts widths from 35 to 65 percent of the sample ratio, widened to at least half the ratio
     * plus or minus 2; with a ratio of 20 the window is 7 to 13, and with a ratio of 8 the upper
     * bound 5 widens to 6.
     */
    private void trackPeriod(int periodProgress) {
        int minThreshold = (int) (decoder.getSampleRatio() * 0.7D / 2.0D);
        int maxThreshold = (int) (decoder.getSampleRatio() * 1.3D / 2.0D);
        int baseRatio = (int) (decoder.getSampleRatio() / 2.0D);
        int threshold7 = baseRatio - 2;
        int threshold13 = baseRatio + 2;
        if (minThreshold > threshold7) {
            minThreshold = threshold7;
        }
        if (maxThreshold < threshold13) {
            maxThreshold = threshold13;
        }
        if (periodProgress < minThreshold || periodProgress > maxThreshold) {
            // An out-of-window width is stored as 9999, which alone adds about 208 to the 48-slot
            // mean.
            periodProgress = 9999;
        }
        // Removes the value leaving the window before adding the new one, so periodSum always
        // matches the array.
        periodSum -= periods[periodIdx];
        periodSum += periodProgress;
        periods[periodIdx] = periodProgress;
        // Divides by 48 even while the window is only partly filled after clearPeaks, which is why
        // PREAMBLE also needs preambleCount to reach 48.
        averagePeriod = periodSum / 48.0;
        periodIdx = nextIndex(periodIdx, 48);
    }

    /**
     * Scans back one sample ratio of filtered samples from bufferIdx, so the extreme just before
     * the edge is found. A rising edge records the preceding trough and a falling edge the
     * preceding crest; nothing is recorded in NexusOneWithOldSwiper mode or when the decoder
     * reports LENGTH.
     */
    private void recordPeak(Edge edge) {
        if (mode == DecodeMode.NexusOneWithOldSwiper || decoder.getMode() == DetectMode.LENGTH) {
            return;
        }
        if (edge == Edge.RAISING) {
            double minVal = 32767.0;
            int width = (int) decoder.getSampleRatio();
            // Walks backward through the 64-slot filtered ring, wrapping from 0 to 63, for as many
            // samples as the ratio truncated to int.
            for (int i = bufferIdx; width > 0; width--) {
                if (filtered[i] < minVal) {
                    minVal = filtered[i];
                }
                i--;
                if (i < 0) {
                    i = 63;
                }
            }
            fallingPeaks[fallingPeakIdx] = minVal;
            fallingPeakIdx = nextIndex(fallingPeakIdx, 24);
        } else if (edge == Edge.FALLING) {
            double maxVal = -32768.0;
            int width = (int) decoder.getSampleRatio();
            for (int i = bufferIdx; width > 0; width--) {
                if (filtered[i] > maxVal) {
                    maxVal = filtered[i];
                }
                i--;
                if (i < 0) {
                    i = 63;
                }
            }
            risingPeaks[risingPeakIdx] = maxVal;
            risingPeakIdx = nextIndex(risingPeakIdx, 24);
        }
    }

    /**
     * Puts the thresholds back to 300 and -300 and restarts both peak indices; only true also
     * zeroes the stored peaks, while false leaves old peaks to be overwritten.
     */
    private void resetTracking(boolean preservePeaks) {
        highThreshold = 300;
        lowThreshold = -300;
        risingPeakIdx = 0;
        fallingPeakIdx = 0;
        if (preservePeaks) {
            for (int i = 0; i < 24; i++) {
                risingPeaks[i] = 0.0;
                fallingPeaks[i] = 0.0;
            }
        }
    }

    /**
     * The range helpers share bounds from the decoder: short ends where mid begins, mid where
     * longer begins, and longer where tail begins, so adjacent ranges touch at one value.
     */
    private boolean isInShortRange(double pulseWidth) {
        return pulseWidth >= decoder.getQuarterPeriod() && pulseWidth <= decoder.getThreeQuarterPeriod();
    }

    /**
     * Bounds are fractions of the sample ratio; with a ratio of 20, 0.2 to 0.8 accepts 4 to 16 and
     * 0.7 to 1.3 accepts 14 to 26.
     */
    private boolean isInScaledRange(double pulseWidth, double start, double end) {
        return pulseWidth >= decoder.getSampleRatio() * start && pulseWidth <= decoder.getSampleRatio() * end;
    }

    /**
     * A 1 sends the inverse of prevBit, stores it as the new prevBit and uses one width slot; any
     * value other than 0 or 1 does nothing.
     */
    private void emitBit(int bit) {
        if (bit == 0) {
            // a zero consumes two symbol slots
            lastBit = prevBit;
            decoder.processBit(lastBit);
            readSymbolIdx = nextIndex(readSymbolIdx, 20);
            readSymbolIdx = nextIndex(readSymbolIdx, 20);
        } else if (bit == 1) {
            lastBit = invertBit(prevBit);
            decoder.processBit(lastBit);
            prevBit = lastBit;
            readSymbolIdx = nextIndex(readSymbolIdx, 20);
        }
    }

    private boolean isInLongRange(double pulseWidth) {
        return pulseWidth >= decoder.getFortyPercentPeriod() && pulseWidth <= decoder.getSixtyPercentPeriod();
    }

    private boolean isInMidRange(double pulseWidth) {
        return pulseWidth >= decoder.getThreeQuarterPeriod() && pulseWidth <= decoder.getOneAndQuarterPeriod();
    }

    private boolean isInLongerRange(double pulseWidth) {
        return pulseWidth >= decoder.getOneAndQuarterPeriod() && pulseWidth <= decoder.getOneAndThreeQuarterPeriod();
    }

    /**
     * Fixed thresholds of 300 and -300 apply in NexusOneWithOldSwiper mode, with LENGTH detection
     * or with flag 8; otherwise each threshold is a fraction of the mean recorded peak.
     */
    private void computeThresholds() {
        if (mode == DecodeMode.NexusOneWithOldSwiper || decoder.getMode() == DetectMode.LENGTH || (flags & 8) == 8) {
            highThreshold = 300;
            lowThreshold = -300;
            return;
        }
        int sum = 0;
        // Each peak is truncated to int before summing, and the divisor below is always 24, so
        // slots still zero count toward the mean.
        for (int i = 0; i < 24; i++) {
            sum += (int) risingPeaks[i];
        }
        highThreshold = sum;
        sum = 0;
        for (int i = 0; i < 24; i++) {
            sum += (int) fallingPeaks[i];
        }
        lowThreshold = sum;
        // Flag 4 takes a quarter of the mean instead of half: rising peaks averaging 4000 give a
        // high threshold of 1000 instead of 2000, and falling peaks averaging -4000 give -1000
        // instead of -2000.
        if ((flags & 4) == 4) {
            highThreshold /= 24;
            highThreshold /= 4;
            lowThreshold /= 24;
            lowThreshold /= 4;
        } else {
            highThreshold /= 24;
            highThreshold /= 2;
            lowThreshold /= 24;
            lowThreshold /= 2;
        }
    }

    private boolean isInTailRange(double pulseWidth) {
        return pulseWidth >= decoder.getOneAndThreeQuarterPeriod() && pulseWidth <= decoder.getTwoAndQuarterPeriod();
    }

    /**
     * Despite touching no peaks, this empties the 48-slot width window used by trackPeriod and
     * zeroes its sum and mean.
     */
    private void clearPeaks() {
        for (int i = 0; i < 48; i++) {
            periods[i] = 0;
        }
        periodIdx = 0;
        periodSum = 0;
        averagePeriod = 0.0;
    }

    /**
     * Order matters: the mode front end writes the newest levels, edges are then read 10 samples
     * back, the state machine reacts, and only then do the delay indices and counters advance. The
     * delay shift must stay last because every step above reads delayIdxN as the sample N steps
     * before the current one.
     */
    boolean processSample(short sample) {
        samples[sampleIdx] = sample;
        if (mode == DecodeMode.NORMAL) {
            // With flag 2 the filter always runs; flag 32 picks one coefficient set, otherwise
            // sampleRate below 6000 picks the second and anything else the third.
            if ((flags & 2) == 2) {
                // 8th-order IIR low-pass filter, coefficients chosen by flags and sample rate
                if ((flags & 32) == 32) {
                    filtered[sampleIdx] = samples[sampleIdx] * 1.2254131636585e-05
                            + samples[delayIdx1] * 9.803305309268e-05
                            + samples[delayIdx2] * 0.00034311568582438
                            + samples[delayIdx3] * 0.00068623137164876
                            + samples[delayIdx4] * 0.00085778921456095
                            + samples[delayIdx5] * 0.00068623137164876
                            + samples[delayIdx6] * 0.00034311568582438
                            + samples[delayIdx7] * 9.803305309268e-05
                            + samples[delayIdx8] * 1.2254131636585e-05
                            - (filtered[delayIdx1] * -5.082691067292929 + filtered[delayIdx2] * 11.671939441545106
                            - filtered[delayIdx3] * 15.716031988819847 + filtered[delayIdx4] * 13.515543856388458
                            - filtered[delayIdx5] * 7.579335682826081 + filtered[delayIdx6] * 2.700585579498258
                            - filtered[delayIdx7] * 0.557983022920296 + filtered[delayIdx8] * 0.051109942126294);
                } else if (sampleRate < 6000) {
                    filtered[sampleIdx] = samples[sampleIdx] * 0.00122130219055
                            + samples[delayIdx1] * 0.009770417524403
                            + samples[delayIdx2] * 0.034196461335411
                            + samples[delayIdx3] * 0.068392922670821
                            + samples[delayIdx4] * 0.085491153338527
                            + samples[delayIdx5] * 0.068392922670821
                            + samples[delayIdx6] * 0.034196461335411
                            + samples[delayIdx7] * 0.009770417524403
                            + samples[delayIdx8] * 0.00122130219055
                            - (filtered[delayIdx1] * -2.18280371723522 + filtered[delayIdx2] * 2.990304913083172
                            - filtered[delayIdx3] * 2.530910169286827 + filtered[delayIdx4] * 1.500195796490402
                            - filtered[delayIdx5] * 0.60090342497911 + filtered[delayIdx6] * 0.160374894400523
                            - filtered[delayIdx7] * 0.02545031672786 + filtered[delayIdx8] * 0.001845385035817);
                } else {
                    filtered[sampleIdx] = samples[sampleIdx] * 0.015790482894183
                            + samples[delayIdx1] * 0.126323863153463
                            + samples[delayIdx2] * 0.442133521037121
                            + samples[delayIdx3] * 0.884267042074242
                            + samples[delayIdx4] * 1.105333802592802
                            + samples[delayIdx5] * 0.884267042074242
                            + samples[delayIdx6] * 0.442133521037121
                            + samples[delayIdx7] * 0.126323863153463
                            + samples[delayIdx8] * 0.015790482894183
                            - (filtered[delayIdx1] * 0.703089537654633 + filtered[delayIdx2] * 1.260523059873258
                            + filtered[delayIdx3] * 0.553059169732008 + filtered[delayIdx4] * 0.392799319753115
                            + filtered[delayIdx5] * 0.09882634346948 + filtered[delayIdx6] * 0.030423827492119
                            + filtered[delayIdx7] * 0.003366207326548 + filtered[delayIdx8] * 0.000276155609659);
                }
            } else {
                // Without flag 2, the filter runs only while the decoder is out of IDLE or
                // guardCount is nonzero, and never when flag 1 is set; otherwise raw samples are
                // sliced directly.
                if ((decoder.getState() != AudioBitDecoder.DecoderState.IDLE || guardCount != 0) && (flags & 1) != 1) {
                    if ((flags & 32) == 32) {
                        filtered[sampleIdx] = samples[sampleIdx] * 1.2254131636585e-05
                                + samples[delayIdx1] * 9.803305309268e-05
                                + samples[delayIdx2] * 0.00034311568582438
                                + samples[delayIdx3] * 0.00068623137164876
                                + samples[delayIdx4] * 0.00085778921456095
                                + samples[delayIdx5] * 0.00068623137164876
                                + samples[delayIdx6] * 0.00034311568582438
                                + samples[delayIdx7] * 9.803305309268e-05
                                + samples[delayIdx8] * 1.2254131636585e-05
                                - (filtered[delayIdx1] * -5.082691067292929 + filtered[delayIdx2] * 11.671939441545106
                                - filtered[delayIdx3] * 15.716031988819847 + filtered[delayIdx4] * 13.515543856388458
                                - filtered[delayIdx5] * 7.579335682826081 + filtered[delayIdx6] * 2.700585579498258
                                - filtered[delayIdx7] * 0.557983022920296 + filtered[delayIdx8] * 0.051109942126294);
                    } else if (sampleRate < 6000) {
                        filtered[sampleIdx] = samples[sampleIdx] * 0.00122130219055
                                + samples[delayIdx1] * 0.009770417524403
                                + samples[delayIdx2] * 0.034196461335411
                                + samples[delayIdx3] * 0.068392922670821
                                + samples[delayIdx4] * 0.085491153338527
                                + samples[delayIdx5] * 0.068392922670821
                                + samples[delayIdx6] * 0.034196461335411
                                + samples[delayIdx7] * 0.009770417524403
                                + samples[delayIdx8] * 0.00122130219055
                                - (filtered[delayIdx1] * -2.18280371723522 + filtered[delayIdx2] * 2.990304913083172
                                - filtered[delayIdx3] * 2.530910169286827 + filtered[delayIdx4] * 1.500195796490402
                                - filtered[delayIdx5] * 0.60090342497911 + filtered[delayIdx6] * 0.160374894400523
                                - filtered[delayIdx7] * 0.02545031672786 + filtered[delayIdx8] * 0.001845385035817);
                    } else {
                        filtered[sampleIdx] = samples[sampleIdx] * 0.015790482894183
                                + samples[delayIdx1] * 0.126323863153463
                                + samples[delayIdx2] * 0.442133521037121
                                + samples[delayIdx3] * 0.884267042074242
                                + samples[delayIdx4] * 1.105333802592802
                                + samples[delayIdx5] * 0.884267042074242
                                + samples[delayIdx6] * 0.442133521037121
                                + samples[delayIdx7] * 0.126323863153463
                                + samples[delayIdx8] * 0.015790482894183
                                - (filtered[delayIdx1] * 0.703089537654633 + filtered[delayIdx2] * 1.260523059873258
                                + filtered[delayIdx3] * 0.553059169732008 + filtered[delayIdx4] * 0.392799319753115
                                + filtered[delayIdx5] * 0.09882634346948 + filtered[delayIdx6] * 0.030423827492119
                                + filtered[delayIdx7] * 0.003366207326548 + filtered[delayIdx8] * 0.000276155609659);
                    }
                    // Counts down the 150-sample guard so filtering continues for that long after
                    // a preamble start, even if the state drops back to IDLE.
                    if (guardCount > 0) {
                        guardCount--;
                    }
                } else {
                    filtered[sampleIdx] = samples[sampleIdx];
                }
            }

            // Hysteresis: a value between the thresholds keeps the previous level, so with
            // thresholds of 300 and -300 a filtered value of 150 changes nothing.
            if (filtered[sampleIdx] >= highThreshold) {
                levels[sampleIdx] = 32767;
            } else if (filtered[sampleIdx] <= lowThreshold) {
                levels[sampleIdx] = -32768;
            } else {
                levels[sampleIdx] = levels[delayIdx1];
            }

            // remove single-sample glitches
            if (sampleRate < 6000 && (flags & 16) != 16) {
                // A low, high, low pattern across delayIdx2, delayIdx1 and sampleIdx turns the
                // middle sample low, and the mirrored pattern turns it high.
                if (levels[delayIdx2] <= -32768 && levels[delayIdx1] >= 32767 && levels[sampleIdx] <= -32768) {
                    levels[delayIdx1] = -32768;
                } else if (levels[delayIdx2] >= 32767 && levels[delayIdx1] <= -32768 && levels[sampleIdx] >= 32767) {
                    levels[delayIdx1] = 32767;
                }
            }

            // remove two-sample glitches
            if (sampleRate < 5000) {
                // Runs only below 5000 and ignores flag 16; a low, high, high, low run over four
                // slots has both middle slots forced low, and the mirror case high.
                if (levels[delayIdx3] <= -32768 && levels[delayIdx2] >= 32767 && levels[delayIdx1] >= 32767 && levels[sampleIdx] <= -32768) {
                    levels[delayIdx1] = -32768;
                    levels[delayIdx2] = -32768;
                } else if (levels[delayIdx3] >= 32767 && levels[delayIdx2] <= -32768 && levels[delayIdx1] <= -32768 && levels[sampleIdx] >= 32767) {
                    levels[delayIdx1] = 32767;
                    levels[delayIdx2] = 32767;
                }
            }
        } else if (mode == DecodeMode.MOTOROLA) {
            // MOTOROLA mode slices raw samples: the level flips at strong positive peaks instead
            // of at threshold crossings.
            filtered[sampleIdx] = samples[sampleIdx];
            if (motorolaHold == 0) {
                // Tests whether the sample five back is the largest of the eleven newest samples
                // and is at least 7000.
                if (filtered[delayIdx5] >= filtered[delayIdx10]
                        && filtered[delayIdx5] >= filtered[delayIdx9]
                        && filtered[delayIdx5] >= filtered[delayIdx8]
                        && filtered[delayIdx5] >= filtered[delayIdx7]
                        && filtered[delayIdx5] >= filtered[delayIdx6]
                        && filtered[delayIdx5] >= filtered[sampleIdx]
                        && filtered[delayIdx5] >= filtered[delayIdx1]
                        && filtered[delayIdx5] >= filtered[delayIdx2]
                        && filtered[delayIdx5] >= filtered[delayIdx3]
                        && filtered[delayIdx5] >= filtered[delayIdx4]
                        && filtered[delayIdx5] >= 7000.0 && (
                        filtered[delayIdx5] > 0.0
                                || filtered[wrapIndex(sampleIdx, 4, 64)] > 0.0)) {
                    long delta = sampleCount - lastMarkTime;
                    // A peak 15, 16 or 17 samples after the last accepted one is ignored; any
                    // other gap flips the level.
                    if (delta <= 14L || delta >= 18L) {
                        // The new level is the opposite of the level six samples back, so a level
                        // of 0 or high becomes low.
                        if (levels[wrapIndex(sampleIdx, 6, 64)] >= 0) {
                            levels[delayIdx5] = -32768;
                        } else {
                            levels[delayIdx5] = 32767;
                        }
                        // Blocks peak tests for the next 7 samples; reset also starts with 7.
                        motorolaHold = 7;
                        lastMarkTime = sampleCount;
                    } else {
                        // No flip: the slot copies the level before it, which extends the current
                        // level.
                        levels[delayIdx5] = levels[wrapIndex(sampleIdx, 6, 64)];
                    }
                } else {
                    levels[delayIdx5] = levels[wrapIndex(sampleIdx, 6, 64)];
                }
            } else {
                levels[delayIdx5] = levels[wrapIndex(sampleIdx, 6, 64)];
                if (motorolaHold > 0) {
                    motorolaHold--;
                }
            }
        } else if (mode == DecodeMode.NexusOneWithOldSwiper) {
            // Clipped raw samples at exactly 32767 or -32768 have one- and two-sample spikes
            // removed in nexusFiltered before filtering.
            nexusFiltered[sampleIdx] = samples[sampleIdx];
            if (nexusFiltered[delayIdx2] <= -32768.0 && nexusFiltered[delayIdx1] >= 32767.0 && nexusFiltered[sampleIdx] <= -32768.0) {
                nexusFiltered[delayIdx1] = -32768.0;
            } else if (nexusFiltered[delayIdx2] >= 32767.0 && nexusFiltered[delayIdx1] <= -32768.0 && nexusFiltered[sampleIdx] >= 32767.0) {
                nexusFiltered[delayIdx1] = 32767.0;
            }

            // The two-sample patch rewrites slots back to delayIdx2, and the filter below reads
            // only from delayIdx3 onward, so it never sees an unpatched sample.
            if (nexusFiltered[delayIdx3] <= -32768.0 && nexusFiltered[delayIdx2] >= 32767.0 && nexusFiltered[delayIdx1] >= 32767.0 && nexusFiltered[sampleIdx] <= -32768.0) {
                nexusFiltered[delayIdx1] = -32768.0;
                nexusFiltered[delayIdx2] = -32768.0;
            } else if (nexusFiltered[delayIdx3] >= 32767.0 && nexusFiltered[delayIdx2] <= -32768.0 && nexusFiltered[delayIdx1] <= -32768.0 && nexusFiltered[sampleIdx] >= 32767.0) {
                nexusFiltered[delayIdx1] = 32767.0;
                nexusFiltered[delayIdx2] = 32767.0;
            }

            // the filter runs three samples behind the input
            filtered[delayIdx3] = nexusFiltered[delayIdx3] * 0.00122130219055
                    + nexusFiltered[delayIdx4] * 0.009770417524403
                    + nexusFiltered[delayIdx5] * 0.034196461335411
                    + nexusFiltered[delayIdx6] * 0.068392922670821
                    + nexusFiltered[delayIdx7] * 0.085491153338527
                    + nexusFiltered[delayIdx8] * 0.068392922670821
                    + nexusFiltered[delayIdx9] * 0.034196461335411
                    + nexusFiltered[delayIdx10] * 0.009770417524403
                    + nexusFiltered[delayIdx11] * 0.00122130219055
                    - (filtered[delayIdx4] * -2.18280371723522 + filtered[delayIdx5] * 2.990304913083172
                    - filtered[delayIdx6] * 2.530910169286827 + filtered[delayIdx7] * 1.500195796490402
                    - filtered[delayIdx8] * 0.60090342497911 + filtered[delayIdx9] * 0.160374894400523
                    - filtered[delayIdx10] * 0.02545031672786 + filtered[delayIdx11] * 0.001845385035817);
            // Thresholds stay at 300 and -300 in this mode because recordPeak stores nothing and
            // computeThresholds keeps the defaults.
            if (filtered[delayIdx3] >= highThreshold) {
                levels[delayIdx3] = 32767;
            } else if (filtered[delayIdx3] <= lowThreshold) {
                levels[delayIdx3] = -32768;
            } else {
                levels[delayIdx3] = levels[delayIdx4];
            }

            // The same one- and two-sample glitch removal as NORMAL, shifted three slots back to
            // follow the delayed filter output.
            if (levels[delayIdx5] <= -32768 && levels[delayIdx4] >= 32767 && levels[delayIdx3] <= -32768) {
                levels[delayIdx4] = -32768;
            } else if (levels[delayIdx5] >= 32767 && levels[delayIdx4] <= -32768 && levels[delayIdx3] >= 32767) {
                levels[delayIdx4] = 32767;
            }

            if (levels[delayIdx6] <= -32768 && levels[delayIdx5] >= 32767 && levels[delayIdx4] >= 32767 && levels[delayIdx3] <= -32768) {
                levels[delayIdx4] = -32768;
                levels[delayIdx5] = -32768;
            } else if (levels[delayIdx6] >= 32767 && levels[delayIdx5] <= -32768 && levels[delayIdx4] <= -32768 && levels[delayIdx3] >= 32767) {
                levels[delayIdx4] = 32767;
                levels[delayIdx5] = 32767;
            }
        } else if (mode == DecodeMode.DiffNew2K) {
            // Filters with its own coefficient set, then slices on the slope of the output rather
            // than on its level.
            filtered[sampleIdx] = samples[sampleIdx] * 5.6153572214e-05
                    + samples[delayIdx1] * 0.00044922857771
                    + samples[delayIdx2] * 0.001572300021984
                    + samples[delayIdx3] * 0.003144600043967
                    + samples[delayIdx4] * 0.003930750054959
                    + samples[delayIdx5] * 0.003144600043967
                    + samples[delayIdx6] * 0.001572300021984
                    + samples[delayIdx7] * 0.00044922857771
                    + samples[delayIdx8] * 5.6153572214e-05
                    - (filtered[delayIdx1] * -4.355808286466951 + filtered[delayIdx2] * 8.818291617321238
                    - filtered[delayIdx3] * 10.652441899879769 + filtered[delayIdx4] * 8.326165573036315
                    - filtered[delayIdx5] * 4.286901445233071 + filtered[delayIdx6] * 1.414001912920507
                    - filtered[delayIdx7] * 0.272318832763285 + filtered[delayIdx8] * 0.023386675551722);

            // Slope over two samples, truncated to int; its absolute value is used to find slope
            // peaks.
            diffValues[sampleIdx] = (int) (filtered[sampleIdx] - filtered[delayIdx2]);
            absDiffValues[sampleIdx] = Math.abs(diffValues[sampleIdx]);
            // Clears the gate for the slot under test, which was last set 64 samples ago.
            gateFlags[delayIdx5] = 0;
            // mark a local maximum of the slope as an edge
            if (cooldown == 0 && absDiffValues[delayIdx5] >= 100 && absDiffValues[delayIdx5] - absDiffValues[delayIdx8] >= 0 && absDiffValues[delayIdx5] - absDiffValues[delayIdx9] >= 0 && absDiffValues[delayIdx5] - absDiffValues[delayIdx10] >= 0 && absDiffValues[delayIdx5] - absDiffValues[delayIdx2] >= 0 && absDiffValues[delayIdx5] - absDiffValues[delayIdx1] >= 0 && absDiffValues[delayIdx5] - absDiffValues[sampleIdx] >= 0) {
                gateFlags[delayIdx5] = 1;
                // Cooldown 8 is decremented at once to 7 and reaches 0 after seven more samples,
                // so the earliest next mark is 8 samples later.
                cooldown = 8;
            }
            if (cooldown > 0) {
                cooldown--;
            }

            // Zero unless a slope peak was marked, otherwise the signed slope, whose sign gives
            // the edge direction.
            gatedValues[delayIdx5] = gateFlags[delayIdx5] * diffValues[delayIdx5];

            // Clears the slot read for levels on the previous sample, so an edge from a previous
            // pass of the ring cannot be read again.
            edgeLevels[wrapIndex(sampleIdx, 31, 64)] = 0;

            long elapsed = sampleCount - lastRunTime;
            gapTime = elapsed;

            // of two edges with the same sign close together, only the later one is kept
            if (gatedValues[delayIdx5] > 0) {
                edgeLevels[delayIdx5] = gatedValues[delayIdx5];
                if (lastRunLength > 0 && elapsed <= 30L) {
                    edgeLevels[lastRunIdx] = 0;
                }
                lastRunLength = edgeLevels[delayIdx5];
                lastRunIdx = delayIdx5;
                lastRunTime = sampleCount;
            } else if (gatedValues[delayIdx5] < 0) {
                edgeLevels[delayIdx5] = gatedValues[delayIdx5];
                if (lastRunLength < 0 && elapsed <= 30L) {
                    edgeLevels[lastRunIdx] = 0;
                }
                lastRunLength = edgeLevels[delayIdx5];
                lastRunIdx = delayIdx5;
                lastRunTime = sampleCount;
            }
            // After more than 30 quiet samples a new edge no longer cancels the old one, whatever
            // its sign.
            if (elapsed > 30L) {
                lastRunLength = 0;
            }

            // Levels follow edge marks 30 samples late, 25 samples after they are written at
            // delayIdx5, which leaves time for a later same-sign edge to cancel an earlier one.
            if (edgeLevels[wrapIndex(sampleIdx, 30, 64)] > 0) {
                levels[sampleIdx] = 32767;
            } else if (edgeLevels[wrapIndex(sampleIdx, 30, 64)] < 0) {
                levels[sampleIdx] = -32768;
            } else {
                levels[sampleIdx] = levels[delayIdx1];
            }
        } else if (mode == DecodeMode.DiffNew4K) {
            // Same slope slicer as DiffNew2K, with other coefficients, a slope over three samples,
            // four neighbours to compare and a shorter cooldown.
            filtered[sampleIdx] = samples[sampleIdx] * 0.000189134728832
                    + samples[delayIdx1] * 0.00151307783066
                    + samples[delayIdx2] * 0.005295772407309
                    + samples[delayIdx3] * 0.010591544814617
                    + samples[delayIdx4] * 0.013239431018271
                    + samples[delayIdx5] * 0.010591544814617
                    + samples[delayIdx6] * 0.005295772407309
                    + samples[delayIdx7] * 0.00151307783066
                    + samples[delayIdx8] * 0.000189134728832
                    - (filtered[delayIdx1] * -3.630227895916819 + filtered[delayIdx2] * 6.428098786417692
                    - filtered[delayIdx3] * 6.942983628806667 + filtered[delayIdx4] * 4.932067023910494
                    - filtered[delayIdx5] * 2.335152309910459 + filtered[delayIdx6] * 0.715004275771348
                    - filtered[delayIdx7] * 0.128800362342363 + filtered[delayIdx8] * 0.01041260145788);
            diffValues[sampleIdx] = (int) (filtered[sampleIdx] - filtered[delayIdx3]);
            absDiffValues[sampleIdx] = Math.abs(diffValues[sampleIdx]);
            gateFlags[delayIdx5] = 0;
            // Cooldown 4 lets the next mark come 4 samples later at the earliest.
            if (cooldown == 0 && absDiffValues[delayIdx5] >= 100 && absDiffValues[delayIdx5] - absDiffValues[delayIdx7] >= 0 && absDiffValues[delayIdx5] - absDiffValues[delayIdx8] >= 0 && absDiffValues[delayIdx5] - absDiffValues[delayIdx3] >= 0 && absDiffValues[delayIdx5] - absDiffValues[delayIdx2] >= 0) {
                gateFlags[delayIdx5] = 1;
                cooldown = 4;
            }
            if (cooldown > 0) {
                cooldown--;
            }

            gatedValues[delayIdx5] = gateFlags[delayIdx5] * diffValues[delayIdx5];

            // From here on the steps are the same as in DiffNew2K: same-sign suppression within 30
            // samples and levels read 30 slots back.
            edgeLevels[wrapIndex(sampleIdx, 31, 64)] = 0;

            long elapsed = sampleCount - lastRunTime;
            gapTime = elapsed;

            if (gatedValues[delayIdx5] > 0) {
                edgeLevels[delayIdx5] = gatedValues[delayIdx5];
                if (lastRunLength > 0 && elapsed <= 30L) {
                    edgeLevels[lastRunIdx] = 0;
                }
                lastRunLength = edgeLevels[delayIdx5];
                lastRunIdx = delayIdx5;
                lastRunTime = sampleCount;
            } else if (gatedValues[delayIdx5] < 0) {
                edgeLevels[delayIdx5] = gatedValues[delayIdx5];
                if (lastRunLength < 0 && elapsed <= 30L) {
                    edgeLevels[lastRunIdx] = 0;
                }
                lastRunLength = edgeLevels[delayIdx5];
                lastRunIdx = delayIdx5;
                lastRunTime = sampleCount;
            }
            if (elapsed > 30L) {
                lastRunLength = 0;
            }

            if (edgeLevels[wrapIndex(sampleIdx, 30, 64)] > 0) {
                levels[sampleIdx] = 32767;
            } else if (edgeLevels[wrapIndex(sampleIdx, 30, 64)] < 0) {
                levels[sampleIdx] = -32768;
            } else {
                levels[sampleIdx] = levels[delayIdx1];
            }
        }

        // Compares two adjacent level slots 10 samples behind the input; with only two level
        // values, any change is a full swing.
        if (levels[bufferIdx] > levels[prevBufferIdx]) {
            edge = Edge.RAISING;
        } else if (levels[bufferIdx] < levels[prevBufferIdx]) {
            edge = Edge.FALLING;
        } else {
            edge = Edge.NO_EDGE;
        }

        // Only a change opposite to the last recorded edge counts as a pulse; lastEdge is never
        // set back to NO_EDGE except by reset.
        if ((edge == Edge.RAISING && lastEdge == Edge.FALLING) || (edge == Edge.FALLING && lastEdge == Edge.RAISING)) {
            // Width in samples from the previous alternating edge to this one.
            pulseWidth = (int) (sampleCount - lastEdgeTime);
            idleCount = 0;

            if (decoder.getState() == AudioBitDecoder.DecoderState.IDLE) {
                // A preamble starts when the previous and current pulses are each short and
                // together fall in the mid range.
                if (!isInMidRange(pulseWidth + lastPulseWidth) || !isInShortRange(pulseWidth) || !isInShortRange(lastPulseWidth)) {
                    resetTracking(false);
                } else {
                    // Entering PREAMBLE empties the peak and width windows so thresholds and the
                    // mean come only from preamble pulses.
                    decoder.setState(AudioBitDecoder.DecoderState.PREAMBLE);
                    preambleCount = 0;
                    resetTracking(true);
                    clearPeaks();
                    guardCount = 150;
                }
            } else if (decoder.getState() == AudioBitDecoder.DecoderState.PREAMBLE) {
                // Leaving PREAMBLE needs a short pulse followed by a mid pulse, their sum in the
                // longer range, at least 48 counted edges and a mean width in the long range;
                // otherwise a mid-range pair keeps the preamble going.
                if (!isInLongerRange(pulseWidth + lastPulseWidth) || !isInMidRange(pulseWidth) || !isInShortRange(lastPulseWidth)
                        || preambleCount < 48 || !isInLongRange(averagePeriod)) {
                    if (isInMidRange(pulseWidth + lastPulseWidth)) {
                        preambleCount++;
                        recordPeak(edge);
                        // risingPeakIdx stays 21 until the next falling edge, so thresholds can be
                        // recomputed on two edges in a row, and again every 24 falling edges after
                        // that.
                        if (risingPeakIdx == 21) {
                            computeThresholds();
                        }
                        trackPeriod(pulseWidth);
                    } else {
                        // A pair outside the mid range ends the preamble.
                        decoder.setState(AudioBitDecoder.DecoderState.IDLE);
                        resetTracking(false);
                    }
                } else {
                    // Starting prevBit at 1 gives emitBit a defined bit to repeat or invert; the
                    // symbol ring is emptied so DATA widths start at slot 0.
                    prevBit = 1;
                    decoder.setState(AudioBitDecoder.DecoderState.DATA);
                    computeThresholds();
                    clearSymbols();
                }
            } else if (decoder.getState() == AudioBitDecoder.DecoderState.DATA) {
                // Each DATA edge stores one width, then tries at most one pattern on the four
                // oldest pending widths; each pattern consumes one to four slots through emitBit.
                symbolWidths[writeSymbolIdx] = pulseWidth;
                symPos0 = readSymbolIdx;
                symPos1 = nextIndex(symPos0, 20);
                symPos2 = nextIndex(symPos1, 20);
                symPos3 = nextIndex(symPos2, 20);
                int writeTemp = writeSymbolIdx;
                // Unwraps the write index so the difference counts pending widths across the
                // 20-slot wrap, for example write 2 and read 18 give 22 - 18 = 4.
                if (writeSymbolIdx < readSymbolIdx) {
                    writeTemp += 20;
                }
                symbolCount = writeTemp - readSymbolIdx;
                // Waits until at least five widths are pending, so the four examined widths are
                // always older than the one just stored.
                if (symbolCount >= 5) {
                    // Four widths summing to the tail range give two zeros and consume four slots.
                    if (isInTailRange(symbolWidths[symPos0] + symbolWidths[symPos1] + symbolWidths[symPos2] + symbolWidths[symPos3])) {
                        emitBit(0);
                        emitBit(0);
                    } else if (isInTailRange(symbolWidths[symPos0] + symbolWidths[symPos1] + symbolWidths[symPos2]) && isInScaledRange(symbolWidths[symPos0], 0.2, 0.8) && isInScaledRange(symbolWidths[symPos1], 0.2, 0.8) && isInScaledRange(symbolWidths[symPos2], 0.7, 1.3)) {
                        emitBit(0);
                        emitBit(1);
                    } else if (isInTailRange(symbolWidths[symPos0] + symbolWidths[symPos1] + symbolWidths[symPos2]) && isInScaledRange(symbolWidths[symPos0], 0.7, 1.3) && isInScaledRange(symbolWidths[symPos1], 0.2, 0.8) && isInScaledRange(symbolWidths[symPos2], 0.2, 0.8)) {
                        emitBit(1);
                        emitBit(0);
                    } else if (isInTailRange(symbolWidths[symPos0] + symbolWidths[symPos1]) && isInScaledRange(symbolWidths[symPos0], 0.7, 1.3) && isInScaledRange(symbolWidths[symPos1], 0.7, 1.3)) {
                        emitBit(1);
                        emitBit(1);
                    } else if (isInMidRange(symbolWidths[symPos0] + symbolWidths[symPos1])) {
                        emitBit(0);
                    } else if (isInMidRange(symbolWidths[symPos0]) || isInScaledRange(symbolWidths[symPos0], 0.75, 2.0)) {
                        emitBit(1);
                    } else if (isInMidRange(symbolWidths[symPos1] + symbolWidths[symPos2])) {
                        emitBit(1);
                        emitBit(0);
                    } else if (isInScaledRange(symbolWidths[symPos1], 0.75, 2.0)) {
                        emitBit(1);
                        emitBit(1);
                    } else {
                        decoder.setState(AudioBitDecoder.DecoderState.IDLE);
                        resetTracking(false);
                    }
                }
                writeSymbolIdx = nextIndex(writeSymbolIdx, 20);
                recordPeak(edge);
                if (risingPeakIdx == 21) {
                    computeThresholds();
                }
            }
            // Updated for every alternating edge, in any state, so the next pulse width is
            // measured from here.
            lastEdgeTime = sampleCount;
            lastEdge = edge;
            lastPulseWidth = pulseWidth;
        } else if (edge != Edge.NO_EDGE && lastEdge == Edge.NO_EDGE) {
            lastEdgeTime = sampleCount;
            lastEdge = edge;
            lastPulseWidth = 99999;
            decoder.setState(AudioBitDecoder.DecoderState.IDLE);
            resetTracking(false);
        }

        // More than decoder.sixPeriod samples without an alternating edge returns the decoder to
        // IDLE and restarts the counter.
        idleCount++;
        if (idleCount > decoder.sixPeriod) {
            idleCount = 0;
            decoder.setState(AudioBitDecoder.DecoderState.IDLE);
            resetTracking(false);
        }

        // Shifts oldest first so each index takes its neighbour's old value before that is
        // overwritten; reversing the order would give every delay index the same slot.
        delayIdx11 = delayIdx10;
        delayIdx10 = delayIdx9;
        delayIdx9 = delayIdx8;
        delayIdx8 = delayIdx7;
        delayIdx7 = delayIdx6;
        delayIdx6 = delayIdx5;
        delayIdx5 = delayIdx4;
        delayIdx4 = delayIdx3;
        delayIdx3 = delayIdx2;
        delayIdx2 = delayIdx1;
        delayIdx1 = sampleIdx;
        if (sampleIdx < 63) {
            sampleIdx++;
        } else {
            sampleIdx = 0;
        }
        // prevBufferIdx and bufferIdx advance with sampleIdx, keeping edge detection 10 slots
        // behind.
        prevBufferIdx = bufferIdx;
        bufferIdx++;
        if (bufferIdx >= 64) {
            bufferIdx = 0;
        }
        sampleCount++;
        // Each call returns the decoder's swapped field as it stands after this sample.
        return decoder.swapped;
    }

    /**
     * Decoded bytes come from the decoder's takeDecodedBytes.
     */
    byte[] getBuffer() {
        return decoder.takeDecodedBytes();
    }

    /**
     * Reports the decoder's syncFlag.
     */
    boolean hasData() {
        return decoder.syncFlag;
    }

    /**
     * Puts the decoder and all sample-level state back to start and allocates new 64-slot rings;
     * the symbol ring and its indices are left as they are until clearSymbols runs on entering
     * DATA.
     */
    void reset() {
        this.decoder.reset();
        this.sampleIdx = 0;
        // Places edge detection 10 slots behind sampleIdx, slot 54, with prevBufferIdx at 53.
        this.bufferIdx = wrapIndex(this.sampleIdx, 10, 64);
        this.sampleCount = 0L;
        this.idleCount = 0;
        this.edge = Edge.NO_EDGE;
        this.lastEdge = Edge.NO_EDGE;
        this.lastPulseWidth = 99999;
        this.pulseWidth = 99999;
        this.lastEdgeTime = 0L;
        this.preambleCount = 0;
        this.prevBit = 2;
        this.lastBit = 2;
        this.samples = new double[64];
        this.levels = new int[64];
        this.filtered = new double[64];
        this.nexusFiltered = new double[64];
        this.diffValues = new int[64];
        this.absDiffValues = new int[64];
        this.gateFlags = new int[64];
        this.gatedValues = new int[64];
        this.edgeLevels = new int[64];
        // Starting motorolaHold at 7 and cooldown at 8 keeps the first samples, read against
        // zeroed history, from being marked as peaks.
        this.motorolaHold = 7;
        this.lastMarkTime = 0L;
        resetTracking(true);
        clearPeaks();
        // The delay indices start at slots 63 down to 53, one to eleven behind slot 0, so the
        // first filter steps read zeroed history.
        this.delayIdx1 = wrapIndex(this.sampleIdx, 1, 64);
        this.delayIdx2 = wrapIndex(this.sampleIdx, 2, 64);
        this.delayIdx3 = wrapIndex(this.sampleIdx, 3, 64);
        this.delayIdx4 = wrapIndex(this.sampleIdx, 4, 64);
        this.delayIdx5 = wrapIndex(this.sampleIdx, 5, 64);
        this.delayIdx6 = wrapIndex(this.sampleIdx, 6, 64);
        this.delayIdx7 = wrapIndex(this.sampleIdx, 7, 64);
        this.delayIdx8 = wrapIndex(this.sampleIdx, 8, 64);
        this.delayIdx9 = wrapIndex(this.sampleIdx, 9, 64);
        this.delayIdx10 = wrapIndex(this.sampleIdx, 10, 64);
        this.delayIdx11 = wrapIndex(this.sampleIdx, 11, 64);
        this.prevBufferIdx = wrapIndex(this.bufferIdx, 1, 64);
        this.guardCount = 0;
        this.cooldown = 8;
        this.lastRunLength = 0;
        this.lastRunIdx = 0;
        this.lastRunTime = 0L;
        this.gapTime = 0L;
        this.symPos0 = this.readSymbolIdx;
        this.symPos1 = nextIndex(this.symPos0, 20);
        this.symPos2 = nextIndex(this.symPos1, 20);
        this.symPos3 = nextIndex(this.symPos2, 20);
        this.symbolCount = 0;
    }

    /**
     * Zeroes all 20 widths and both ring indices, so DATA decoding starts with no pending widths.
     */
    void clearSymbols() {
        for (int i = 0; i < 20; i++) {
            this.symbolWidths[i] = 0;
        }
        this.writeSymbolIdx = 0;
        this.readSymbolIdx = 0;
    }
}
