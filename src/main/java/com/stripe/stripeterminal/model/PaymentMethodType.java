/*
 * Payment method kinds, read by Gson from the JSON values card_present and card.
 */
package com.stripe.stripeterminal.model;

import com.google.gson.annotations.SerializedName;

public enum PaymentMethodType {
  @SerializedName("card_present")
  CARD_PRESENT,
  @SerializedName("card")
  CARD
}
