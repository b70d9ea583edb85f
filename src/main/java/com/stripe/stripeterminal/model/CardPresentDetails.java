/*
 * Holds the card data from an in-person read, including EMV auth data, read method, cardholder
 * name and an optional nested ReceiptDetails. Several fields are mapped to snake_case JSON names
 * by Gson, and the object passes between Android components as a Parcelable. equals, hashCode and
 * toString each use all twelve fields, while only last4 has a getter. Parcelling writes the eleven
 * plain fields in declaration order, then a presence flag and the receipt, and
 * CardPresentDetailsCreator must read them back in exactly that sequence.
 */
package com.stripe.stripeterminal.model;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

@SuppressLint("ParcelCreator")
public final class CardPresentDetails implements Parcelable {
    /**
     * Found by the name CREATOR when Android rebuilds instances from a Parcel.
     */
    public static final Creator CREATOR = new CardPresentDetailsCreator();

    private final String brand;
    private final String country;
    @SerializedName("emv_auth_data")
    private final String emvAuthData;
    @SerializedName("exp_month")
    private final int expMonth;
    @SerializedName("exp_year")
    private final int expYear;
    private final String fingerprint;
    private final String funding;
    @SerializedName("generated_card")
    private final String generatedCard;
    private final String last4;
    @SerializedName("read_method")
    private final String readMethod;
    @SerializedName("cardholder_name")
    private final String cardholderName;
    @SerializedName("receipt")
    private final ReceiptDetails receiptDetails;

    /**
     * 4095 is twelve set bits, one per field, so every reference is null and expMonth and expYear
     * are 0.
     */
    public CardPresentDetails() {
        this(null, null, null, 0, 0, null, null, null, null, null, null, null, 4095, null);
    }

    public CardPresentDetails(String brand, String country, String emvAuthData, int expMonth, int expYear, String fingerprint, String funding, String generatedCard, String last4, String readMethod, String cardholderName, ReceiptDetails receiptDetails) {
        this.brand = brand;
        this.country = country;
        this.emvAuthData = emvAuthData;
        this.expMonth = expMonth;
        this.expYear = expYear;
        this.fingerprint = fingerprint;
        this.funding = funding;
        this.generatedCard = generatedCard;
        this.last4 = last4;
        this.readMethod = readMethod;
        this.cardholderName = cardholderName;
        this.receiptDetails = receiptDetails;
    }

