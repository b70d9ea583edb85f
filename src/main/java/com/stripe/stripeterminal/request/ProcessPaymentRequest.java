/*
 * Builds the POST that confirms a payment intent with card data read by the reader. The
 * constructor formats the confirm path from the intent id and builds the form body once from the
 * PaymentData and an optional location, and the getters expose them to the PostRequest parent. The
 * read method chooses the card fields: magnetic stripe reads send track 2 data, and chip and
 * contactless EMV reads send TLV data plus an optional encrypted track 2.
 */
package com.stripe.stripeterminal.request;

import android.location.Location;
import com.stripe.stripeterminal.devicemodel.PaymentData;
import com.stripe.stripeterminal.devicemodel.ReadMethod;
import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.DefaultConstructorMarker;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.RequestBody;

import java.util.Locale;

/**
 * Converts the associated {@link PaymentData} into a card read intent confirmation request.
 * The payment data contains all the information collected from the card reader.
 */
public final class ProcessPaymentRequest extends PostRequest {
    public static final Companion Companion = new Companion(null);
    private final RequestBody body;
    private final Headers headers;
    private final String path;

    public ProcessPaymentRequest(
            String intentId,
            PaymentData data,
            Location location,
            Headers headers
    ) {
        this.headers = headers;
        // location may be null (ApiRequestFactory passes the tracker's last location), and in that
        // case no coordinates are sent.
        this.body = buildBody(data, location);
        this.path = String.format(Locale.US, "/v1/payment_intents/%s/confirm", intentId);
    }

    /**
     * Builds the form body for the confirmation request.
     */
    private RequestBody buildBody(PaymentData data, Location location) {
        FormBody.Builder builder = new FormBody.Builder();
        // The type and reader fields are constant and come first on every request.
        builder.add("payment_method_data[type]", "card_present");
        builder.add("payment_method_data[card_present][reader]", "rdr_cert_app");

        // Coordinates are sent as decimal strings through String.valueOf; a location of 37.5,
        // -122.25 gives "37.5" and "-122.25".
        if (location != null) {
            builder.add("payment_method_data[card_present][latitude]",
                    String.valueOf(location.getLatitude()));
            builder.add("payment_method_data[card_present][longitude]",
                    String.valueOf(location.getLongitude()));
        }

        ReadMethod readMethod = data.getReadMethod();
        // read_method is added before the switch, so it is present whichever branch runs.
        builder.add("payment_method_data[card_present][read_method]", readMethod.getApiValue());

        // The card data fields sent depend on how the card was read.
        switch (readMethod) {
            // All three stripe-style reads take track 2, its KSN and the swipe reason from
            // PaymentData and label the data as encrypted track data.
            case MAGNETIC_STRIPE_TRACK_2:
            case MAGNETIC_STRIPE_FALLBACK:
            case CONTACTLESS_MAGSTRIPE_MODE:
                builder.add("payment_method_data[card_present][type]", "encrypted_track_data");
                builder.add(
                        "payment_method_data[card_present][track_2]",
                        data.getTrack2Data()
                );
                builder.add(
                        "payment_method_data[card_present][track_2_ksn]",
                        data.getKsn()
                );
                builder.add(
                        "payment_method_data[card_present][swipe_reason]",
                        data.getSwipeReason().getValue()
                );
                break;
            // EMV reads always send the TLV data. The encrypted track 2 block, with its key type
            // and key id, is added only when getEncryptedTrack2 is non-null.
            case CONTACT_EMV:
            case CONTACTLESS_EMV:
                builder.add("payment_method_data[card_present][type]", "encrypted_emv");
                builder.add(
                        "payment_method_data[card_present][emv_data]",
                        data.getTlv()
                );
                final String track2 = data.getEncryptedTrack2();
                if (track2 != null) {
                    builder.add(
                            "payment_method_data[card_present][track_2]",
                            track2
                    );
                    builder.add(
                            "payment_method_data[card_present][track_2_key_type]",
                            "rsa_aes"
                    );
                    builder.add(
                            "payment_method_data[card_present][track_2_key_id]",
                            data.getTrack2KeyId()
                    );
                }
                break;
            // Any read method not listed above stops construction with
            // NoWhenBranchMatchedException, so a new ReadMethod constant needs its own case here
            // before it can be sent.
            default:
                throw new NoWhenBranchMatchedException();
        }

        return builder.build();
    }

    @Override public RequestBody getBody() {
        return body;
    }

    @Override public Headers getHeaders() {
        return headers;
    }

    @Override public String getPath() {
        return path;
    }

    public static final class Companion {
        private Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
