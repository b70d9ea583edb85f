/*
 * Presents a card to the Bluetooth reader and reads it with collectPaymentMethod, bridging the
 * result callback to a future. The test passes when the returned payment method's id starts with
 * pm_. Device events and input prompts are ignored because the card is already presented before
 * reading starts.
 */
package com.stripe.stripeterminal.bluetooth;

import static org.junit.Assert.assertTrue;

import com.stripe.bbpos.bbdevice001.Device;
import com.stripe.stripeterminal.callback.DeviceEventListener;
import com.stripe.stripeterminal.callback.PaymentMethodCallback;
import com.stripe.stripeterminal.model.CardInputOptions;
import com.stripe.stripeterminal.model.DeviceEvent;
import com.stripe.stripeterminal.model.PaymentExtras;
import com.stripe.stripeterminal.model.PaymentMethod;
import com.stripe.stripeterminal.model.TerminalException;

import java.util.concurrent.CompletableFuture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReadReusableBluetoothCardTest extends BluetoothReaderJobs {
    @Test
    public void readsAReusableCard() throws Exception {
        startTerminal();
        connect();
        // Presented before collecting, so it is there when the reader asks for input.
        Device.READER.presentCard(new Device.Card("4242424242424242", "2812", "TEST/CARD", false));
        CompletableFuture<PaymentMethod> read = new CompletableFuture<>();
        terminal.collectPaymentMethod(PaymentExtras.empty(), new DeviceEventListener() {
            public void onDeviceEvent(DeviceEvent event) {
            }

            public void onRequestCardInputOptions(CardInputOptions options) {
            }
        }, new PaymentMethodCallback() {
            public void onPaymentMethod(PaymentMethod paymentMethod) {
                read.complete(paymentMethod);
            }

            public void onFailure(TerminalException error) {
                read.completeExceptionally(error);
            }
        });
        // await throws if the read fails or no method arrives within 20 s.
        assertTrue(await(read).getId().startsWith("pm_"));
    }
}
