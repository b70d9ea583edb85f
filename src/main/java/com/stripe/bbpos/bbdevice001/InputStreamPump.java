package com.stripe.bbpos.bbdevice001;

import java.io.IOException;
import java.io.InputStream;

final class InputStreamPump extends Lifecycle {
    private DeviceConfig receiver;
    private InputStream input;
    private boolean stopped = false;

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
                            byte[] bytes = new byte[available];
                            input.read(bytes);
                            receiver.onDataReceived(bytes);
                            SecureBytes.wipe(bytes);
                            if (!DeviceConfig.gcDisabled) {
                                Runtime.getRuntime().runFinalization();
                                Runtime.getRuntime().gc();
                            }
                        } else {
                            try {
                                Thread.sleep(10);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (IOException ignored) { }
                }
            }
        }).start();
    }

    @Override
    void stop() {
        stopped = true;
    }
}
