/*
 * Holds eight receipt strings as an immutable value type that Gson can fill from JSON using the
 * snake_case key on each field, and that Android can pass between components as a Parcelable. Any
 * field may be null. writeToParcel and ReceiptDetailsCreator.createFromParcel match up by position
 * only: both write and read the eight strings in the constructor's parameter order, so those two
 * methods and the constructor must change together. equals, hashCode and toString all cover all
 * eight fields.
 */
package com.stripe.stripeterminal.model;

import com.google.gson.annotations.SerializedName;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

@SuppressLint({"ParcelCreator"})
public final class ReceiptDetails implements Parcelable {
    // Android's Parcelable machinery looks up this static field, which must be named CREATOR, to
    // rebuild instances from a Parcel.
    public static final Creator CREATOR = new ReceiptDetailsCreator();
    // Each SerializedName sets the JSON key that Gson reads or writes for the field below it, so
    // renaming the Java field leaves the JSON key unchanged.
    @SerializedName("authorization_code")
    private final String authorizationCode;
    @SerializedName("authorization_response_code")
    private final String authorizationResponseCode;
    @SerializedName("application_cryptogram")
    private final String applicationCryptogram;
    @SerializedName("application_preferred_name")
    private final String applicationPreferredName;
    @SerializedName("cardholder_verification_method")
    private final String cardholderVerificationMethod;
    @SerializedName("dedicated_file_name")
    private final String dedicatedFileName;
    @SerializedName("terminal_verification_results")
    private final String terminalVerificationResults;
    @SerializedName("transaction_status_information")
    private final String transactionStatusInformation;

    public ReceiptDetails() {
        // Passes mask 255, which is 1+2+4+...+128 with all eight bits set, so the bridge replaces
        // every argument with null and each field starts out null.
        this(null, null, null, null, null, null, null, null, 255, null);
    }

    // The parameters run in a different order from the field declarations, with dedicatedFileName
    // third and applicationCryptogram fifth; the parcel code follows this parameter order, not the
    // field order.
    public ReceiptDetails(String authorizationCode, String authorizationResponseCode, String dedicatedFileName, String applicationPreferredName, String applicationCryptogram, String cardholderVerificationMethod, String terminalVerificationResults, String transactionStatusInformation) {
        this.authorizationCode = authorizationCode;
        this.authorizationResponseCode = authorizationResponseCode;
        this.dedicatedFileName = dedicatedFileName;
        this.applicationPreferredName = applicationPreferredName;
        this.applicationCryptogram = applicationCryptogram;
        this.cardholderVerificationMethod = cardholderVerificationMethod;
        this.terminalVerificationResults = terminalVerificationResults;
        this.transactionStatusInformation = transactionStatusInformation;
    }

