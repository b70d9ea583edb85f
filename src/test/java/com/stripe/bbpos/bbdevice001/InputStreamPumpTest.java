/*
 * Checks that the pump stops polling once its stream reports closed: the stream counts each
 * available() call and throws from both available() and read(), and the test expects exactly one
 * poll.
 */
package com.stripe.bbpos.bbdevice001;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class InputStreamPumpTest {

    @Test
    public void aClosedStreamEndsThePump() throws Exception {
        AtomicInteger polls = new AtomicInteger();
        InputStream closed = new InputStream() {
            @Override
            public int available() throws IOException {
                polls.incrementAndGet();
                throw new IOException("Stream closed");
            }

            @Override
            public int read() throws IOException {
                throw new IOException("Stream closed");
            }
        };
        InputStreamPump pump = new InputStreamPump(new DeviceConfig(body -> { }), closed);

        pump.start();
        long deadline = System.currentTimeMillis() + 5000;
        while (polls.get() == 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(5);
        }
        // After the first poll, extra time lets a pump that kept looping poll again, which would
        // push the count past one.
        Thread.sleep(200);
        pump.stop();

        assertEquals(1, polls.get());
    }
}
