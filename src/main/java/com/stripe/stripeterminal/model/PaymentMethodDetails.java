/*
 * Pairs an optional payment method type with optional card-present details, for reading JSON with
 * Gson and for Android parcelling. Each value is written behind a 1 or 0 presence int, the type as
 * its constant name. PaymentMethodDetailsCreator reads them back in that same order. equals and
 * hashCode compare both fields.
 */
package com.stripe.stripeterminal.model;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

@SuppressLint("ParcelCreator")
public final class PaymentMethodDetails implements Parcelable {

  private final PaymentMethodType type;
  @SerializedName("card_present") private final CardPresentDetails cardPresentDetails;

  public final CardPresentDetails getCardPresentDetails() {
    return this.cardPresentDetails;
  }

  public PaymentMethodDetails() {
    // The mask 3 sets bits 1 and 2, so both fields become null. This also gives Gson a no-argument
    // constructor to call before it fills the fields from JSON.
    this(null, null, 3, null);
  }

  public int describeContents() {
    return 0;
  }

  public boolean equals(Object obj) {
    if (this != obj) {
      if (obj instanceof PaymentMethodDetails) {
        PaymentMethodDetails other = (PaymentMethodDetails) obj;
        if (Intrinsics.areEqual(this.type, other.type)
            && Intrinsics.areEqual(this.cardPresentDetails, other.cardPresentDetails)) {
          return true;
        }
      }

      return false;
    } else {
      return true;
    }
  }

  public int hashCode() {
    PaymentMethodType typeValue = this.type;
    // Computes 31 * hash(type) + hash(cardPresentDetails), with a null field counting as 0.
    int result = (typeValue != null ? typeValue.hashCode() : 0) * 31;
    CardPresentDetails details = this.cardPresentDetails;
    return result + (details != null ? details.hashCode() : 0);
  }

  public String toString() {
    return "PaymentMethodDetails(type=" + this.type + ", cardPresentDetails=" + this.cardPresentDetails + ")";
  }

  public void writeToParcel(Parcel parcel, int flags) {
    Intrinsics.checkParameterIsNotNull(parcel, "parcel");
    PaymentMethodType typeValue = this.type;
    if (typeValue != null) {
      parcel.writeInt(1);
      // Stores the enum constant name, which matches the Enum.valueOf call in the creator.
      parcel.writeString(typeValue.name());
    } else {
      parcel.writeInt(0);
    }

    CardPresentDetails details = this.cardPresentDetails;
    if (details != null) {
      parcel.writeInt(1);
      details.writeToParcel(parcel, 0);
    } else {
      parcel.writeInt(0);
    }
  }


  public PaymentMethodDetails(PaymentMethodType type, CardPresentDetails cardPresentDetails) {
    this.type = type;
    this.cardPresentDetails = cardPresentDetails;
  }

  // Each set bit of defaultsMask replaces the matching parameter with null.
  public PaymentMethodDetails(PaymentMethodType type, CardPresentDetails cardPresentDetails, int defaultsMask,
      DefaultConstructorMarker marker) {
    this((defaultsMask & 1) != 0 ? null : type, (defaultsMask & 2) != 0 ? null : cardPresentDetails);
  }

  public static final class PaymentMethodDetailsCreator implements Creator {
    public final Object createFromParcel(Parcel in) {
      Intrinsics.checkParameterIsNotNull(in, "in");
      // Arguments evaluate left to right, so the parcel is read as the type flag, the type name
      // when that flag is nonzero, the details flag, then the details. Enum.valueOf throws
      // IllegalArgumentException on an unknown name.
      return new PaymentMethodDetails(in.readInt() != 0 ? Enum.valueOf(PaymentMethodType.class, in.readString()) : null, in.readInt() != 0 ? (CardPresentDetails) CardPresentDetails.CREATOR.createFromParcel(in) : null);
    }

    public final Object[] newArray(int size) {
      return new PaymentMethodDetails[size];
    }
  }

  static {
    // Android rebuilds instances through this public static CREATOR field.
    Creator creator = new PaymentMethodDetails.PaymentMethodDetailsCreator();
    CREATOR = creator;
  }

  public static final Creator CREATOR;
}
