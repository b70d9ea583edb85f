/*
 * Tests how PaymentData is built from a chip TLV string or from swipe data, and how
 * ReadCardPaymentRequest turns it into form fields under payment_method_data[card_present]. The
 * field helper scans the FormBody for a named field and returns null when the field is absent, so
 * the tests can also assert fields that a read method must not send.
 */
package com.stripe.stripeterminal.devicemodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.stripe.stripeterminal.model.PaymentExtras;
import com.stripe.stripeterminal.request.ReadCardPaymentRequest;
import java.util.Hashtable;
import okhttp3.FormBody;
import okhttp3.Headers;
import org.junit.Test;

public class PaymentDataTest {
    /**
     * A linear scan that returns the first value with that name; any later duplicates are ignored.
     */
    private static String field(FormBody body, String name) {
        for (int i = 0; i < body.size(); i++) {
            if (body.name(i).equals(name)) {
                return body.value(i);
            }
        }
        return null;
    }

    @Test
    public void chipReadSendsTheTlvAsEmvDataWithTheReadMethodOfTag9F39() {
        // PAN, POS entry mode 05 (chip) and a constructed template holding 9F34.
        String tlv = "5A084242424242424242" + "9f390105" + "E1069F3403010203";
        PaymentData data = PaymentData.Factory.fromTlv(tlv);
        // fromTlv takes the read method from the 9F39 value, here CONTACT_EMV.
        assertEquals(ReadMethod.CONTACT_EMV, data.getReadMethod());
        // decodeTlv also finds 9F34 inside the constructed E1 template and returns its value as
        // hex.
        assertEquals("010203", audio.bluetooth.CardReaderListener.decodeTlv(tlv).get("9F34"));

        FormBody body = (FormBody) new ReadCardPaymentRequest(PaymentExtras.Companion.empty(), data, null,
                Headers.of()).getBody();
        assertEquals("encrypted_emv", field(body, "payment_method_data[card_present][type]"));
        assertEquals("contact_emv", field(body, "payment_method_data[card_present][read_method]"));
        // The whole TLV string is sent unchanged as emv_data, and a chip read adds no track_2
        // field.
        assertEquals(tlv, field(body, "payment_method_data[card_present][emv_data]"));
        assertNull(field(body, "payment_method_data[card_present][track_2]"));
    }

    @Test
    public void swipeSendsTrack2WithItsKsnAndSwipeReason() {
        Hashtable<String, String> swipe = new Hashtable<>();
        swipe.put("encTrack2", "A1B2C3");
        swipe.put("ksn", "FFFF9876543210E00001");
        // The swipe reason passed here reaches the form as the lower-case swipe_reason value.
        PaymentData data = PaymentData.Factory.fromSwipeData(swipe, ReaderErrorType.EMPTY_CANDIDATE_LIST);
        assertEquals(ReadMethod.MAGNETIC_STRIPE_TRACK_2, data.getReadMethod());

        FormBody body = (FormBody) new ReadCardPaymentRequest(PaymentExtras.Companion.empty(), data, null,
                Headers.of()).getBody();
        assertEquals("encrypted_track_data", field(body, "payment_method_data[card_present][type]"));
        // The encrypted track and its KSN are sent exactly as given in the swipe table.
        assertEquals("A1B2C3", field(body, "payment_method_data[card_present][track_2]"));
        assertEquals("FFFF9876543210E00001", field(body, "payment_method_data[card_present][track_2_ksn]"));
        assertEquals("empty_candidate_list", field(body, "payment_method_data[card_present][swipe_reason]"));
    }
}
