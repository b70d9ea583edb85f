package com.stripe.stripeterminal.model;

/**
 * Ordinal lookup table for switches over {@link ReaderModel}.
 */
public final class CotsDeviceSwitchMap {
  /**
   * Indexed by ReaderModel ordinal. Only COTS_DEVICE maps to case 1; every other type stays 0, the
   * array's default.
   */
  public static final int[] READER_MODEL =
      new int[ReaderModel.values().length];

  static {
    READER_MODEL[ReaderModel.COTS_DEVICE.ordinal()] = 1;
  }
}
