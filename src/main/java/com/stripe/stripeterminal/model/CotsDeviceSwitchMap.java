package com.stripe.stripeterminal.model;

/**
 * Ordinal lookup table for switches over {@link DeviceType}.
 */
public final class CotsDeviceSwitchMap {
  /**
   * Indexed by DeviceType ordinal. Only COTS_DEVICE maps to case 1; every other type stays 0, the
   * array's default.
   */
  public static final int[] $SwitchMap$com$stripe$stripeterminal$model$DeviceType =
      new int[DeviceType.values().length];

  static {
    $SwitchMap$com$stripe$stripeterminal$model$DeviceType[DeviceType.COTS_DEVICE.ordinal()] = 1;
  }
}
