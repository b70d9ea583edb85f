/*
 * Supplies the current time in milliseconds through a replaceable interface.
 */
package com.stripe.stripeterminal.devicemodel;

public interface Clock {
    long currentTimeMillis();
}
