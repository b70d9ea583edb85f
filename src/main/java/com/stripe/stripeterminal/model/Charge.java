/*
 * Holds one charge record as final fields that can be filled in two ways: by Gson, where the
 * @SerializedName annotations map snake_case JSON keys onto the camelCase fields, or by Android's
 * Parcel machinery through CREATOR. writeToParcel and ChargeCreator.createFromParcel form a single
 * positional wire format. Each field is written and read back at the same position, so adding,
 * removing or reordering a field means changing both methods together. equals, hashCode and
 * toString all cover every field, so two charges are equal only when every value matches.
 */
package com.stripe.stripeterminal.model;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;

import kotlin.jvm.internal.Intrinsics;

/**
 * Silences lint's ParcelCreator check for this class; the Parcelable contract is met by the public
 * static CREATOR field declared just below.
 */
@SuppressLint("ParcelCreator")
public final class Charge implements Parcelable {
    /**
     * Android looks up this field by the exact name CREATOR when it unparcels a Charge, so the
     * field must stay public and static and keep this name.
     */
    public static final Creator<Charge> CREATOR = new ChargeCreator();
    private final String id;
    private final int amount;
    @SerializedName("amount_refunded")
    private final int amountRefunded;
    private final String application;
    @SerializedName("application_fee")
    private final String applicationFee;
    @SerializedName("application_fee_amount")
    private final int applicationFeeAmount;
    @SerializedName("balance_transaction")
    private final String balanceTransaction;
    private final boolean captured;
    /**
     * The only long field, so it is written and read with writeLong/readLong while the other
     * numeric fields use writeInt/readInt.
     */
    private final long created;
    private final String currency;
    private final String customer;
    private final String description;
    private final String dispute;
    @SerializedName("failure_code")
    private final String failureCode;
    @SerializedName("failure_message")
    private final String failureMessage;
    private final String invoice;
    private final boolean livemode;
    /**
     * May be null. The parcel format keeps null apart from an empty map by writing a presence flag
     * first, and equals compares the map by content.
     */
    private final Map<String, String> metadata;
    @SerializedName("on_behalf_of")
    private final String onBehalfOf;
    private final String order;
    private final boolean paid;
    @SerializedName("payment_intent")
    private final String paymentIntentId;
    @SerializedName("payment_method")
    private final String paymentMethodId;
    @SerializedName("payment_method_details")
    private final PaymentMethodDetails paymentMethodDetails;
    @SerializedName("receipt_email")
    private final String receiptEmail;
    @SerializedName("receipt_number")
    private final String receiptNumber;
    @SerializedName("receipt_url")
    private final String receiptUrl;
    private final boolean refunded;
    private final String review;
    @SerializedName("statement_descriptor")
    private final String statementDescriptor;
    private final String status;
    private final String transfer;
    @SerializedName("transfer_group")
    private final String transferGroup;

