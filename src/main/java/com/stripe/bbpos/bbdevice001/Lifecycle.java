/*
 * A start/stop pair for components that run until they are told to halt.
 */
package com.stripe.bbpos.bbdevice001;

abstract class Lifecycle {
    abstract void start();

    abstract void stop();
}
