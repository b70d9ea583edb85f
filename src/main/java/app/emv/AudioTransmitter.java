/*
 * Sends packets to the reader as 8-bit stereo 44.1 kHz audio and retries data commands that get no
 * reply. tryEnqueue or enqueue adds a packet to sendQueue and wakes the QueueWorker, which plays
 * packets in order through playPacket and playAudio. After each play, if a data command is
 * pending, a ResponseTimer waits for a reply. completePacket clears the pending command when a
 * matching control frame arrives. Otherwise the timer requeues the command, or reports an error
 * once its tries are used up. startPlayback must run before queued packets are played.
 */
package app.emv;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import app.emv.EmvSwipeController2.DeviceErrorCode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class AudioTransmitter {
    /**
     * Held across volume setup and playback, so one clip's setup and play are never interleaved
     * with another's.
     */
    private final Object volumeLock = new Object();
    private AudioTrack audioTrack;
    private EmvSwipeController controller;
    private Context context;
    private final Object queueLock = new Object();
    /**
     * The data command awaiting a reply, or null when none is pending. Only DataCommand packets
     * are stored here, so control packets never become pending.
     */
    private DataCommand sendingCommand;
    private QueueWorker sendingThread;
    private List<Packet> sendQueue = Collections.synchronizedList(new ArrayList<>());
    /**
     * Sends of the current command so far. tryEnqueue resets it to 0, and each requeue from
     * enqueue or the timer adds one. Normal mode allows four extra sends, resend mode one.
     */
    private int numOfCommandTriesSent;
    private boolean resendMode;
    private ResponseTimer responseTimer;
    /**
     * Toggled before each timed-out retry. When it is true, playAudio raises the volume by 4
     * steps, so consecutive retries alternate between two levels.
     */
    private boolean flipFlopResendMethod;


    static final byte[] checkBytesA = {(byte) 0x64, (byte) 0x64, (byte) 0x69,
            (byte) 0x6e, (byte) 0x67, (byte) 0x00};
    static final byte[] checkBytesB = {(byte) 0xc4, (byte) 0x4b,
            (byte) 0x86, (byte) 0x6e};

    AudioTransmitter(EmvSwipeController controller, Context context) {
        this.resendMode = false;
        this.responseTimer = null;
        this.flipFlopResendMethod = false;

        this.controller = controller;
        this.context = context;

        // In streaming mode, one MODE_STREAM track is opened and left playing so playAudio only
        // has to write samples to it; any failure here is ignored.
        if (AudioConfig.streamingOutput) {
            if (audioTrack != null) {
                try {
                    audioTrack.stop();
                    audioTrack.flush();
                    audioTrack.release();
                } catch (Exception e) {
                }
            }
            int buffsize = AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_8BIT);
            try {
                audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_8BIT, buffsize, AudioTrack.MODE_STREAM);
                audioTrack.setStereoVolume(1.0F, 1.0F);
                audioTrack.play();
            } catch (Exception e) {
            }
        }
    }

    class ResponseTimer extends Thread {
        private DataCommand command;
        /**
         * Volatile because cancel is called from other threads while this one sleeps.
         */
        private volatile boolean cancel = false;

        ResponseTimer(DataCommand command) {
            this.command = command;
        }

        private void cancel() {
            this.cancel = true;
        }

        @Override
        public void run() {
            // The window is 2000 ms in polling mode, 1500 ms for payloads over 200 bytes, and 1000
            // ms otherwise. Cancelling does not interrupt the sleep; it only stops the action
            // taken afterwards.
            int timeout = 0;
            if (AudioConfig.pollingMode) {
                timeout = 2000;
            } else if (command.getPayload() != null && command.getPayload().length > 200) {
                timeout = 1500;
            } else {
                timeout = 1000;
            }

            try {
                Thread.sleep(timeout);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (!this.cancel) {
                // Resend mode allows a single retry; after that the timer only wakes threads
                // waiting on the controller lock.
                if (resendMode) {
                    if (numOfCommandTriesSent < 1) {
                        flipFlopResendMethod();
                        numOfCommandTriesSent++;
                        // The queued copy is the flagged clone made in startResponseTimer, so the resend
                        // goes out with flag 0x01 unless the code is 0x50.
                        sendQueue.add(command);
                        synchronized (queueLock) {
                            queueLock.notify();
                        }
                        return;
                    } else {
                        synchronized (EmvSwipeController.lock) {
                            EmvSwipeController.lock.notifyAll();
                        }
                    }
                } else {
                    // A timeout in polling mode is not retried: the pending command is dropped,
                    // waiters are woken and polling mode is switched off.
                    if (AudioConfig.pollingMode) {
                        clearSendingCommand();
                        synchronized (EmvSwipeController.lock) {
                            EmvSwipeController.lock.notifyAll();
                        }
                        AudioConfig.setPollingMode(false);
                        return;
                    }

                    // Retries while fewer than four tries are counted; starting from 0 after
                    // tryEnqueue, that gives one send plus four retries.
                    if (numOfCommandTriesSent < 4) {
                        flipFlopResendMethod();
                        numOfCommandTriesSent++;
                        sendQueue.add(command);
                        synchronized (queueLock) {
                            queueLock.notify();
                        }
                        return;
                    } else {
                        // Once tries are used up, the error depends on state. A flagged cancel
                        // prompt gives CRC_ERROR and code 0x7e gives a false cancel-check-card
                        // result. Otherwise TIMEOUT is reported, and code 0x50 also wakes waiters
                        // on the controller lock.
                        if (EmvSwipeController.promptCancelFlag) {
                            AudioTransmitter.this.controller.onError(DeviceErrorCode.CRC_ERROR, "");
                        } else if (command.getCode() == (byte) 0x7e) {
                            AudioTransmitter.this.controller.onReturnCancelCheckCardResult(false);
                        } else {
                            if (command.getCode() == (byte) 0x50) {
                                synchronized (EmvSwipeController.lock) {
                                    EmvSwipeController.lock.notifyAll();
                                }
                            }
                            AudioTransmitter.this.controller.onError(DeviceErrorCode.TIMEOUT, "");
                        }
                    }
                }

                // Reached only after a final failure; the retry paths return earlier, so the
                // command stays pending for the requeued send.
                clearSendingCommand();
            }
        }
    }

    ;

    /**
     * The worker holds queueLock only while waiting and plays outside the lock, so producers can
     * add and notify while a clip is playing.
     */
    class QueueWorker extends Thread {

        private boolean stopped = false;

        private void cancel() {
            stopped = true;
        }

        @Override
        public void run() {
            while (!stopped) {
                synchronized (queueLock) {
                    while (!stopped && sendQueue.size() <= 0) {
                        try {
                            queueLock.wait();
                        } catch (InterruptedException e) {
                        }
                    }
                }
                if (stopped) {
                    break;
                }
                // Packets leave in the order they were added; sendQueue is a synchronized list, so
                // this remove needs no extra lock.
                playPacket(sendQueue.remove(0));
            }
        }
    }

    ;

    /**
     * Cancels any running timer and starts a new one on a clone. Setting flag 0x01 (except for
     * code 0x50) then marks only the retry copy and leaves the pending command unchanged.
     */
    private void startResponseTimer(DataCommand command) {
        if (responseTimer != null) {
            responseTimer.cancel();
            responseTimer = null;
        }
        command = (DataCommand) command.clone();
        if (command.getCode() != (byte) 0x50) {
            command.setFlag((byte) 0x01);
        }
        responseTimer = new ResponseTimer(command);
        responseTimer.start();
    }

    private void playAudio(byte[] payload) {
        synchronized (volumeLock) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            final int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // The target is the stream maximum minus AudioConfig.volumeReduction, plus 4 on
            // alternate retries, capped at the maximum. Example: max 15 and reduction 5 give 10,
            // or 14 when the flip-flop is set.
            int boost = max - AudioConfig.volumeReduction;
            if (this.flipFlopResendMethod) {
                boost = Math.min(max, boost + 4);
            }
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, boost, 0);
            // If the system did not apply the level, the controller is warned and the level is set
            // again with the volume UI shown.
            if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != boost) {
                controller.onError(DeviceErrorCode.VOLUME_WARNING_NOT_ACCEPTED, "");
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, boost, AudioManager.FLAG_SHOW_UI);
            }

            // Non-streaming mode builds a fresh MODE_STATIC track for each clip, sized to at least
            // the clip, and blocks until the clip should have finished.
            if (!AudioConfig.streamingOutput) {
                if (audioTrack != null) {
                    try {
                        audioTrack.stop();
                        audioTrack.release();
                        audioTrack = null;
                    } catch (Exception e) {
                    }
                }
                int buffsize = Math.max(AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_8BIT), payload.length);
                audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_8BIT, buffsize, AudioTrack.MODE_STATIC);
                audioTrack.setStereoVolume(1.0F, 1.0F);
                audioTrack.write(payload, 0, payload.length);
                try {
                    audioTrack.play();
                } catch (Exception e) {
                }

                // wait for the clip to finish playing (88200 bytes per second)
                try {
                    // Example: a 4410-byte clip gives 50 ms plus a 30 ms margin, so 80 ms. This
                    // runs on the worker thread, so the next packet waits for it.
                    Thread.sleep((int) Math.ceil(payload.length * 1000.0 / 88200.0) + 30);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    audioTrack.write(payload, 0, payload.length);
                } catch (Exception e) {
                }
            }
        }

        // The reply timer starts only after the audio is written or played, so the window counts
        // from the end of sending. It also restarts after a control packet if a command is still
        // pending.
        if (sendingCommand != null) {
            startResponseTimer(sendingCommand);
        }
    }

    /**
     * Any running timer is cancelled before sending, so it cannot requeue while a new packet is
     * being sent.
     */
    private void playPacket(Packet p) {
        if (responseTimer != null) {
            responseTimer.cancel();
            responseTimer = null;
        }

        if (p instanceof DataCommand) {
            sendingCommand = (DataCommand) p;
        }
        playAudio(p.encode());
    }

    /**
     * Once the pending command and its timer are dropped, later timeouts and completePacket checks
     * have nothing to act on.
     */
    void clearSendingCommand() {
        sendingCommand = null;
        if (responseTimer != null) {
            responseTimer.cancel();
            responseTimer = null;
        }
    }

    /**
     * Counts a send against the current try limit instead of resetting it as tryEnqueue does. Over
     * the limit, the packet is not queued: resend mode wakes controller waiters, and normal mode
     * reports CRC_ERROR.
     */
    void enqueue(Packet p) {
        clearSendingCommand();

        if (resendMode) {
            if (numOfCommandTriesSent >= 1) {
                synchronized (EmvSwipeController.lock) {
                    EmvSwipeController.lock.notifyAll();
                }
            } else {
                numOfCommandTriesSent++;
                sendQueue.add(p);
                synchronized (queueLock) {
                    queueLock.notify();
                }
            }
        } else {
            if (numOfCommandTriesSent >= 4) {
                controller.onError(DeviceErrorCode.CRC_ERROR, "");
            } else {
                numOfCommandTriesSent++;
                sendQueue.add(p);
                synchronized (queueLock) {
                    queueLock.notify();
                }
            }
        }
    }

    void completePacket(ControlPacket p) {
        // A control frame completes the pending command when its code matches, when 0x86 answers
        // 0x87, or when its flag is 0xf1 whatever its code.
        if ((sendingCommand != null && (p.getCode() == sendingCommand.getCode() || (p.getCode() == (byte) 0x86 && sendingCommand.getCode() == (byte) 0x87)))
                || p.getFlag() == (byte) 0xf1) {
            clearSendingCommand();
        }
    }

    byte getPendingCommand() {
        if (sendingCommand != null) {
            return sendingCommand.getCode();
        }
        // Returned when nothing is pending.
        return (byte) 0xff;
    }

    /**
     * Refuses a new data command while another awaits a reply; control packets are always
     * accepted. Acceptance resets the try count, and a data command also leaves resend mode.
     */
    boolean tryEnqueue(Packet p) {
        if (sendingCommand != null && p instanceof DataCommand) {
            return false;
        }
        if (p instanceof DataCommand) {
            resendMode = false;
        }
        numOfCommandTriesSent = 0;
        sendQueue.add(p);
        synchronized (queueLock) {
            queueLock.notify();
        }
        return true;
    }

    /**
     * Queues the pending command again through enqueue, so this send counts toward the try limit;
     * it does nothing when no command is pending.
     */
    void resend() {
        if (sendingCommand == null) {
            return;
        }
        if (responseTimer != null) {
            responseTimer.cancel();
            responseTimer = null;
        }
        enqueue(sendingCommand);
    }

    /**
     * Stops any previous worker and pending command, then starts a new worker and reopens the
     * streaming track.
     */
    void startPlayback() {
        stopPlayback();
        sendingThread = new QueueWorker();
        sendingThread.start();

        if (AudioConfig.streamingOutput) {
            if (audioTrack != null) {
                try {
                    audioTrack.stop();
                    audioTrack.release();
                } catch (Exception e) {
                }
            }
            int buffsize = AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_8BIT);
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_8BIT, buffsize, AudioTrack.MODE_STREAM);
            audioTrack.setStereoVolume(1.0F, 1.0F);
            audioTrack.play();
        }

        if (sendingCommand != null) {
            startResponseTimer(sendingCommand);
        }
    }

    /**
     * Setting the stop flag and notifying wakes the worker from its wait so it can exit; a clip
     * already playing finishes first.
     */
    void stopPlayback() {
        if (sendingThread != null) {
            sendingThread.cancel();
            synchronized (queueLock) {
                queueLock.notify();
            }
            sendingThread = null;
        }
        clearSendingCommand();
    }

    void flipFlopResendMethod() {
        this.flipFlopResendMethod = !this.flipFlopResendMethod;
    }

    /**
     * Releases any track and, in streaming mode, opens and starts a new one, so later writes go to
     * a fresh track.
     */
    void resetAudioTrack() {
        if (audioTrack != null) {
            try {
                audioTrack.stop();
                audioTrack.release();
                audioTrack = null;
            } catch (Exception e) {
            }
        }

        if (AudioConfig.streamingOutput) {
            int buffsize = AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_8BIT);
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_8BIT, buffsize, AudioTrack.MODE_STREAM);
            audioTrack.setStereoVolume(1.0F, 1.0F);
            audioTrack.play();
        }
    }
}
