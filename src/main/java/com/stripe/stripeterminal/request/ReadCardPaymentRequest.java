/*
 * Builds the POST request that turns card data read by a reader into a card-present payment
 * method, encoding everything as a form body sent to a fixed path. The constructor builds the body
 * once from optional extras, the read result and an optional location, and
 * PostRequest.createRequest later combines it with the headers. The read method decides which card
 * fields are sent. EMV reads, by chip or contactless, send TLV data. Swipe and contactless
 * magstripe reads send track 2 data with its key serial number and a swipe reason.
 */
package com.stripe.stripeterminal.request;

import android.location.Location;

import com.stripe.stripeterminal.devicemodel.PaymentData;
import com.stripe.stripeterminal.devicemodel.ReadMethod;
import com.stripe.stripeterminal.model.PaymentExtras;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.RequestBody;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Arrays;

public final class ReadCardPaymentRequest extends PostRequest {

    private final String path;
    private final Headers headers;
    private final RequestBody body;

    public ReadCardPaymentRequest(
            @Nullable PaymentExtras paymentExtras,
            @NotNull PaymentData paymentData,
            @Nullable Location location,
            @NotNull Headers headers) {
        super();
        Intrinsics.checkParameterIsNotNull(paymentData, "data");
        Intrinsics.checkParameterIsNotNull(headers, "headers");
        this.headers = headers;
        this.body = buildFormBody(paymentExtras, paymentData, location);
        this.path = "/v1/terminal/read_card_payment_method";
    }

    private final RequestBody buildFormBody(PaymentExtras paymentExtras, PaymentData paymentData,
            Location location) {
        FormBody.Builder builder = new FormBody.Builder();

        // Each extras entry with a non-null value becomes a metadata[key] field, so an extra
        // "order" with value "42" is sent as metadata[order]=42; entries with null values are
        // skipped, and the label, if set, is sent as customer.
        if (paymentExtras != null) {
            if (paymentExtras.getExtras() != null) {
                for (String key : paymentExtras.getExtras().keySet()) {
                    String value = paymentExtras.getExtras().get(key);
                    if (value != null) {
                        StringCompanionObject stringCompanionObject = StringCompanionObject.INSTANCE;
                        String s = "metadata[%s]";
                        Object[] objectArray = {key};
                        String string = String.format(s, Arrays.copyOf(objectArray, objectArray.length));
                        Intrinsics.checkExpressionValueIsNotNull(string, "java.lang.String.format(format, *args)");
                        builder.add(string, value);
                    }
                }
            }
            if (paymentExtras.getLabel() != null)
                builder.add("customer", paymentExtras.getLabel());
        }

        builder.add("payment_method_data[type]", "card_present");
        builder.add("payment_method_data[card_present][reader]", "rdr_cert_app");

        // Coordinates are sent as the decimal strings of the double values, and both are left out
        // when no location is given.
        if (location != null) {
            builder.add("payment_method_data[card_present][latitude]", String.valueOf(location.getLatitude()));
            builder.add("payment_method_data[card_present][longitude]", String.valueOf(location.getLongitude()));
        }

        ReadMethod readMethod = paymentData.getReadMethod();
        builder.add("payment_method_data[card_present][read_method]", readMethod.getApiValue());

        // Exactly one branch must match: a read method not listed here throws
        // NoWhenBranchMatchedException, so adding a ReadMethod constant without a case here makes
        // this constructor throw for it.
        switch (readMethod) {
            case CONTACTLESS_EMV:
            case CONTACT_EMV:
                builder.add("payment_method_data[card_present][type]", "encrypted_emv");
                String emvData = paymentData.getTlv();
                // EMV reads require TLV data; a null value throws NullPointerException, and no
                // request is built.
                if (emvData == null) {
                    Intrinsics.throwNpe();
                }
                builder.add("payment_method_data[card_present][emv_data]", emvData);
                break;
            case CONTACTLESS_MAGSTRIPE_MODE:
            case MAGNETIC_STRIPE_FALLBACK:
            case MAGNETIC_STRIPE_TRACK_2:
                builder.add("payment_method_data[card_present][type]", "encrypted_track_data");
                String track2 = paymentData.getTrack2Data();
                // Magstripe reads require both the track 2 data and its key serial number; if
                // either is null, NullPointerException is thrown.
                if (track2 == null) {
                    Intrinsics.throwNpe();
                }
                builder.add("payment_method_data[card_present][track_2]", track2);
                String track2KSN = paymentData.getKsn();
                if (track2KSN == null) {
                    Intrinsics.throwNpe();
                }
                builder.add("payment_method_data[card_present][track_2_ksn]", track2KSN);
                // getSwipeReason is dereferenced directly, so PaymentData must carry a swipe
                // reason for these read methods.
                String swipeReason = paymentData.getSwipeReason().getValue();

                builder.add("payment_method_data[card_present][swipe_reason]", swipeReason);
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }

        FormBody fl = builder.build();
        Intrinsics.checkExpressionValueIsNotNull(fl, "builder.build()");
        return fl;
    }

    @Override
    @Nullable
    public RequestBody getBody() {
        return body;
    }

    @Override
    @NotNull
    public Headers getHeaders() {
        return headers;
    }

    @Override
    @NotNull
    public String getPath() {
        return path;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public static final Companion
            companion = new Companion(null);
}