    /**
     * Mask bits follow parameter order, from bit 1 for brand to bit 2048 for receiptDetails, and
     * each one swaps its argument for null or 0. For example, mask 24 (8 plus 16) zeroes expMonth
     * and expYear and keeps the rest.
     */
    public CardPresentDetails(String brand, String country, String emvAuthData, int expMonth, int expYear, String fingerprint, String funding, String generatedCard, String last4, String readMethod, String cardholderName, ReceiptDetails receiptDetails, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? null : brand, (mask & 2) != 0 ? null : country, (mask & 4) != 0 ? null : emvAuthData, (mask & 8) != 0 ? 0 : expMonth, (mask & 16) != 0 ? 0 : expYear, (mask & 32) != 0 ? null : fingerprint, (mask & 64) != 0 ? null : funding, (mask & 128) != 0 ? null : generatedCard, (mask & 256) != 0 ? null : last4, (mask & 512) != 0 ? null : readMethod, (mask & 1024) != 0 ? null : cardholderName, (mask & 2048) != 0 ? null : receiptDetails);
    }

    public final String getLast4() {
        return this.last4;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof CardPresentDetails) {
                CardPresentDetails other = (CardPresentDetails)o;
                // Nested receipts compare through the ReceiptDetails equals, reached null-safely
                // via Intrinsics.areEqual, so two instances without receipts can still be equal.
                if (Intrinsics.areEqual(this.brand, other.brand) && Intrinsics.areEqual(this.country, other.country) && Intrinsics.areEqual(this.emvAuthData, other.emvAuthData) && this.expMonth == other.expMonth && this.expYear == other.expYear && Intrinsics.areEqual(this.fingerprint, other.fingerprint) && Intrinsics.areEqual(this.funding, other.funding) && Intrinsics.areEqual(this.generatedCard, other.generatedCard) && Intrinsics.areEqual(this.last4, other.last4) && Intrinsics.areEqual(this.readMethod, other.readMethod) && Intrinsics.areEqual(this.cardholderName, other.cardholderName) && Intrinsics.areEqual(this.receiptDetails, other.receiptDetails)) {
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
        int receiptHash = 0;
        int result = value != null ? value.hashCode() : 0;
        value = this.country;
        // Each step adds one field's hash and multiplies by 31, though the multiply for the next
        // field is sometimes placed at the end of the previous line. Null fields add 0, and int
        // overflow wraps.
        result = (result * 31 + (value != null ? value.hashCode() : 0)) * 31;
        value = this.emvAuthData;
        result = ((result + (value != null ? value.hashCode() : 0)) * 31 + this.expMonth) * 31 + this.expYear;
        value = this.fingerprint;
        result = (result * 31 + (value != null ? value.hashCode() : 0)) * 31;
        value = this.funding;
        result = (result + (value != null ? value.hashCode() : 0)) * 31;
        value = this.generatedCard;
        result = (result + (value != null ? value.hashCode() : 0)) * 31;
        value = this.last4;
        result = (result + (value != null ? value.hashCode() : 0)) * 31;
        value = this.readMethod;
        result = (result + (value != null ? value.hashCode() : 0)) * 31;
        value = this.cardholderName;
        result = (result + (value != null ? value.hashCode() : 0)) * 31;
        // The receipt is hashed last, with no trailing multiply, so instances that are equal on
        // all twelve fields get the same hash.
        ReceiptDetails receipt = this.receiptDetails;
        if (receipt != null) {
            receiptHash = receipt.hashCode();
        }

        return result + receiptHash;
    }

    @Override
    public String toString() {
        return "CardPresentDetails(brand=" + this.brand + ", country=" + this.country + ", emvAuthData=" + this.emvAuthData + ", expMonth=" + this.expMonth + ", expYear=" + this.expYear + ", fingerprint=" + this.fingerprint + ", funding=" + this.funding + ", generatedCard=" + this.generatedCard + ", last4=" + this.last4 + ", readMethod=" + this.readMethod + ", cardholderName=" + this.cardholderName + ", receiptDetails=" + this.receiptDetails + ")";
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkParameterIsNotNull(parcel, "parcel");
        parcel.writeString(this.brand);
        parcel.writeString(this.country);
        parcel.writeString(this.emvAuthData);
        parcel.writeInt(this.expMonth);
        parcel.writeInt(this.expYear);
        parcel.writeString(this.fingerprint);
        parcel.writeString(this.funding);
        parcel.writeString(this.generatedCard);
        parcel.writeString(this.last4);
        parcel.writeString(this.readMethod);
        parcel.writeString(this.cardholderName);
        // Writes 1 and then the receipt, or 0 alone, so the reader can tell a missing receipt from
        // a present one before reading its contents.
        ReceiptDetails receipt = this.receiptDetails;
        if (receipt != null) {
            // The nested write always receives 0 as its flags, whatever flags the outer call was
            // given.
            parcel.writeInt(1);
            receipt.writeToParcel(parcel, 0);
        } else {
            parcel.writeInt(0);
        }

    }

    /**
     * Creator is used as a raw type, so both methods return Object and callers must cast, as
     * createFromParcel does for ReceiptDetails.
     */
    public static final class CardPresentDetailsCreator implements Creator {
        @Override
        public final Object createFromParcel(Parcel in) {
            Intrinsics.checkParameterIsNotNull(in, "in");
            // Reads in the order writeToParcel writes. The final readInt consumes the presence
            // flag, and only when it is nonzero does ReceiptDetails.CREATOR read the nested
            // receipt; otherwise receiptDetails is null.
            return new CardPresentDetails(in.readString(), in.readString(), in.readString(), in.readInt(), in.readInt(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readInt() != 0 ? (ReceiptDetails)ReceiptDetails.CREATOR.createFromParcel(in) : null);
        }

        @Override
        public final Object[] newArray(int size) {
            return new CardPresentDetails[size];
        }
    }
}
