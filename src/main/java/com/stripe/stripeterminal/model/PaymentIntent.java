/*
 * Models a payment intent that Gson reads from snake_case JSON and that Android can pass around in
 * a Parcel. writeToParcel and PaymentIntentCreator.createFromParcel share one field order, which
 * is the wire format. All fields except status are fixed after construction.
 * attachPaymentMethodData sets status and the transient paymentMethodData. That data is neither
 * parcelled nor compared. Companion.createReusable builds a placeholder intent through the
 * constructor that takes a defaults mask.
 */
package com.stripe.stripeterminal.model;

import kotlin.collections.CollectionsKt;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.collect.Lists;
import com.google.gson.annotations.SerializedName;
import com.stripe.stripeterminal.devicemodel.PaymentData;
import com.stripe.stripeterminal.request.ApiError;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

@SuppressLint("ParcelCreator")
public final class PaymentIntent implements Parcelable {


  private final String id;
  private final int amount;
  /**
   * SerializedName maps each snake_case JSON key to its field for Gson. Fields without the
   * annotation, such as amount, currency and livemode, use their own names as keys.
   */
  @SerializedName("amount_capturable") private final int amountCapturable;
  @SerializedName("amount_received") private final int amountReceived;
  private final String application;
  @SerializedName("application_fee_amount") private final int applicationFeeAmount;
  @SerializedName("canceled_at") private final long canceledAt;
  @SerializedName("cancellation_reason") private final String cancellationReason;
  @SerializedName("capture_method") private final String captureMethod;
  /**
   * May be null. getCharges turns null into an empty list, and the parcel form marks whether it is
   * present with a flag int.
   */
  private final ChargesList charges;
  @SerializedName("client_secret") private final String clientSecret;
  @SerializedName("confirmation_method") private final String confirmationMethod;
  private final long created;
  private final String currency;
  private final String customer;
  private final String description;
  private final String invoice;
  @SerializedName("last_payment_error") private final ApiError lastPaymentError;
  private final boolean livemode;
  /**
   * Null and empty are different states here. writeToParcel sends a 0 flag for null, but a 1 flag
   * with size 0 for an empty map. The creator restores each one as it was.
   */
  private final Map<String, String> metadata;
  @SerializedName("on_behalf_of") private final String onBehalfOf;
  @SerializedName("payment_method") private final String paymentMethodId;
  @SerializedName("receipt_email") private final String receiptEmail;
  private final String review;
  @SerializedName("statement_descriptor") private final String statementDescriptor;
  /**
   * Not final because attachPaymentMethodData overwrites it.
   */
  private PaymentIntentStatus status;
  @SerializedName("transfer_group") private final String transferGroup;

  /**
   * Transient, so Gson skips it, and writeToParcel never writes it: a copy restored from a Parcel
   * has a null paymentMethodData.
   */
  private transient PaymentData paymentMethodData;

  public PaymentIntent(final String id, final int amount, final int amountCapturable,
      final int amountReceived, final String application,
      final int applicationFeeAmount, final long canceledAt,
      final String cancellationReason, final String captureMethod, final ChargesList charges,
      final String clientSecret, final String confirmationMethod, final long created,
      final String currency, final String customer, final String description,
      final String invoice, final ApiError lastPaymentError, final boolean livemode,
      final Map<String, String> metadata, final String onBehalfOf,
      final String paymentMethodId, final String receiptEmail, final String review,
      final String statementDescriptor, final PaymentIntentStatus status,
      final String transferGroup) {
    // Throws when id is null, so every intent built through either constructor, the parcel
    // creator's included, has an id. Gson finds no no-argument constructor, so it allocates parsed
    // objects without running this check.
    Intrinsics.checkParameterIsNotNull(id, "id");
    this.id = id;
    this.amount = amount;
    this.amountCapturable = amountCapturable;
    this.amountReceived = amountReceived;
    this.application = application;
    this.applicationFeeAmount = applicationFeeAmount;
    this.canceledAt = canceledAt;
    this.cancellationReason = cancellationReason;
    this.captureMethod = captureMethod;
    this.charges = charges;
    this.clientSecret = clientSecret;
    this.confirmationMethod = confirmationMethod;
    this.created = created;
    this.currency = currency;
    this.customer = customer;
    this.description = description;
    this.invoice = invoice;
    this.lastPaymentError = lastPaymentError;
    this.livemode = livemode;
    this.metadata = metadata;
    this.onBehalfOf = onBehalfOf;
    this.paymentMethodId = paymentMethodId;
    this.receiptEmail = receiptEmail;
    this.review = review;
    this.statementDescriptor = statementDescriptor;
    this.status = status;
    this.transferGroup = transferGroup;

  }

