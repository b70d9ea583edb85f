/*
 * A UsbRequest subclass whose queue first copies the buffer and length into UsbRequest's private
 * mBuffer and mLength fields through reflection and then calls the normal queue.
 */
package com.stripe.bbpos.bbdevice001;

import android.hardware.usb.UsbRequest;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;

@SuppressWarnings({"JavaReflectionMemberAccess", "ConstantConditions"})
final class UsbRequestCompat extends UsbRequest {
    @Override
    public boolean queue(final ByteBuffer buffer, final int length) {
        // Store the buffer and length in UsbRequest's private fields before queuing
        try {
            // Get the field instances
            final Field bufferField = UsbRequest.class.getDeclaredField("mBuffer");
            final Field lengthField = UsbRequest.class.getDeclaredField("mLength");

            bufferField.setAccessible(true);
            lengthField.setAccessible(true);

            // Set the fields
            bufferField.set(this, buffer);
            lengthField.set(this, length);
        }
        catch (final Exception e) {
            // If either field is missing or cannot be set, the error is rethrown unchecked and the
            // request is never queued.
            throw new RuntimeException(e);
        }
        return super.queue(buffer, length);
    }
}
