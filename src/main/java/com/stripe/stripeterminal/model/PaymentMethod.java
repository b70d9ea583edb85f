/*
 * Models a payment method that Gson reads from JSON and that Android can pass in a Parcel.
 * writeToParcel and PaymentMethodCreator.createFromParcel share one field order: id, object type,
 * card details behind a presence int, created, customer, livemode as 1 or 0, metadata behind a
 * presence int and size, then type. equals, hashCode and toString cover all eight fields.
 */
package com.stripe.stripeterminal.model;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

@SuppressLint("ParcelCreator")
public final class PaymentMethod implements Parcelable {


  private final String id;
  /**
   * The JSON keys object and card fill objectType and cardDetails. The other fields use their own
   * names as keys.
   */
  @SerializedName("object") private final String objectType;
  @SerializedName("card") private final CardDetails cardDetails;
  private final long created;
  private final String customer;
  private final boolean livemode;
  private final Map<String, String> metadata;
  private final String type;

  public PaymentMethod(final String id, final String objectType, final CardDetails cardDetails,
      final long created, final String customer,
      final boolean livemode, final Map<String, String> metadata, final String type) {
    super();
    // Throws when id is null, so every instance built by this constructor, the parcel creator's
    // included, has an id.
    Intrinsics.checkParameterIsNotNull(id, "id");
    this.id = id;
    this.objectType = objectType;
    this.cardDetails = cardDetails;
    this.created = created;
    this.customer = customer;
    this.livemode = livemode;
    this.metadata = metadata;
    this.type = type;
  }

  public final String getId() {
    return this.id;
  }

  public int describeContents() {
    return 0;
  }

  @SuppressWarnings({"CyclomaticComplexity", "NPathComplexity"})
  public boolean equals(final Object obj) {
    if (this != obj) {
      if (obj instanceof PaymentMethod) {
        PaymentMethod other = (PaymentMethod) obj;
        // Intrinsics.areEqual treats two nulls as equal and otherwise calls equals, so cardDetails
        // and metadata compare by their own equals.
        if (Intrinsics.areEqual(this.id, other.id) && Intrinsics
            .areEqual(this.objectType, other.objectType) && Intrinsics
            .areEqual(this.cardDetails, other.cardDetails) && this.created == other.created && Intrinsics
            .areEqual(this.customer, other.customer) && this.livemode == other.livemode && Intrinsics
            .areEqual(this.metadata, other.metadata) && Intrinsics.areEqual(this.type, other.type)) {
          return true;
        }
      }

      return false;
    } else {
      return true;
    }
  }

  public int hashCode() {
    String text = this.id;
    // Builds a 31-based polynomial over the fields in the order equals checks them, with null as 0
    // and livemode as 1 or 0, so equal methods hash alike. With a null id the first step is 0 * 31
    // = 0.
    int result = (text != null ? text.hashCode() : 0) * 31;
    text = this.objectType;
    result = (result + (text != null ? text.hashCode() : 0)) * 31;
    CardDetails details = this.cardDetails;
    result = ((result + (details != null ? details.hashCode() : 0)) * 31 + Long.hashCode(this.created)) * 31;
    text = this.customer;
    result = (result + (text != null ? text.hashCode() : 0)) * 31;
    int livemodeValue = this.livemode ? 1 : 0;
    if (livemodeValue != 0) {
      livemodeValue = 1;
    }

    result = (result + livemodeValue) * 31;
    Map metadataValue = this.metadata;
    result = (result + (metadataValue != null ? metadataValue.hashCode() : 0)) * 31;
    text = this.type;
    return result + (text != null ? text.hashCode() : 0);
  }

  public String toString() {
    return "PaymentMethod(id=" + this.id + ", objectType="
        + this.objectType + ", cardDetails=" + this.cardDetails + ", created="
        + this.created + ", customer=" + this.customer + ", livemode="
        + this.livemode + ", metadata=" + this.metadata + ", type=" + this.type
        + ")";
  }

  public void writeToParcel(Parcel parcel, int i) {
    Intrinsics.checkParameterIsNotNull(parcel, "parcel");
    parcel.writeString(this.id);
    parcel.writeString(this.objectType);
    CardDetails details = this.cardDetails;
    // Writes 1 followed by the nested CardDetails parcel, or a lone 0 when null. The creator reads
    // this int to decide whether to call CardDetails.CREATOR.
    if (details != null) {
      parcel.writeInt(1);
      details.writeToParcel(parcel, 0);
    } else {
      parcel.writeInt(0);
    }

    parcel.writeLong(this.created);
    parcel.writeString(this.customer);
    parcel.writeInt(this.livemode ? 1 : 0);
    Map metadataValue = this.metadata;
    // Null metadata writes just 0, while an empty map writes 1 and then size 0, so a round trip
    // keeps null and empty apart.
    if (metadataValue != null) {
      parcel.writeInt(1);
      parcel.writeInt(metadataValue.size());
      Iterator iterator = metadataValue.entrySet().iterator();

      while (iterator.hasNext()) {
        Map.Entry entry = (Map.Entry) iterator.next();
        parcel.writeString((String) entry.getKey());
        parcel.writeString((String) entry.getValue());
      }
    } else {
      parcel.writeInt(0);
    }

    parcel.writeString(this.type);
  }

  public static final class PaymentMethodCreator implements Creator {


    @SuppressWarnings("CyclomaticComplexity")
    public final Object createFromParcel(Parcel in) {
      Intrinsics.checkParameterIsNotNull(in, "in");

      String id = in.readString();
      String objectType = in.readString();

      // Reads must mirror writeToParcel exactly. Reading one value too many or too few shifts
      // every later field.
      CardDetails cardDetails = in.readInt() != 0 ? (CardDetails) CardDetails.CREATOR.createFromParcel(in) : null;

      long created = in.readLong();
      String customer = in.readString();

      boolean livemode = in.readInt() != 0;

      Map metadata = null;
      if (in.readInt() != 0) {
        int size = in.readInt();
        metadata = (Map) (new LinkedHashMap(size));

        // Reads size key and value pairs into a map that keeps insertion order.
        while (size != 0) {
          metadata.put(in.readString(), in.readString());
          --size;
        }
      }

      String type = in.readString();
      return new PaymentMethod(id, objectType, cardDetails, created, customer, livemode, metadata, type);
    }

    public final Object[] newArray(int size) {
      return (Object[]) (new PaymentMethod[size]);
    }
  }

  static {
    // Android rebuilds PaymentMethod objects through this public static CREATOR field.
    Creator creator = new PaymentMethod.PaymentMethodCreator();
    CREATOR = creator;
  }

  public static final Parcelable.Creator CREATOR;

}
