package com.stripe.stripeterminal.callback;

import com.stripe.stripeterminal.model.CardInputOptions;
import com.stripe.stripeterminal.model.DeviceEvent;

/**
 * Receives reader device events and the card input options the reader waits for.
 */
public interface DeviceEventListener {
    void onDeviceEvent(DeviceEvent event);

    void onRequestCardInputOptions(CardInputOptions options);
}
