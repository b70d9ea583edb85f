/*
 * Holds the error object from an API response and carries it across Android process or component
 * boundaries as a Parcelable; Gson fills it, with fields mapped through their snake_case names.
 * Two errors with equal content compare equal, because equals and hashCode both cover all eight
 * fields. writeToParcel and CREATOR.createFromParcel share one field order and one presence-flag
 * scheme, so a change to one must be mirrored in the other.
 */
package com.stripe.stripeterminal.request;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.stripe.stripeterminal.model.PaymentIntent;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressLint({"ParcelCreator"})
public final class InnerError implements Parcelable {

    @Nullable private final String charge;
    @Nullable private final String code;
    @Nullable @SerializedName("decline_code") private final String declineCode;
    @Nullable @SerializedName("doc_url") private final String docUrl;
    @Nullable private final String message;
    @Nullable private final String param;
    @Nullable @SerializedName("payment_intent") private final PaymentIntent paymentIntent;
    @Nullable private final ErrorType type;

    public final String getCode() {
        return this.code;
    }

    public final String getMessage() {
        return this.message;
    }

    @Nullable
    public final ErrorType getType() {
        return this.type;
    }

    public InnerError(@Nullable String charge, @Nullable String code, @Nullable String declineCode, @Nullable String docUrl, @Nullable String message, @Nullable String param, @Nullable PaymentIntent paymentIntent, @Nullable ErrorType type) {
        super();
        this.charge = charge;
        this.code = code;
        this.declineCode = declineCode;
        this.docUrl = docUrl;
        this.message = message;
        this.param = param;
        this.paymentIntent = paymentIntent;
        this.type = type;
    }

    public int describeContents() {
        return 0;
    }

    // Fields are compared with a null-safe equality, so two null values count as equal; any object
    // of another type, including null, gives false.
    public boolean equals(@Nullable Object other) {
        if (this != other) {
            if (other instanceof InnerError) {
                InnerError that = (InnerError)other;
                if (Intrinsics.areEqual(this.charge, that.charge) && Intrinsics.areEqual(this.code, that.code) && Intrinsics.areEqual(this.declineCode, that.declineCode) && Intrinsics.areEqual(this.docUrl, that.docUrl) && Intrinsics.areEqual(this.message, that.message) && Intrinsics.areEqual(this.param, that.param) && Intrinsics.areEqual(this.paymentIntent, that.paymentIntent) && Intrinsics.areEqual(this.type, that.type)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    // Folds each field into the result with the usual multiply-by-31 scheme, and a null field adds
    // 0; for example, with only code set to a value whose hash is h, the result is h times 31 to
    // the sixth power, wrapped in int arithmetic.
    public int hashCode() {
        int result = this.charge != null ? this.charge.hashCode() : 0;
        result = result * 31 + (this.code != null ? this.code.hashCode() : 0);
        result = result * 31 + (this.declineCode != null ? this.declineCode.hashCode() : 0);
        result = result * 31 + (this.docUrl != null ? this.docUrl.hashCode() : 0);
        result = result * 31 + (this.message != null ? this.message.hashCode() : 0);
        result = result * 31 + (this.param != null ? this.param.hashCode() : 0);
        result = result * 31 + (this.paymentIntent != null ? this.paymentIntent.hashCode() : 0);
        
        return result * 31 + (this.type != null ? this.type.hashCode() : 0);
    }

    @NotNull
    public String toString() {
        return "InnerError(charge=" + this.charge + ", code=" + this.code + ", declineCode=" + this.declineCode + ", docUrl=" + this.docUrl + ", message=" + this.message + ", param=" + this.param + ", paymentIntent=" + this.paymentIntent + ", type=" + this.type + ")";
    }

    // Writes the six strings first; then, for each of paymentIntent and type, it writes an int
    // flag of 1 or 0 and follows it with the value only when the flag is 1, and the reader relies
    // on exactly this order.
    public void writeToParcel(@NotNull Parcel parcel, int flags) {
        Intrinsics.checkParameterIsNotNull(parcel, "parcel");
        parcel.writeString(this.charge);
        parcel.writeString(this.code);
        parcel.writeString(this.declineCode);
        parcel.writeString(this.docUrl);
        parcel.writeString(this.message);
        parcel.writeString(this.param);
        if (this.paymentIntent != null) {
            parcel.writeInt(1);
            this.paymentIntent.writeToParcel(parcel, 0);
        } else {
            parcel.writeInt(0);
        }

        if (this.type != null) {
            parcel.writeInt(1);
            parcel.writeString(this.type.name());
        } else {
            parcel.writeInt(0);
        }

    }

    public static final Creator CREATOR;

    static {
        CREATOR = (Creator)(new Creator() {
            @NotNull
            public final InnerError createFromParcel(@NotNull Parcel in) {
                Intrinsics.checkParameterIsNotNull(in, "in");
                // Java evaluates the constructor arguments left to right, so the reads happen in
                // the same order writeToParcel wrote them; the type is rebuilt from its constant
                // name with Enum.valueOf, which throws IllegalArgumentException for a name that is
                // not in ErrorType.
                return new InnerError(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readInt() != 0 ? (PaymentIntent)PaymentIntent.CREATOR.createFromParcel(in) : null, in.readInt() != 0 ? (ErrorType)Enum.valueOf(ErrorType.class, in.readString()) : null
                );
            }

            @NotNull
            public final InnerError[] newArray(int size) {
                return new InnerError[size];
            }
        });
    }
}
