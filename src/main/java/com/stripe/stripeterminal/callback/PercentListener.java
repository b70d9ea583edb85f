/*
 * Receives progress as a float percent through its single onPercent method.
 */
package com.stripe.stripeterminal.callback;

public interface PercentListener {
    void onPercent(final float percent);
}
