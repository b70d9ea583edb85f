package com.stripe.stripeterminal.model;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcel order must match writeToParcel and createFromParcel field by field; lint's creator check
 * is suppressed because CREATOR is typed with the raw Creator.
 */
@SuppressLint({"ParcelCreator"})
public final class ReceiptDetails implements Parcelable {
    // Android looks up this static field by name to rebuild the object from a Parcel.
    public static final Creator CREATOR = new ReceiptDetailsCreator();
    // JSON field names used when the object is mapped to or from the server payload.
    @e.d.d.x.c_2("authorization_code")
    private final String authorizationCode;
    @e.d.d.x.c_2("authorization_response_code")
    private final String authorizationResponseCode;
    @e.d.d.x.c_2("application_cryptogram")
    private final String applicationCryptogram;
    @e.d.d.x.c_2("application_preferred_name")
    private final String applicationPreferredName;
    @e.d.d.x.c_2("cardholder_verification_method")
    private final String cardholderVerificationMethod;
    @e.d.d.x.c_2("dedicated_file_name")
    private final String dedicatedFileName;
    @e.d.d.x.c_2("terminal_verification_results")
    private final String terminalVerificationResults;
    @e.d.d.x.c_2("transaction_status_information")
    private final String transactionStatusInformation;

    public ReceiptDetails() {
        // Mask 255 sets all eight bits, so every field starts null.
        this((String) null, (String) null, (String) null, (String) null, (String) null, (String) null, (String) null, (String) null, 255, null);
    }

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
    public ReceiptDetails(String authorizationCode, String authorizationResponseCode, String dedicatedFileName, String applicationPreferredName, String applicationCryptogram, String cardholderVerificationMethod, String terminalVerificationResults, String transactionStatusInformation, int mask, k.z.d.g_2 marker) {
        // Bits run in constructor parameter order: 1 for authorizationCode up to 128 for
        // transactionStatusInformation.
        this((mask & 1) != 0 ? null : authorizationCode, (mask & 2) != 0 ? null : authorizationResponseCode, (mask & 4) != 0 ? null : dedicatedFileName, (mask & 8) != 0 ? null : applicationPreferredName,
                (mask & 16) != 0 ? null : applicationCryptogram, (mask & 32) != 0 ? null : cardholderVerificationMethod, (mask & 64) != 0 ? null : terminalVerificationResults,
                (mask & 128) != 0 ? null : transactionStatusInformation);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other instanceof ReceiptDetails) {
            ReceiptDetails receiptDetails = (ReceiptDetails) other;
            // Every field is compared, with two nulls counting as equal, so this must stay in step
            // with hashCode.
            if (k.z.d.j_2.a(this.authorizationCode, receiptDetails.authorizationCode) && k.z.d.j_2.a(this.authorizationResponseCode, receiptDetails.authorizationResponseCode) && k.z.d.j_2.a(this.dedicatedFileName, receiptDetails.dedicatedFileName) && k.z.d.j_2.a(this.applicationPreferredName, receiptDetails.applicationPreferredName) && k.z.d.j_2.a(this.applicationCryptogram, receiptDetails.applicationCryptogram) && k.z.d.j_2.a(this.cardholderVerificationMethod, receiptDetails.cardholderVerificationMethod) && k.z.d.j_2.a(this.terminalVerificationResults, receiptDetails.terminalVerificationResults) && k.z.d.j_2.a(this.transactionStatusInformation, receiptDetails.transactionStatusInformation)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        String authorizationCode = this.authorizationCode;
        int lastHash = 0;
        // Polynomial hash over the fields in constructor order; a null field adds 0.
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
        if (transactionStatusInformation != null) {
            lastHash = transactionStatusInformation.hashCode();
        }
        // The last field is added without a further multiply by 31.
        return hash + lastHash;
    }

    @Override
    public String toString() {
        // Short names cvm, tvr and tsi stand for the three verification fields; this text is used
        // for logging only.
        return "ReceiptDetails(authorizationCode=" + this.authorizationCode + ", authorizationResponseCode=" + this.authorizationResponseCode + ", dedicatedFileName=" + this.dedicatedFileName + ", applicationPreferredName=" + this.applicationPreferredName + ", applicationCryptogram=" + this.applicationCryptogram + ", cvm=" + this.cardholderVerificationMethod + ", tvr=" + this.terminalVerificationResults + ", tsi=" + this.transactionStatusInformation + ")";
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        k.z.d.j_2.c(parcel, "parcel");
        // Write order here defines the wire format; createFromParcel reads the same eight strings
        // back in this exact order.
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
            k.z.d.j_2.c(parcel, "in");
            // Arguments follow the constructor order, which is the order they were written in.
            return new ReceiptDetails(parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString());
        }

        @Override
        public final Object[] newArray(int size) {
            return new ReceiptDetails[size];
        }
    }
}
