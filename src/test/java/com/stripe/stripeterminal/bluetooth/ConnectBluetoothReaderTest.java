/*
 * Connects to the Bluetooth reader and checks its name and firmware against the device, then
 * disconnects. It then reconnects and takes the reader out of range, so the terminal reports an
 * unexpected disconnect through lostReader and drops the connection.
 */
package com.stripe.stripeterminal.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.stripe.bbpos.bbdevice001.Device;
import com.stripe.stripeterminal.model.Reader;

import java.util.concurrent.CompletableFuture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConnectBluetoothReaderTest extends BluetoothReaderJobs {
    @Test
    public void discoversConnectsDisconnectsAndHearsOfALostReader() throws Exception {
        startTerminal();
        Reader reader = connect();
        assertEquals(READER_NAME, reader.getDeviceName());
        assertEquals(Device.READER.firmwareVersion, reader.getFirmwareVersion());
        assertEquals(reader, terminal.getConnectedReader());

        // Double-brace subclass: its initializer hands the future itself to succeeded, so await
        // waits for the disconnect.
        await(new CompletableFuture<Boolean>() {{ terminal.disconnectReader(succeeded(this)); }});
        assertNull(terminal.getConnectedReader());

        connect();
        Device.READER.setInRange(false);
        assertEquals(READER_NAME, await(lostReader).getDeviceName());
        assertNull(terminal.getConnectedReader());
    }
}
