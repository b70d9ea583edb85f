/*
 * Captures 44.1 kHz mono 16-bit audio, decodes frames from it and hands valid ones to the
 * controller. start opens an AudioRecord and launches a reader thread. That thread turns each byte
 * pair into a sample, feeds PulseDecoder, and checks each decoded frame's length and checksum.
 * Good control frames go to handleResponse and good data frames to onPacketReceived; failed frames
 * count toward a COMM_ERROR report. stop ends the thread and frees the recorder, and the static
 * lock keeps start and stop of all instances from overlapping.
 */
package app.emv;

import android.media.AudioFormat;
import android.media.AudioRecord;

import app.emv.EmvSwipeController2.DeviceErrorCode;

import java.io.ByteArrayOutputStream;
import java.util.Locale;

final class AudioReceiver {
    /**
     * Static, so start and stop on every receiver instance serialize on one monitor; stop holds it
     * while joining the reader thread.
     */
    private static final Object lock = new Object();
    /**
     * The recorder buffer is fifty times the platform minimum for this format, which gives the
     * reader thread slack when it falls behind.
     */
    private static final int minBufSize = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT) * 50;
    /**
     * Set by the reader thread when a frame fails its checks but its hex begins with 4b0000fe or
     * 0212.
     */
    boolean gotSpecialFrame;
    /**
     * Counts consecutive failed frames outside polling mode; any good frame resets it to zero, and
     * COMM_ERROR fires when it reaches exactly 3.
     */
    int errorCount;
    private Thread readerThread;
    private AudioRecord analogRecorder;
    private EmvSwipeController controller;
    /**
     * Volatile because the reader thread polls it on each loop while start and stop write it from
     * other threads.
     */
    private volatile boolean running;
    /**
     * When true, the reader thread also copies each raw PCM chunk it uses into recordOutputStream.
     */
    private boolean squelchRecord;
    private ByteArrayOutputStream recordOutputStream;
    private PulseDecoder decoder;
    private int skipSamples;

    static final byte[] keyBytes = {(byte) 0x56, (byte) 0x69, (byte) 0xb5,
            (byte) 0x87};

    AudioReceiver(EmvSwipeController controller) {
        gotSpecialFrame = false;
        errorCount = 0;
        running = false;
        squelchRecord = false;
        recordOutputStream = new ByteArrayOutputStream();

        this.controller = controller;

        initDecoder();
    }

    boolean isRunning() {
        return running;
    }

    /**
     * Returns at once if already running. The flag is set before the recorder is built, so a
     * second start cannot create another one.
     */
    void start() {
        synchronized (lock) {
            if (running) {
                return;
            }
            running = true;
            try {
                // Stops a recorder left from an earlier run; errors are ignored because it may
                // already be stopped or released.
                if (analogRecorder != null) {
                    analogRecorder.stop();
                }
            } catch (Exception e) {
            }
            analogRecorder = new AudioRecord(AudioConfig.audioSource, 44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, minBufSize);

            // If the recorder is not ready, this waits 200 ms, then another 1000 ms if it is still
            // not ready. Recording is started after these waits whatever the state.
            if (analogRecorder.getState() == AudioRecord.STATE_UNINITIALIZED) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (analogRecorder.getState() == AudioRecord.STATE_UNINITIALIZED) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            analogRecorder.startRecording();
        }

        // The reader thread is created outside the lock, so the lock covers only recorder setup;
        // the thread runs until stop clears running.
        readerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] data = new byte[4096];
                // Discards the first 26460 bytes of input: each read's byte count is subtracted,
                // and the buffer is skipped until the counter drops to zero or below.
                skipSamples = 26460;
                int read;
                while (running) {
                    read = analogRecorder.read(data, 0, data.length);

                    if (skipSamples > 0) {
                        skipSamples = skipSamples - read;
                        continue;
                    }

                    if (read > 0) {
                        if (squelchRecord) {
                            recordOutputStream.write(data, 0, read);
                        }

                        // Builds little-endian 16-bit samples from byte pairs; for example, bytes
                        // 0x34 then 0x12 give 0x1234. An odd trailing byte in a read is not used.
                        for (int i = 0; i < read - 1; i += 2) {
                            short value = (short) ((data[i] & 0xff) | (data[i + 1] & 0xff) << 8);
                            byte[] payload = null;
                            // filterSample returns true once the decoder has completed a frame,
                            // and getData then returns that frame's bytes.
                            if (decoder.filterSample(value)) {
                                payload = decoder.getData();
                            }

                            if (payload != null) {
                                ReceiveResult result;
                                // Anything under four bytes is too short even for a control frame.
                                if (payload.length < 4) {
                                    result = ReceiveResult.LENGTH_INCORRECT;
                                } else if (payload[0] == (byte) 0xf1) {
                                    // control frame: code, flag, checksum
                                    byte[] data2 = new byte[3];
                                    // The checksum covers bytes 0 to 2 and must equal byte 3; on
                                    // success any decoded bytes beyond the fourth are dropped.
                                    System.arraycopy(payload, 0, data2, 0, 3);
                                    if (Checksum.compute(data2) == payload[3]) {
                                        byte[] temp = new byte[4];
                                        System.arraycopy(payload, 0, temp, 0, 4);
                                        payload = temp;
                                        result = ReceiveResult.SUCCESS;
                                    } else {
                                        result = ReceiveResult.CRC_ERROR;
                                    }
                                } else if (payload.length < 5) {
                                    result = ReceiveResult.LENGTH_INCORRECT;
                                } else {
                                    // Data frames hold code, flag, a big-endian 16-bit body
                                    // length, the body, then one checksum byte over everything
                                    // before it. Example: length bytes 0x00 0x03 need at least 8
                                    // bytes; the checksum over bytes 0 to 6 is compared with byte
                                    // 7, and the frame is cut to 8 bytes.
                                    int payloadLength = ((payload[2] & 0xff) << 8) | (payload[3] & 0xff);
                                    if (payload.length >= payloadLength + 5) {
                                        byte[] data2 = new byte[payloadLength + 4];
                                        System.arraycopy(payload, 0, data2, 0, data2.length);
                                        if (Checksum.compute(data2) == payload[data2.length]) {
                                            byte[] temp = new byte[payloadLength + 5];
                                            System.arraycopy(payload, 0, temp, 0, temp.length);
                                            payload = temp;
                                            result = ReceiveResult.SUCCESS;
                                        } else {
                                            result = ReceiveResult.CRC_ERROR;
                                        }
                                    } else {
                                        // frames of this type with the high flag bit set carry one byte less
                                        if (payload[0] == (byte) 0x51 && (payload[1] & 0x80) != 0) {
                                            // With body length n, this form needs at least n+4
                                            // bytes; the checksum covers n+3 bytes and is compared
                                            // with byte n+3, and the frame is cut to n+4 bytes.
                                            if (payload.length >= payloadLength + 4) {
                                                byte[] data2 = new byte[payloadLength + 3];
                                                System.arraycopy(payload, 0, data2, 0, data2.length);
                                                if (Checksum.compute(data2) == payload[data2.length]) {
                                                    byte[] temp = new byte[payloadLength + 4];
                                                    System.arraycopy(payload, 0, temp, 0, temp.length);
                                                    payload = temp;
                                                    result = ReceiveResult.SUCCESS;
                                                } else {
                                                    result = ReceiveResult.CRC_ERROR;
                                                }
                                            } else {
                                                result = ReceiveResult.LENGTH_INCORRECT;
                                            }
                                        } else {
                                            result = ReceiveResult.LENGTH_INCORRECT;
                                        }
                                    }
                                }

                                // Special-frame detection matches the start of this hex string in
                                // lowercase, so it works whatever letter case bytesToHex produces.
                                // Only failed frames can set gotSpecialFrame, because good frames
                                // take the first branch.
                                String msgIn = "in: " + FrameEncoder.bytesToHex(payload);
                                if (result == ReceiveResult.SUCCESS) {
                                    msgIn += " (CRC Success)";
                                } else if (msgIn.toLowerCase(Locale.ENGLISH).startsWith("in: 4b0000fe") || msgIn.toLowerCase(Locale.ENGLISH).startsWith("in: 0212")) {
                                    gotSpecialFrame = true;
                                    if (result == ReceiveResult.CRC_ERROR) {
                                        msgIn += " (CRC Error)";
                                    } else if (result == ReceiveResult.LENGTH_INCORRECT) {
                                        msgIn += " (Length Incorrect)";
                                    }
                                } else {
                                    if (result == ReceiveResult.CRC_ERROR) {
                                        msgIn += " (CRC Error)";
                                    } else if (result == ReceiveResult.LENGTH_INCORRECT) {
                                        msgIn += " (Length Incorrect)";
                                    }
                                }
                                Logger.debug(msgIn);
                                controller.logFrame(msgIn);
                                // Any good frame, control or data, ends the current run of
                                // failures.
                                if (result == ReceiveResult.SUCCESS) {
                                    errorCount = 0;
                                    if (payload[0] == (byte) 0xf1) {
                                        controller.handleResponse(new ControlPacket(payload[1], payload[2]));
                                    } else {
                                        try {
                                            // The body is the length from bytes 2 and 3, copied
                                            // from offset 4. Any exception while copying or
                                            // delivering it is swallowed, so one bad frame does
                                            // not end the reader thread.
                                            int length = ((payload[2] & 0xff) << 8) | (payload[3] & 0xff);
                                            byte[] temp = new byte[length];
                                            System.arraycopy(payload, 4, temp, 0, length);

                                            controller.onPacketReceived(new DataCommand(payload[0], payload[1], temp));
                                        } catch (Exception e) {
                                        }
                                    }
                                } else if (!AudioConfig.pollingMode) {
                                    // Failures are not counted in polling mode. Because the test
                                    // is for exactly 3, the error is reported once per run of
                                    // failures; later failures stay silent until a good frame
                                    // resets the count.
                                    errorCount++;
                                    if (errorCount == 3) {
                                        controller.onError(DeviceErrorCode.COMM_ERROR, "");
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
        readerThread.start();
    }

    /**
     * Clears running, then waits for the reader thread to finish its current read and exit. Only
     * after that are the recorder stopped and released, unless the join is interrupted.
     */
    void stop() {
        synchronized (lock) {
            running = false;
            if (readerThread != null) {
                try {
                    readerThread.join();
                } catch (InterruptedException e) {
                }
            }
            if (analogRecorder != null) {
                try {
                    analogRecorder.stop();
                } catch (Exception e) {
                }
                // Release runs even if stop threw, and the field is nulled so start's leftover
                // check finds nothing.
                analogRecorder.release();
                analogRecorder = null;
            }
        }
    }

    /**
     * Rebuilds the decoder from the current AudioConfig settings, with frames ending on silence at
     * 44100 Hz. The reader thread reads this field for every sample, so a new decoder takes effect
     * mid-stream and any frame decoded only in part is lost.
     */
    void initDecoder() {
        decoder = new PulseDecoder(PulseDecoder.FrameEnd.SILENCE, AudioConfig.receiveBitRate, 44100, AudioConfig.decodeMode, null, AudioConfig.decoderFlags);
    }

    /**
     * Outcome of the length and checksum checks; it picks the log suffix and decides between
     * delivery and error counting.
     */
    private enum ReceiveResult {
        SUCCESS, CRC_ERROR, LENGTH_INCORRECT,
    }
}