    /**
     * Implements the raw Creator type, so its methods are declared with Object and Object[]
     * results, while CREATOR exposes the instance as Creator<Charge>.
     */
    public static final class ChargeCreator implements Creator {
        @Override
        public final Object createFromParcel(Parcel in) {
            // The reads must mirror writeToParcel position for position, because a Parcel stores
            // no field names and one misplaced read shifts every later value. The constructor call
            // below reads the remaining fields inline, which works because Java evaluates
            // arguments strictly left to right.
            String id = in.readString();
            int amount = in.readInt();
            int amountRefunded = in.readInt();
            String application = in.readString();
            String applicationFee = in.readString();
            int applicationFeeAmount = in.readInt();
            String balanceTransaction = in.readString();
            // Booleans travel as ints, and any nonzero value reads as true, which matches the 1 or
            // 0 that writeToParcel writes.
            boolean captured = in.readInt() != 0;
            long created = in.readLong();
            String currency = in.readString();
            String customer = in.readString();
            String description = in.readString();
            String dispute = in.readString();
            String failureCode = in.readString();
            String failureMessage = in.readString();
            String invoice = in.readString();
            boolean livemode = in.readInt() != 0;
            Map map = null;
            // A flag of 0 means the map was null, and it stays null here. Otherwise a count
            // follows, then that many key/value string pairs. For example, an empty map is written
            // as 1, 0 and comes back as an empty LinkedHashMap rather than null.
            if (in.readInt() != 0) {
                int size = in.readInt();
                // LinkedHashMap keeps the pairs in the order they were read, which is the order
                // the source map's iterator produced them.
                Map linkedHashMap = new LinkedHashMap(size);
                while (size != 0) {
                    linkedHashMap.put(in.readString(), in.readString());
                    size--;
                }
                map = linkedHashMap;
            }
            // the remaining arguments are read from the parcel in declaration order
            return new Charge(id, amount, amountRefunded, application, applicationFee, applicationFeeAmount, balanceTransaction, captured, created, currency, customer, description, dispute, failureCode, failureMessage, invoice, livemode, map, in.readString(), in.readString(), in.readInt() != 0, in.readString(), in.readString(), in.readInt() != 0 ? (PaymentMethodDetails) PaymentMethodDetails.CREATOR.createFromParcel(in) : null, in.readString(), in.readString(), in.readString(), in.readInt() != 0, in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public final Object[] newArray(int size) {
            // The framework calls this to allocate typed arrays while unparceling; the elements
            // start as null.
            return new Charge[size];
        }
    }

    /**
     * Stores every argument as given, with no null checks and no copying. metadata keeps the
     * caller's map reference, so later changes to that map show through this object.
     */
    public Charge(String id, int amount, int amountRefunded, String application, String applicationFee, int applicationFeeAmount, String balanceTransaction, boolean captured, long created, String currency, String customer, String description, String dispute, String failureCode, String failureMessage, String invoice, boolean livemode, Map<String, String> metadata, String onBehalfOf, String order, boolean paid, String paymentIntentId, String paymentMethodId, PaymentMethodDetails paymentMethodDetails, String receiptEmail, String receiptNumber, String receiptUrl, boolean refunded, String review, String statementDescriptor, String status, String transfer, String transferGroup) {
        this.id = id;
        this.amount = amount;
        this.amountRefunded = amountRefunded;
        this.application = application;
        this.applicationFee = applicationFee;
        this.applicationFeeAmount = applicationFeeAmount;
        this.balanceTransaction = balanceTransaction;
        this.captured = captured;
        this.created = created;
        this.currency = currency;
        this.customer = customer;
        this.description = description;
        this.dispute = dispute;
        this.failureCode = failureCode;
        this.failureMessage = failureMessage;
        this.invoice = invoice;
        this.livemode = livemode;
        this.metadata = metadata;
        this.onBehalfOf = onBehalfOf;
        this.order = order;
        this.paid = paid;
        this.paymentIntentId = paymentIntentId;
        this.paymentMethodId = paymentMethodId;
        this.paymentMethodDetails = paymentMethodDetails;
        this.receiptEmail = receiptEmail;
        this.receiptNumber = receiptNumber;
        this.receiptUrl = receiptUrl;
        this.refunded = refunded;
        this.review = review;
        this.statementDescriptor = statementDescriptor;
        this.status = status;
        this.transfer = transfer;
        this.transferGroup = transferGroup;
    }

    /**
     * The class's only accessor; the other fields are read only by equals, hashCode, toString and
     * writeToParcel.
     */
    public final PaymentMethodDetails getPaymentMethodDetails() {
        return this.paymentMethodDetails;
    }

    /**
     * Reports 0, meaning no special content flags are declared for the parcel.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Returns true for the same reference and false for null or any other type; otherwise it
     * compares every field. Primitives are compared with ==, references with Intrinsics.areEqual,
     * which treats two nulls as equal and otherwise calls equals. So metadata compares by map
     * content and paymentMethodDetails by its own equals.
     */
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof Charge) {
                Charge charge = (Charge) obj;
                if (Intrinsics.areEqual(this.id, charge.id) && this.amount == charge.amount && this.amountRefunded == charge.amountRefunded && Intrinsics.areEqual(this.application, charge.application) && Intrinsics.areEqual(this.applicationFee, charge.applicationFee) && this.applicationFeeAmount == charge.applicationFeeAmount && Intrinsics.areEqual(this.balanceTransaction, charge.balanceTransaction) && this.captured == charge.captured && this.created == charge.created && Intrinsics.areEqual(this.currency, charge.currency) && Intrinsics.areEqual(this.customer, charge.customer) && Intrinsics.areEqual(this.description, charge.description) && Intrinsics.areEqual(this.dispute, charge.dispute) && Intrinsics.areEqual(this.failureCode, charge.failureCode) && Intrinsics.areEqual(this.failureMessage, charge.failureMessage) && Intrinsics.areEqual(this.invoice, charge.invoice) && this.livemode == charge.livemode && Intrinsics.areEqual(this.metadata, charge.metadata) && Intrinsics.areEqual(this.onBehalfOf, charge.onBehalfOf) && Intrinsics.areEqual(this.order, charge.order) && this.paid == charge.paid && Intrinsics.areEqual(this.paymentIntentId, charge.paymentIntentId) && Intrinsics.areEqual(this.paymentMethodId, charge.paymentMethodId) && Intrinsics.areEqual(this.paymentMethodDetails, charge.paymentMethodDetails) && Intrinsics.areEqual(this.receiptEmail, charge.receiptEmail) && Intrinsics.areEqual(this.receiptNumber, charge.receiptNumber) && Intrinsics.areEqual(this.receiptUrl, charge.receiptUrl) && this.refunded == charge.refunded && Intrinsics.areEqual(this.review, charge.review) && Intrinsics.areEqual(this.statementDescriptor, charge.statementDescriptor) && Intrinsics.areEqual(this.status, charge.status) && Intrinsics.areEqual(this.transfer, charge.transfer) && Intrinsics.areEqual(this.transferGroup, charge.transferGroup)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Folds every field into a 31-multiplier chain in the same order that equals checks them, so
     * equal charges hash alike. Null references and false add 0, true adds 1, and int overflow
     * wraps silently. For example, with id null, amount 5 and amountRefunded 0, the first step
     * gives ((0*31+5)*31+0)*31 = 4805.
     */
    public int hashCode() {
        String id = this.id;
        int hash = (((((id != null ? id.hashCode() : 0) * 31) + this.amount) * 31) + this.amountRefunded) * 31;
        String value = this.application;
        hash = (hash + (value != null ? value.hashCode() : 0)) * 31;
        value = this.applicationFee;
        hash = (((hash + (value != null ? value.hashCode() : 0)) * 31) + this.applicationFeeAmount) * 31;
        value = this.balanceTransaction;
        hash = (hash + (value != null ? value.hashCode() : 0)) * 31;
        int flag = this.captured ? 1 : 0;
        // Long.hashCode folds the 64-bit created value into an int by XOR-ing its high and low
        // halves.
        hash = (((hash + flag) * 31) + Long.hashCode(this.created)) * 31;
        value = this.currency;
        hash = (hash + (value != null ? value.hashCode() : 0)) * 31;
        value = this.customer;
        hash = (hash + (value != null ? value.hashCode() : 0)) * 31;
        value = this.description;
        hash = (hash + (value != null ? value.hashCode() : 0)) * 31;
        value = this.dispute;
        hash = (hash + (value != null ? value.hashCode() : 0)) * 31;
        value = this.failureCode;
        hash = (hash + (value != null ? value.hashCode() : 0)) * 31;
        value = this.failureMessage;
        hash = (hash + (value != null ? value.hashCode() : 0)) * 31;
        value = this.invoice;
        hash = (hash + (value != null ? value.hashCode() : 0)) * 31;
        flag = this.livemode ? 1 : 0;
        hash = (hash + flag) * 31;
        Map map = this.metadata;
        // Map.hashCode sums the entry hashes, so two maps holding the same pairs in a different
        // order hash the same, consistent with equals.
        hash = (hash + (map != null ? map.hashCode() : 0)) * 31;
        value = this.onBehalfOf;
        hash = (hash + (value != null ? value.hashCode() : 0)) * 31;
        value = this.order;
        hash = (hash + (value != null ? value.hashCode() : 0)) * 31;
        flag = this.paid ? 1 : 0;
        hash = (hash + flag) * 31;
        value = this.paymentIntentId;
        hash = (hash + (value != null ? value.hashCode() : 0)) * 31;
        value = this.paymentMethodId;
        hash = (hash + (value != null ? value.hashCode() : 0)) * 31;
        PaymentMethodDetails paymentMethodDetails = this.paymentMethodDetails;
        hash = (hash + (paymentMethodDetails != null ? paymentMethodDetails.hashCode() : 0)) * 31;
        value = this.receiptEmail;
        hash = (hash + (value != null ? value.hashCode() : 0)) * 31;
        value = this.receiptNumber;
        hash = (hash + (value != null ? value.hashCode() : 0)) * 31;
        value = this.receiptUrl;
        hash = (hash + (value != null ? value.hashCode() : 0)) * 31;
        flag = this.refunded ? 1 : 0;
        hash = (hash + flag) * 31;
        value = this.review;
        hash = (hash + (value != null ? value.hashCode() : 0)) * 31;
        value = this.statementDescriptor;
        hash = (hash + (value != null ? value.hashCode() : 0)) * 31;
        value = this.status;
        hash = (hash + (value != null ? value.hashCode() : 0)) * 31;
        value = this.transfer;
        hash = (hash + (value != null ? value.hashCode() : 0)) * 31;
        value = this.transferGroup;
        // The last field is added without a trailing multiply by 31.
        return hash + (value != null ? value.hashCode() : 0);
    }

    /**
     * Builds text of the form Charge(id=..., amount=..., ...) covering every field. Null fields
     * print as the word null, and metadata prints through Map.toString, for example {k=v}.
     */
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("Charge(id=");
        stringBuilder.append(this.id);
        stringBuilder.append(", amount=");
        stringBuilder.append(this.amount);
        stringBuilder.append(", amountRefunded=");
        stringBuilder.append(this.amountRefunded);
        stringBuilder.append(", application=");
        stringBuilder.append(this.application);
        stringBuilder.append(", applicationFee=");
        stringBuilder.append(this.applicationFee);
        stringBuilder.append(", applicationFeeAmount=");
        stringBuilder.append(this.applicationFeeAmount);
        stringBuilder.append(", balanceTransaction=");
        stringBuilder.append(this.balanceTransaction);
        stringBuilder.append(", captured=");
        stringBuilder.append(this.captured);
        stringBuilder.append(", created=");
        stringBuilder.append(this.created);
        stringBuilder.append(", currency=");
        stringBuilder.append(this.currency);
        stringBuilder.append(", customer=");
        stringBuilder.append(this.customer);
        stringBuilder.append(", description=");
        stringBuilder.append(this.description);
        stringBuilder.append(", dispute=");
        stringBuilder.append(this.dispute);
        stringBuilder.append(", failureCode=");
        stringBuilder.append(this.failureCode);
        stringBuilder.append(", failureMessage=");
        stringBuilder.append(this.failureMessage);
        stringBuilder.append(", invoice=");
        stringBuilder.append(this.invoice);
        stringBuilder.append(", livemode=");
        stringBuilder.append(this.livemode);
        stringBuilder.append(", metadata=");
        stringBuilder.append(this.metadata);
        stringBuilder.append(", onBehalfOf=");
        stringBuilder.append(this.onBehalfOf);
        stringBuilder.append(", order=");
        stringBuilder.append(this.order);
        stringBuilder.append(", paid=");
        stringBuilder.append(this.paid);
        stringBuilder.append(", paymentIntentId=");
        stringBuilder.append(this.paymentIntentId);
        stringBuilder.append(", paymentMethodId=");
        stringBuilder.append(this.paymentMethodId);
        stringBuilder.append(", paymentMethodDetails=");
        stringBuilder.append(this.paymentMethodDetails);
        stringBuilder.append(", receiptEmail=");
        stringBuilder.append(this.receiptEmail);
        stringBuilder.append(", receiptNumber=");
        stringBuilder.append(this.receiptNumber);
        stringBuilder.append(", receiptUrl=");
        stringBuilder.append(this.receiptUrl);
        stringBuilder.append(", refunded=");
        stringBuilder.append(this.refunded);
        stringBuilder.append(", review=");
        stringBuilder.append(this.review);
        stringBuilder.append(", statementDescriptor=");
        stringBuilder.append(this.statementDescriptor);
        stringBuilder.append(", status=");
        stringBuilder.append(this.status);
        stringBuilder.append(", transfer=");
        stringBuilder.append(this.transfer);
        stringBuilder.append(", transferGroup=");
        stringBuilder.append(this.transferGroup);
        stringBuilder.append(")");
        return stringBuilder.toString();
    }

    /**
     * Writes each field in the exact order createFromParcel reads them. The flags argument is not
     * consulted, and the nested paymentMethodDetails is always written with flags 0.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.id);
        parcel.writeInt(this.amount);
        parcel.writeInt(this.amountRefunded);
        parcel.writeString(this.application);
        parcel.writeString(this.applicationFee);
        parcel.writeInt(this.applicationFeeAmount);
        parcel.writeString(this.balanceTransaction);
        // Booleans are encoded as 1 or 0, and the reader turns any nonzero value back into true.
        parcel.writeInt(this.captured ? 1 : 0);
        parcel.writeLong(this.created);
        parcel.writeString(this.currency);
        parcel.writeString(this.customer);
        parcel.writeString(this.description);
        parcel.writeString(this.dispute);
        parcel.writeString(this.failureCode);
        parcel.writeString(this.failureMessage);
        parcel.writeString(this.invoice);
        parcel.writeInt(this.livemode ? 1 : 0);
        Map map = this.metadata;
        // A null map writes only the flag 0. Otherwise the method writes 1, the size, then each
        // key and value in iterator order; for example, {a=x} is written as 1, 1, "a", "x".
        if (map != null) {
            parcel.writeInt(1);
            // The size goes before the entries so the reader knows how many pairs to consume.
            parcel.writeInt(map.size());
            Iterator it = map.entrySet().iterator();
            while (it.hasNext()) {
                Entry entry = (Entry) it.next();
                parcel.writeString((String) entry.getKey());
                parcel.writeString((String) entry.getValue());
            }
        } else {
            parcel.writeInt(0);
        }
        parcel.writeString(this.onBehalfOf);
        parcel.writeString(this.order);
        parcel.writeInt(this.paid ? 1 : 0);
        parcel.writeString(this.paymentIntentId);
        parcel.writeString(this.paymentMethodId);
        PaymentMethodDetails paymentMethodDetails = this.paymentMethodDetails;
        // Writes 1 followed by the nested fields, or only 0 when the value is absent, so the
        // reader knows whether to call PaymentMethodDetails.CREATOR.
        if (paymentMethodDetails != null) {
            parcel.writeInt(1);
            paymentMethodDetails.writeToParcel(parcel, 0);
        } else {
            parcel.writeInt(0);
        }
        parcel.writeString(this.receiptEmail);
        parcel.writeString(this.receiptNumber);
        parcel.writeString(this.receiptUrl);
        parcel.writeInt(this.refunded ? 1 : 0);
        parcel.writeString(this.review);
        parcel.writeString(this.statementDescriptor);
        parcel.writeString(this.status);
        parcel.writeString(this.transfer);
        parcel.writeString(this.transferGroup);
    }
}
