/*
 * Runs a background thread that polls an InputStream and hands each chunk read to a DeviceConfig's
 * onDataReceived until stop is called or the stream throws. start launches the thread, and stop
 * only sets a volatile flag that the loop checks before each poll.
 */
package com.stripe.bbpos.bbdevice001;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

final class InputStreamPump extends Lifecycle {
    private DeviceConfig receiver;
    private InputStream input;
    private volatile boolean stopped = false;

    InputStreamPump(DeviceConfig receiver, InputStream input) {
        this.receiver = receiver;
        this.input = input;
    }

    @Override
    void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (!stopped) {
                    try {
                        final int available = input.available();
                        if (available > 0) {
                            byte[] buffer = new byte[available];
                            // read may return fewer bytes than available reported, so the copy is
                            // trimmed to the count actually read.
                            byte[] bytes = Arrays.copyOf(buffer, input.read(buffer));
                            SecureBytes.wipe(buffer);
                            // The array is wiped as soon as this returns, so the receiver must
                            // copy any bytes it keeps.
                            receiver.onDataReceived(bytes);
                            SecureBytes.wipe(bytes);
                            if (!DeviceConfig.gcDisabled) {
                                Runtime.getRuntime().runFinalization();
                                Runtime.getRuntime().gc();
                            }
                        } else {
                            try {
                                // Waits 10 ms between empty polls so the loop does not spin.
                                Thread.sleep(10);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (IOException e) {
                        // the stream is closed or broken and stays so
                        break;
                    }
                }
            }
        }).start();
    }

    @Override
    void stop() {
        stopped = true;
    }
}