  // Each set bit of defaultsMask replaces the matching parameter with its default value.
  public PaymentIntent(final String id, final int amount, final int amountCapturable,
      final int amountReceived, final String application,
      final int applicationFeeAmount, final long canceledAt,
      final String cancellationReason, final String captureMethod, final ChargesList charges,
      final String clientSecret, final String confirmationMethod, final long created,
      final String currency, final String customer, final String description,
      final String invoice, final ApiError lastPaymentError, final boolean livemode,
      final Map<String, String> metadata, final String onBehalfOf,
      final String paymentMethodId, final String receiptEmail, final String review,
      final String statementDescriptor, final PaymentIntentStatus status,
      final String transferGroup, final int defaultsMask, final DefaultConstructorMarker marker) {
    // Bits 0x1, 0x2 and 0x1000 are never tested, so id, amount and created always pass through.
    // Every other bit from 0x4 to 0x4000000 swaps its argument for 0, 0L, false or null. For
    // example, createReusable passes 134213628, which is 0x7FFEFFC. That sets every tested bit, so
    // each defaultable field takes its default whatever argument was given.
    this(id, amount, (defaultsMask & 4) != 0 ? 0 : amountCapturable,
        (defaultsMask & 8) != 0 ? 0 : amountReceived, (defaultsMask & 0x10) != 0 ? null : application,
        (defaultsMask & 0x20) != 0 ? 0 : applicationFeeAmount, (defaultsMask & 0x40) != 0 ? 0L : canceledAt,
        (defaultsMask & 0x80) != 0 ? null : cancellationReason,
        (defaultsMask & 0x100) != 0 ? null : captureMethod, (defaultsMask & 0x200) != 0 ? null : charges,
        (defaultsMask & 0x400) != 0 ? null : clientSecret,
        (defaultsMask & 0x800) != 0 ? null : confirmationMethod, created,
        (defaultsMask & 0x2000) != 0 ? null : currency, (defaultsMask & 0x4000) != 0 ? null : customer,
        (0x8000 & defaultsMask) != 0 ? null : description, (0x10000 & defaultsMask) != 0 ? null : invoice,
        (0x20000 & defaultsMask) != 0 ? null : lastPaymentError,
        (0x40000 & defaultsMask) != 0 ? false : livemode, (0x80000 & defaultsMask) != 0 ? null : metadata,
        (0x100000 & defaultsMask) != 0 ? null : onBehalfOf,
        (0x200000 & defaultsMask) != 0 ? null : paymentMethodId,
        (0x400000 & defaultsMask) != 0 ? null : receiptEmail, (0x800000 & defaultsMask) != 0 ? null : review,
        (0x1000000 & defaultsMask) != 0 ? null : statementDescriptor,
        (0x2000000 & defaultsMask) != 0 ? null : status,
        (defaultsMask & 0x4000000) != 0 ? null : transferGroup);
  }

  public final String getId() {
    return this.id;
  }

  public final int getAmount() {
    return this.amount;
  }

