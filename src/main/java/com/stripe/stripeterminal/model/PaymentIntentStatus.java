/*
 * Payment intent statuses. Gson maps each lowercase JSON value to its constant, while parcels
 * store the constant name instead.
 */
package com.stripe.stripeterminal.model;

import com.google.gson.annotations.SerializedName;

public enum PaymentIntentStatus {
  @SerializedName("canceled")
  CANCELED,

  @SerializedName("requires_capture")
  REQUIRES_CAPTURE,

  @SerializedName("requires_confirmation")
  REQUIRES_CONFIRMATION,

  @SerializedName("requires_payment_method")
  REQUIRES_PAYMENT_METHOD
}
