/*
 * Holds card details (brand, country, expiry, fingerprint, funding, last4), with exp_month and
 * exp_year mapped onto the expiry fields by Gson, and passes them between Android components as a
 * Parcelable. Value semantics cover all seven fields: equals, hashCode and toString each use every
 * one of them. writeToParcel and CardDetailsCreator must write and read the fields in the same
 * order, or values shift into the wrong fields when unparcelling.
 */
package com.stripe.stripeterminal.model;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

@SuppressLint("ParcelCreator")
public final class CardDetails implements Parcelable {
    /**
     * Android finds this by the name CREATOR when unparcelling; because Creator is used as a raw
     * type, createFromParcel returns Object.
     */
    public static final Parcelable.Creator CREATOR = new CardDetailsCreator();

    private final String brand;
    private final String country;
    @SerializedName("exp_month")
    private final int expMonth;
    @SerializedName("exp_year")
    private final int expYear;
    private final String fingerprint;
    private final String funding;
    private final String last4;

    /**
     * 127 sets all seven mask bits, so every String field is null and both expiry ints are 0.
     */
    public CardDetails() {
        this(null, null, 0, 0, null, null, null, 127, null);
    }

    public CardDetails(String brand, String country, int expMonth, int expYear, String fingerprint, String funding, String last4) {
        this.brand = brand;
        this.country = country;
        this.expMonth = expMonth;
        this.expYear = expYear;
        this.fingerprint = fingerprint;
        this.funding = funding;
        this.last4 = last4;
    }

    /**
     * Each mask bit replaces one argument with its default, in parameter order: bit 1 brand, 2
     * country, 4 expMonth, 8 expYear, 16 fingerprint, 32 funding, 64 last4. For example, mask 5
     * makes brand null and expMonth 0 and keeps every other argument.
     */
    public CardDetails(String brand, String country, int expMonth, int expYear, String fingerprint, String funding, String last4, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? null : brand, (mask & 2) != 0 ? null : country, (mask & 4) != 0 ? 0 : expMonth, (mask & 8) != 0 ? 0 : expYear, (mask & 16) != 0 ? null : fingerprint, (mask & 32) != 0 ? null : funding, (mask & 64) != 0 ? null : last4);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof CardDetails) {
                CardDetails other = (CardDetails)o;
                // Intrinsics.areEqual compares null-safely, so two instances that have the same
                // fields null are equal.
                if (Intrinsics.areEqual(this.brand, other.brand) && Intrinsics.areEqual(this.country, other.country) && this.expMonth == other.expMonth && this.expYear == other.expYear && Intrinsics.areEqual(this.fingerprint, other.fingerprint) && Intrinsics.areEqual(this.funding, other.funding) && Intrinsics.areEqual(this.last4, other.last4)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        String value = this.brand;
        int lastHash = 0;
        int result = value != null ? value.hashCode() : 0;
        value = this.country;
        // Folds the fields in declaration order with multiplier 31, and int overflow wraps. With
        // only expMonth 1 set, result is 31 here, then 29791, then 923521, which is returned
        // because last4 adds 0.
        result = ((result * 31 + (value != null ? value.hashCode() : 0)) * 31 + this.expMonth) * 31 + this.expYear;
        value = this.fingerprint;
        result = (result * 31 + (value != null ? value.hashCode() : 0)) * 31;
        value = this.funding;
        result = (result + (value != null ? value.hashCode() : 0)) * 31;
        value = this.last4;
        if (value != null) {
            lastHash = value.hashCode();
        }

        return result + lastHash;
    }

    @Override
    public String toString() {
        return "CardDetails(brand=" + this.brand + ", country=" + this.country + ", expMonth=" + this.expMonth + ", expYear=" + this.expYear + ", fingerprint=" + this.fingerprint + ", funding=" + this.funding + ", last4=" + this.last4 + ")";
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkParameterIsNotNull(parcel, "parcel");
        // The order here, with the two ints third and fourth, is the order createFromParcel reads
        // them back.
        parcel.writeString(this.brand);
        parcel.writeString(this.country);
        parcel.writeInt(this.expMonth);
        parcel.writeInt(this.expYear);
        parcel.writeString(this.fingerprint);
        parcel.writeString(this.funding);
        parcel.writeString(this.last4);
    }

    public static final class CardDetailsCreator implements Parcelable.Creator {
        @Override
        public final Object createFromParcel(Parcel in) {
            Intrinsics.checkParameterIsNotNull(in, "in");
            return new CardDetails(in.readString(), in.readString(), in.readInt(), in.readInt(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public final Object[] newArray(int size) {
            return new CardDetails[size];
        }
    }
}