    // Default-argument bridge: each set bit in mask replaces the matching argument with null.
    public ReceiptDetails(String authorizationCode, String authorizationResponseCode, String dedicatedFileName, String applicationPreferredName, String applicationCryptogram, String cardholderVerificationMethod, String terminalVerificationResults, String transactionStatusInformation, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? null : authorizationCode, (mask & 2) != 0 ? null : authorizationResponseCode, (mask & 4) != 0 ? null : dedicatedFileName, (mask & 8) != 0 ? null : applicationPreferredName,
                (mask & 16) != 0 ? null : applicationCryptogram, (mask & 32) != 0 ? null : cardholderVerificationMethod, (mask & 64) != 0 ? null : terminalVerificationResults,
                (mask & 128) != 0 ? null : transactionStatusInformation);
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds only strings and no file descriptors.
        return 0;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // Anything that is not a ReceiptDetails, including null, falls through to false;
        // Intrinsics.areEqual treats two nulls as equal, so two all-null instances compare equal.
        if (other instanceof ReceiptDetails) {
            ReceiptDetails receiptDetails = (ReceiptDetails) other;
            if (Intrinsics.areEqual(this.authorizationCode, receiptDetails.authorizationCode) && Intrinsics.areEqual(this.authorizationResponseCode, receiptDetails.authorizationResponseCode) && Intrinsics.areEqual(this.dedicatedFileName, receiptDetails.dedicatedFileName) && Intrinsics.areEqual(this.applicationPreferredName, receiptDetails.applicationPreferredName) && Intrinsics.areEqual(this.applicationCryptogram, receiptDetails.applicationCryptogram) && Intrinsics.areEqual(this.cardholderVerificationMethod, receiptDetails.cardholderVerificationMethod) && Intrinsics.areEqual(this.terminalVerificationResults, receiptDetails.terminalVerificationResults) && Intrinsics.areEqual(this.transactionStatusInformation, receiptDetails.transactionStatusInformation)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        String authorizationCode = this.authorizationCode;
        int lastHash = 0;
        // Builds the usual 31-multiplier hash, ((a*31+b)*31+c)..., over the eight fields in
        // constructor order, using 0 for a null field; multiplying by 31 right after each addition
        // gives the same result as multiplying before the next one.
        int hash = 31 * (authorizationCode != null ? authorizationCode.hashCode() : 0);
        String authorizationResponseCode = this.authorizationResponseCode;
        hash = 31 * (hash + (authorizationResponseCode != null ? authorizationResponseCode.hashCode() : 0));
        String dedicatedFileName = this.dedicatedFileName;
        hash = 31 * (hash + (dedicatedFileName != null ? dedicatedFileName.hashCode() : 0));
        String applicationPreferredName = this.applicationPreferredName;
        hash = 31 * (hash + (applicationPreferredName != null ? applicationPreferredName.hashCode() : 0));
        String applicationCryptogram = this.applicationCryptogram;
        hash = 31 * (hash + (applicationCryptogram != null ? applicationCryptogram.hashCode() : 0));
        String cardholderVerificationMethod = this.cardholderVerificationMethod;
        hash = 31 * (hash + (cardholderVerificationMethod != null ? cardholderVerificationMethod.hashCode() : 0));
        String terminalVerificationResults = this.terminalVerificationResults;
        hash = 31 * (hash + (terminalVerificationResults != null ? terminalVerificationResults.hashCode() : 0));
        String transactionStatusInformation = this.transactionStatusInformation;
        // The last field is added without a final multiply. With only transactionStatusInformation
        // set, every earlier step yields 0 and the result is that string's own hashCode; with all
        // fields null the result is 0.
        if (transactionStatusInformation != null) {
            lastHash = transactionStatusInformation.hashCode();
        }
        return hash + lastHash;
    }

    @Override
    public String toString() {
        // The last three fields print under the short labels cvm, tvr and tsi instead of their
        // field names, and null fields print as null.
        return "ReceiptDetails(authorizationCode=" + this.authorizationCode + ", authorizationResponseCode=" + this.authorizationResponseCode + ", dedicatedFileName=" + this.dedicatedFileName + ", applicationPreferredName=" + this.applicationPreferredName + ", applicationCryptogram=" + this.applicationCryptogram + ", cvm=" + this.cardholderVerificationMethod + ", tvr=" + this.terminalVerificationResults + ", tsi=" + this.transactionStatusInformation + ")";
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Throws if parcel is null; Parcel.writeString accepts null, so null fields survive the
        // round trip as null.
        Intrinsics.checkParameterIsNotNull(parcel, "parcel");
        // Written in constructor parameter order so that createFromParcel can hand its reads
        // straight to that constructor.
        parcel.writeString(this.authorizationCode);
        parcel.writeString(this.authorizationResponseCode);
        parcel.writeString(this.dedicatedFileName);
        parcel.writeString(this.applicationPreferredName);
        parcel.writeString(this.applicationCryptogram);
        parcel.writeString(this.cardholderVerificationMethod);
        parcel.writeString(this.terminalVerificationResults);
        parcel.writeString(this.transactionStatusInformation);
    }

    public static final class ReceiptDetailsCreator implements Creator {
        @Override
        public final Object createFromParcel(Parcel parcel) {
            Intrinsics.checkParameterIsNotNull(parcel, "in");
            // Java evaluates arguments left to right, so the eight reads fill the constructor's
            // parameters in exactly the order writeToParcel wrote them.
            return new ReceiptDetails(parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString());
        }

        @Override
        public final Object[] newArray(int size) {
            // Creates a typed array with size slots, each of them null.
            return new ReceiptDetails[size];
        }
    }
}