  /**
   * Returns a fresh empty ArrayList when charges is null. Otherwise it copies the ChargesList
   * array with Arrays.copyOf before wrapping it, so the returned list never shares the array held
   * by charges. Each call builds a new list.
   */
  public final List<Charge> getCharges() {
    final ChargesList chargesValue = this.charges;
    final List list;
    if (chargesValue == null) {
      list = Lists.newArrayList();
      Intrinsics.checkExpressionValueIsNotNull(list, "Lists.newArrayList()");
    } else {
      Charge[] chargeArray = chargesValue.getData();
      // listOf over the copied array gives a list whose size cannot change: add and remove are
      // unsupported. The ArrayList from the null branch does support them.
      list = CollectionsKt.listOf((Charge[]) Arrays.copyOf(chargeArray, chargeArray.length));
    }

    return list;
  }

  public final long getCreated() {
    return created;
  }

  public final PaymentData getPaymentMethodData() {
    return this.paymentMethodData;
  }

  /**
   * Attaching payment method data always moves status to REQUIRES_CONFIRMATION, whatever the status was
   * before.
   */
  public final void attachPaymentMethodData(final PaymentData paymentMethodData) {
    // Null is accepted too, and the status change happens either way. status feeds equals and
    // hashCode, so this call can change the intent's hash. Don't call it while the intent is in a
    // HashSet or is a HashMap key.
    this.paymentMethodData = paymentMethodData;
    this.status = PaymentIntentStatus.REQUIRES_CONFIRMATION;
  }

