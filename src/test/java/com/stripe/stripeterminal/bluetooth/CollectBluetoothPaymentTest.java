/*
 * Collects and confirms card payments with a Bluetooth reader. A fresh intent is created through
 * PaymentService and retrieved by its client secret, a card is presented on the device,
 * collectPaymentIntent reads it, and confirmPaymentIntent charges it. The listener's card-input
 * request completes waitingForCard, which lets the cancel test wait until the reader is actually
 * asking for a card.
 */
package com.stripe.stripeterminal.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.stripe.bbpos.bbdevice001.Device;
import com.stripe.stripeterminal.callback.DeviceEventListener;
import com.stripe.stripeterminal.callback.Cancelable;
import com.stripe.stripeterminal.callback.PaymentIntentCallback;
import com.stripe.stripeterminal.devicemodel.ReadMethod;
import com.stripe.stripeterminal.model.CardInputOptions;
import com.stripe.stripeterminal.model.DeviceEvent;
import com.stripe.stripeterminal.model.PaymentIntent;
import com.stripe.stripeterminal.model.TerminalException;
import com.stripe.stripeterminal.model.TerminalException.ErrorCode;

import fave.salon.fave_stylist.payment.PaymentService;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CollectBluetoothPaymentTest extends BluetoothReaderJobs {
    /**
     * Completed by the first card-input request; later requests change nothing because a future
     * completes only once.
     */
    private final CompletableFuture<CardInputOptions> waitingForCard = new CompletableFuture<>();

    /**
     * Bridges PaymentIntentCallback to a future, so await either returns the intent or throws
     * ExecutionException carrying the TerminalException.
     */
    private static PaymentIntentCallback status(CompletableFuture<PaymentIntent> result) {
        return new PaymentIntentCallback() {
            public void onStatus(PaymentIntent paymentIntent) {
                result.complete(paymentIntent);
            }

            public void onFailure(TerminalException error) {
                result.completeExceptionally(error);
            }
        };
    }

    private PaymentIntent newIntent(String amount) throws Exception {
        String clientSecret = PaymentService.createPaymentIntent("token", amount, "stylist", "7");
        CompletableFuture<PaymentIntent> retrieved = new CompletableFuture<>();
        terminal.retrievePaymentIntent(clientSecret, status(retrieved));
        return await(retrieved);
    }

    private Cancelable collect(PaymentIntent intent, CompletableFuture<PaymentIntent> collected) {
        return terminal.collectPaymentIntent(intent, new DeviceEventListener() {
            public void onDeviceEvent(DeviceEvent event) {
            }

            public void onRequestCardInputOptions(CardInputOptions options) {
                waitingForCard.complete(options);
            }
        }, status(collected));
    }

    private PaymentIntent collectAndConfirm(String amount, Device.Card card, ReadMethod readMethod) throws Exception {
        PaymentIntent intent = newIntent(amount);
        // The card is presented before collecting starts, so it is there when the reader asks for
        // input.
        Device.READER.presentCard(card);
        CompletableFuture<PaymentIntent> collected = new CompletableFuture<>();
        collect(intent, collected);
        PaymentIntent withCard = await(collected);
        // The last Card argument picks how the card is taken, as the two calls below show: true
        // gives CONTACT_EMV and false gives MAGNETIC_STRIPE_TRACK_2.
        assertEquals(readMethod, withCard.getPaymentMethodData().getReadMethod());
        CompletableFuture<PaymentIntent> confirmed = new CompletableFuture<>();
        terminal.confirmPaymentIntent(withCard, status(confirmed));
        return await(confirmed);
    }

    @Test
    public void collectsAnInsertedAndASwipedCardAndConfirms() throws Exception {
        startTerminal();
        connect();
        PaymentIntent paid = collectAndConfirm("12.50", new Device.Card("4242424242424242", "2812", "TEST/CARD", true), ReadMethod.CONTACT_EMV);
        // 12.50 comes back as 1250 minor units.
        assertEquals(1250, paid.getAmount());
        collectAndConfirm("8.00", new Device.Card("5555555555554444", "2812", "TEST/CARD", false), ReadMethod.MAGNETIC_STRIPE_TRACK_2);
    }

    @Test
    public void cancelsCollectingWhileTheReaderWaitsForACard() throws Exception {
        startTerminal();
        connect();
        CompletableFuture<PaymentIntent> collected = new CompletableFuture<>();
        Cancelable collection = collect(newIntent("5.00"), collected);
        // Cancel only once the reader asks for a card, so the cancel hits a running read, not a
        // queued one.
        await(waitingForCard);
        CompletableFuture<Boolean> canceled = new CompletableFuture<>();
        collection.cancel(succeeded(canceled));
        assertTrue(await(canceled));
        // The collection callback then fails with CANCELED, seen as the cause of the
        // ExecutionException that await throws.
        ExecutionException failure = assertThrows(ExecutionException.class, () -> await(collected));
        assertEquals(ErrorCode.CANCELED, ((TerminalException) failure.getCause()).getErrorCode());
    }
}
