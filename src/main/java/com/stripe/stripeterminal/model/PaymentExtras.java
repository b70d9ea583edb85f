/*
 * Holds an optional label and a string-to-string extras map behind getters. The constructor is
 * private, so outside code reaches only the shared EMPTY instance through empty() or
 * Companion.empty(). That instance has a null label and null extras.
 */
package com.stripe.stripeterminal.model;

import java.util.Map;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class PaymentExtras {


  private final String label;

  public final String getLabel() {
    return this.label;
  }

  private final Map<String, String> extras;

  public final Map<String, String> getExtras() {
    return this.extras;
  }

  private PaymentExtras(String label, Map<String, String> extras) {
    this.label = label;
    this.extras = extras;
  }

  public static final PaymentExtras empty() {
    return EMPTY;
  }

  public static final class Companion {
    public final PaymentExtras empty() {
      return PaymentExtras.empty();
    }

    private Companion() {
    }

    public Companion(DefaultConstructorMarker marker) {
      this();
    }
  }

  static {
    Companion = new PaymentExtras.Companion((DefaultConstructorMarker) null);
    // Both fields of EMPTY are null, so callers of getLabel and getExtras on it must handle null.
    EMPTY = new PaymentExtras((String) null, (Map) null);
  }

  private static final PaymentExtras EMPTY;
  public static final PaymentExtras.Companion Companion;
}
