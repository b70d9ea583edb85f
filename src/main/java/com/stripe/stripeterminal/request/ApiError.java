/*
 * Wraps the InnerError that ApiClient decodes from a failed response body and forwards its code,
 * message and type. Equality, hashing, the string form and parceling all go through the wrapped
 * error, so two ApiError objects match exactly when their inner errors match.
 */
package com.stripe.stripeterminal.request;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

@SuppressLint("ParcelCreator")
public final class ApiError implements Parcelable {
    @Deprecated
    public static final Companion Companion = new Companion(null);
    public static final Parcelable.Creator CREATOR = new ParcelCreator();
    private final InnerError error;

    /**
     * Passes the inner code through unchanged; ApiClient switches on it and keeps its default
     * error code when it is null.
     */
    public final String getCode() {
        return error.getCode();
    }

    /**
     * A null inner message becomes "Unknown API error", so the TerminalException that ApiClient
     * builds from this never gets a null message from here.
     */
    public final String getMessage() {
        String message = this.error.getMessage();
        String result;
        if (message == null) {
            result = "Unknown API error";
        } else {
            result = message;
        }

        return result;
    }

    public final ErrorType getType() {
        return error.getType();
    }

    @Override public int describeContents() {
        return 0;
    }

    @Override public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof ApiError) {
                ApiError other = (ApiError) o;
                if (Intrinsics.areEqual(this.error, other.error)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns 0 for a null inner error, which agrees with equals, since that treats two null inner
     * errors as equal through Intrinsics.areEqual.
     */
    @Override public int hashCode() {
        InnerError innerError = this.error;
        return innerError != null ? innerError.hashCode() : 0;
    }

    @Override public String toString() {
        return "ApiError(error=" + this.error + ")";
    }

    /**
     * Only the inner error is written, and the flags are not forwarded. createFromParcel reads it
     * back through InnerError.CREATOR, so both sides must stay in step.
     */
    @Override public void writeToParcel(Parcel parcel, int flags) {
        this.error.writeToParcel(parcel, 0);
    }

    public ApiError(InnerError error) {
        this.error = error;
    }

    private static final class Companion {
        private Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public static final class ParcelCreator implements Parcelable.Creator {

        @Override
        public final Object createFromParcel(Parcel in) {
            return new ApiError((InnerError) InnerError.CREATOR.createFromParcel(in));
        }

        @Override
        public final Object[] newArray(int size) {
            return new ApiError[size];
        }
    }
}