  @Override
  public void writeToParcel(final Parcel parcel, final int i) {
    Intrinsics.checkParameterIsNotNull(parcel, "parcel");
    parcel.writeString(this.id);
    parcel.writeInt(this.amount);
    parcel.writeInt(this.amountCapturable);
    parcel.writeInt(this.amountReceived);
    parcel.writeString(this.application);
    parcel.writeInt(this.applicationFeeAmount);
    parcel.writeLong(this.canceledAt);
    parcel.writeString(this.cancellationReason);
    parcel.writeString(this.captureMethod);
    final ChargesList chargesValue = this.charges;
    if (chargesValue != null) {
      parcel.writeInt(1);
      chargesValue.writeToParcel(parcel, 0);
    } else {
      parcel.writeInt(0);
    }

    parcel.writeString(this.clientSecret);
    parcel.writeString(this.confirmationMethod);
    parcel.writeLong(this.created);
    parcel.writeString(this.currency);
    parcel.writeString(this.customer);
    parcel.writeString(this.description);
    parcel.writeString(this.invoice);
    final ApiError error = this.lastPaymentError;
    if (error != null) {
      parcel.writeInt(1);
      error.writeToParcel(parcel, 0);
    } else {
      parcel.writeInt(0);
    }

    parcel.writeInt(this.livemode ? 1 : 0);
    final Map metadataValue = this.metadata;
    if (metadataValue != null) {
      parcel.writeInt(1);
      // The size comes first, then the key and value pairs in the map's iteration order. The
      // creator loops exactly size times, so the count must match the pairs written.
      parcel.writeInt(metadataValue.size());
      final Iterator iterator = metadataValue.entrySet().iterator();

      while (iterator.hasNext()) {
        final Map.Entry entry = (Map.Entry) iterator.next();
        parcel.writeString((String) entry.getKey());
        parcel.writeString((String) entry.getValue());
      }
    } else {
      parcel.writeInt(0);
    }

    parcel.writeString(this.onBehalfOf);
    parcel.writeString(this.paymentMethodId);
    parcel.writeString(this.receiptEmail);
    parcel.writeString(this.review);
    parcel.writeString(this.statementDescriptor);
    final PaymentIntentStatus statusValue = this.status;
    if (statusValue != null) {
      parcel.writeInt(1);
      // Stored as the constant name, which the creator turns back into the enum with Enum.valueOf.
      parcel.writeString(statusValue.name());
    } else {
      parcel.writeInt(0);
    }

    parcel.writeString(this.transferGroup);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Compares every serialized field. The paymentMethodData is left out, so two intents that differ only in
   * paymentMethodData are equal.
   */
  @SuppressWarnings({"CyclomaticComplexity", "NPathComplexity", "BooleanExpressionComplexity"})
  @Override
  public boolean equals(final Object obj) {
    if (this != obj) {
      if (obj instanceof PaymentIntent) {
        final PaymentIntent other = (PaymentIntent) obj;
        // Intrinsics.areEqual treats two nulls as equal and otherwise calls equals. So charges,
        // lastPaymentError and metadata compare by their own equals, and status takes part even
        // though it can change.
        if (Intrinsics.areEqual(this.id, other.id) && this.amount == other.amount
            && this.amountCapturable == other.amountCapturable
            && this.amountReceived == other.amountReceived && Intrinsics
            .areEqual(this.application, other.application) && this.applicationFeeAmount
            == other.applicationFeeAmount && this.canceledAt == other.canceledAt && Intrinsics
            .areEqual(this.cancellationReason, other.cancellationReason) && Intrinsics
            .areEqual(this.captureMethod, other.captureMethod) && Intrinsics.areEqual(this.charges, other.charges)
            && Intrinsics.areEqual(this.clientSecret, other.clientSecret) && Intrinsics
            .areEqual(this.confirmationMethod, other.confirmationMethod) && this.created == other.created
            && Intrinsics.areEqual(this.currency, other.currency) && Intrinsics.areEqual(this.customer, other.customer)
            && Intrinsics.areEqual(this.description, other.description)
            && Intrinsics.areEqual(this.invoice, other.invoice) && Intrinsics
            .areEqual(this.lastPaymentError, other.lastPaymentError) && this
            .livemode == other.livemode && Intrinsics.areEqual(this.metadata, other.metadata) && Intrinsics
            .areEqual(this.onBehalfOf, other.onBehalfOf) && Intrinsics
            .areEqual(this.paymentMethodId, other.paymentMethodId) && Intrinsics
            .areEqual(this.receiptEmail, other.receiptEmail) && Intrinsics.areEqual(this.review, other.review)
            && Intrinsics.areEqual(this.statementDescriptor, other.statementDescriptor)
            && Intrinsics.areEqual(this.status, other.status) && Intrinsics
            .areEqual(this.transferGroup, other.transferGroup)) {
          return true;
        }
      }

      return false;
    }

    return true;
  }

  @SuppressWarnings("MagicNumber")
  @Override
  public int hashCode() {
    final String idValue = this.id;
    // Builds a 31-based polynomial over the same fields equals checks, in declaration order, so
    // equal intents get equal hashes. A null field counts as 0. For id "a" and amount 5, the first
    // step gives 97 * 31 + 5 = 3012.
    int result = (idValue != null ? idValue.hashCode() : 0) * 31 + Integer.hashCode(this.amount);
    result = (result * 31 + Integer.hashCode(this.amountCapturable)) * 31 + Integer
        .hashCode(this.amountReceived);
    String text = this.application;
    result = ((result * 31 + (text != null ? text.hashCode() : 0)) * 31 + Integer
        .hashCode(this.applicationFeeAmount)) * 31 + Long.hashCode(this.canceledAt);
    text = this.cancellationReason;
    // From here each step adds a field's hash and multiplies by 31 on the same line, so the next
    // field is added to a result already multiplied. int overflow simply wraps.
    result = (result * 31 + (text != null ? text.hashCode() : 0)) * 31;
    text = this.captureMethod;
    result = (result + (text != null ? text.hashCode() : 0)) * 31;
    final ChargesList chargesValue = this.charges;
    result = (result + (chargesValue != null ? chargesValue.hashCode() : 0)) * 31;
    text = this.clientSecret;
    result = (result + (text != null ? text.hashCode() : 0)) * 31;
    text = this.confirmationMethod;
    result = ((result + (text != null ? text.hashCode() : 0)) * 31 + Long.hashCode(this.created))
        * 31;
    text = this.currency;
    result = (result + (text != null ? text.hashCode() : 0)) * 31;
    text = this.customer;
    result = (result + (text != null ? text.hashCode() : 0)) * 31;
    text = this.description;
    result = (result + (text != null ? text.hashCode() : 0)) * 31;
    text = this.invoice;
    result = (result + (text != null ? text.hashCode() : 0)) * 31;
    final ApiError error = this.lastPaymentError;
    result = (result + (error != null ? error.hashCode() : 0)) * 31;
    // livemode contributes 1 for true and 0 for false.
    int livemodeValue = this.livemode ? 1 : 0;
    if (livemodeValue != 0) {
      livemodeValue = 1;
    }

    final int withLivemode = (result + livemodeValue) * 31;
    final Map metadataValue = this.metadata;
    result = (withLivemode + (metadataValue != null ? metadataValue.hashCode() : 0)) * 31;
    text = this.onBehalfOf;
    result = (result + (text != null ? text.hashCode() : 0)) * 31;
    text = this.paymentMethodId;
    result = (result + (text != null ? text.hashCode() : 0)) * 31;
    text = this.receiptEmail;
    result = (result + (text != null ? text.hashCode() : 0)) * 31;
    text = this.review;
    result = (result + (text != null ? text.hashCode() : 0)) * 31;
    text = this.statementDescriptor;
    result = (result + (text != null ? text.hashCode() : 0)) * 31;
    final PaymentIntentStatus statusValue = this.status;
    // status is the only field that can change after construction, through
    // attachPaymentMethodData, so that call shifts this hash.
    result = (result + (statusValue != null ? statusValue.hashCode() : 0)) * 31;
    text = this.transferGroup;
    return result + (text != null ? text.hashCode() : 0);
  }

  public String toString() {
    // Lists every field except paymentMethodData, in declaration order, and prints null fields as
    // null.
    return "PaymentIntent(id=" + this.id + ", amount=" + this.amount + ", amountCapturable=" + this
        .amountCapturable + ", amountReceived=" + this.amountReceived + ", application=" + this
        .application + ", applicationFeeAmount=" + this
        .applicationFeeAmount + ", canceledAt=" + this.canceledAt + ", cancellationReason=" + this
        .cancellationReason + ", captureMethod=" + this.captureMethod + ", charges=" + this
        .charges + ", clientSecret=" + this.clientSecret + ", confirmationMethod=" + this
        .confirmationMethod + ", created=" + this.created + ", currency=" + this.currency + ", customer=" + this
        .customer + ", description=" + this.description + ", invoice=" + this.invoice + ", lastPaymentError=" + this
        .lastPaymentError + ", livemode=" + this.livemode + ", metadata=" + this.metadata + ", onBehalfOf=" + this
        .onBehalfOf + ", paymentMethodId=" + this.paymentMethodId + ", receiptEmail=" + this
        .receiptEmail + ", review=" + this.review + ", statementDescriptor=" + this
        .statementDescriptor + ", status=" + this.status + ", transferGroup=" + this.transferGroup + ")";
  }

  /**
   * Parcelable.Creator that rebuilds a PaymentIntent from a Parcel written by writeToParcel. The
   * static block registers it as CREATOR.
   */
  @SuppressWarnings({"CyclomaticComplexity", "LongMethod", "MagicNumber"})
  public static final class PaymentIntentCreator implements Creator {

    @SuppressWarnings("CyclomaticComplexity")
    @Override
    public final Object createFromParcel(final Parcel in) {
      Intrinsics.checkParameterIsNotNull(in, "in");
      final String id = in.readString();
      final int amount = in.readInt();
      final int amountCapturable = in.readInt();
      final int amountReceived = in.readInt();
      final String application = in.readString();
      final int applicationFeeAmount = in.readInt();
      final long canceledAt = in.readLong();
      final String cancellationReason = in.readString();
      final String captureMethod = in.readString();
      ChargesList charges;
      // A nonzero presence int means a ChargesList follows, read by its own CREATOR. 0 means
      // nothing follows and charges stays null.
      if (in.readInt() != 0) {
        charges = (ChargesList) ChargesList.CREATOR.createFromParcel(in);
      } else {
        charges = null;
      }

      final String clientSecret = in.readString();
      final String confirmationMethod = in.readString();
      final long created = in.readLong();
      final String currency = in.readString();
      final String customer = in.readString();
      final String description = in.readString();
      final String invoice = in.readString();
      ApiError lastPaymentError;
      if (in.readInt() != 0) {
        lastPaymentError = (ApiError) ApiError.CREATOR.createFromParcel(in);
      } else {
        lastPaymentError = null;
      }

      final boolean livemode = in.readInt() != 0;
      Map metadata;
      if (in.readInt() != 0) {
        // LinkedHashMap keeps the pairs in the order they were written. The loop counts size down
        // to 0, reading one key and then one value on each pass.
        int size = in.readInt();
        metadata = (Map) (new LinkedHashMap(size));

        while (size != 0) {
          metadata.put(in.readString(), in.readString());
          --size;
        }
      } else {
        metadata = null;
      }

      // The remaining fields are read inside the argument list, which Java evaluates left to
      // right. The order is onBehalfOf, paymentMethodId, receiptEmail, review,
      // statementDescriptor, the status flag, the status name (only if the flag is nonzero), then
      // transferGroup. Enum.valueOf throws IllegalArgumentException for a name that matches no
      // constant. paymentMethodData is not restored, so it is null on the result.
      return new PaymentIntent(id, amount, amountCapturable, amountReceived, application, applicationFeeAmount,
          canceledAt, cancellationReason, captureMethod, charges, clientSecret, confirmationMethod, created,
          currency, customer, description, invoice, lastPaymentError, livemode, metadata, in.readString(),
          in.readString(), in.readString(), in.readString(), in.readString(),
          in.readInt() != 0 ? Enum.valueOf(PaymentIntentStatus.class, in.readString()) : null,
          in.readString());
    }

    @Override
    public final Object[] newArray(final int size) {
      // Returns an array of nulls of the requested size, for Parcel array reads.
      return (Object[]) (new PaymentIntent[size]);
    }
  }

  public static final class Companion {
    private Companion() {
    }

    public Companion(DefaultConstructorMarker marker) {
      this();
    }

    /**
     * Builds a placeholder intent with id reusable_id and amount 5001. created is the current time
     * in whole seconds, since integer division drops the milliseconds (12345 ms gives 12). The
     * mask 134213628 sends every other field to its default, so status, charges and metadata are
     * null.
     */
    public final PaymentIntent createReusable() {
      return new PaymentIntent("reusable_id", 5001, 0, 0, (String) null, 0, 0L, (String) null, (String) null, (ChargesList) null, (String) null, (String) null, System.currentTimeMillis() / (long) 1000, (String) null, (String) null, (String) null, (String) null, (ApiError) null, false, (Map) null, (String) null, (String) null, (String) null, (String) null, (String) null, (PaymentIntentStatus) null, (String) null, 134213628, (DefaultConstructorMarker) null);
    }
  }

  static {
    // Android finds a Parcelable's creator through the public static CREATOR field, so this
    // assignment must stay. Companion exposes createReusable.
    Companion = new PaymentIntent.Companion((DefaultConstructorMarker) null);
    Creator creator = new PaymentIntent.PaymentIntentCreator();
    CREATOR = creator;
  }

  public static final PaymentIntent.Companion Companion;

  public static final Parcelable.Creator CREATOR;
}
