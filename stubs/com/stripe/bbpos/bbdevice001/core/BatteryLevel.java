package com.stripe.bbpos.bbdevice001.core;

/** Stand-in for the reader vendor's core: its battery level. */
public enum BatteryLevel {
    CRITICALLY_LOW,
    LOW
}
