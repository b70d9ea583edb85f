package com.stripe.bbpos.bbdevice001.core;

/** Stand-in for the reader vendor's core: a listener type that declares no callbacks (DeviceListenerAdapter2 implements it). */
public interface b_2 {
}
