package fave.salon.fave_stylist.payment;

import android.util.Log;

import e.d.d.f_2;
import e.d.d.g_2;
import e.d.d.o_2;

import fave.salon.fave_stylist.model.ConnectionToken;

import l.c0;
import l.x;

import p.t;
import p.u;

public class PaymentService {

    /**
     * All static fields are built once, on first use of the class, so every request shares this
     * client and converter.
     */
    private final static x client = HttpClientFactory.createClient();

    private final static f_2 converter =
            new g_2().d().b();

    private final static u retrofit =
            new u.b_2()
                    .b("https://api.backend.example")
                    .f(client)
                    .a(p.z.a.a_2.f(converter))
                    .d();

    private final static PaymentApi api = retrofit.b(PaymentApi.class);


    /**
     * Returns true only for a result that passes e() and has a non-null body. Any other result and
     * any exception are logged and give false.
     */
    public static boolean capturePayment(String access_token, String intentId, int clientId) {
        try {
            t<o_2> response = api.capturePayment(access_token, intentId, clientId).i();
            if (response.e() && response.a() != null) {
                o_2 responseBody = response.a();
                Log.i("captureSuccess", responseBody.u("data").toString());
                return true;
            } else {
                Log.e("captureError", (response.f() + " " + response.d().string()));
            }
        } catch (Exception e) {
            Log.e("captureError", e.getLocalizedMessage());
        }

        return false;

    }

    /**
     * Every failure, including an unsuccessful result, ends as this one checked exception type,
     * which ConnectionTokenProvider passes on to its listener.
     */
    public static String createConnectionToken() throws com.stripe.stripeterminal.y.a.f_2 {
        try {
            t<c0> response = api.fetchConnectionToken().i();

            if (response.e() && response.a() != null) {
                String XMLEnvelope = response.a().string();
                // The token JSON is taken from the "body" element of the response
                XMLEnvelope = n.b.a_2.a(XMLEnvelope).C0("body").d().G0();
                // Gson parses the text of the "body" element, not the raw response string.
                ConnectionToken connectionToken = converter.i(XMLEnvelope, ConnectionToken.class);
                return connectionToken.getToken();
            }
            throw new com.stripe.stripeterminal.y.a.f_2("Creating connection token failed");
        } catch (Exception e) {
            throw new com.stripe.stripeterminal.y.a.f_2("Creating connection token failed", e);
        }

    }

    /**
     * Returns the client_secret of the first element of "data". On any failure it logs and returns
     * null, so callers must check for null.
     */
    public static String createPaymentIntent(String access_token, String amount, String userType, String client_id) {
        try {
            t<o_2> response = api.createPaymentIntent(access_token, amount, userType, client_id).i();
            if (response.e() && response.a() != null) {
                o_2 responseBody = response.a();
                String client_secret = responseBody.u("data").r(0).d().t("client_secret").h();
                return client_secret;
            } else {
                Log.e("createPIError", (response.f() + " " + response.d().string()));
            }
        } catch (Exception e) {
            Log.e("createPIError", e.getLocalizedMessage());
        }

        return null;
    }
    /**
     * Same contract as createPaymentIntent, including the null result. Errors are logged under the
     * same "createPIError" tag.
     */
    public static String updatePaymentIntent(String access_token, String amount, String payment_intnet_id, String client_id) {
        try {
            t<o_2> response = api.updatePaymentIntent(access_token, amount, payment_intnet_id, client_id).i();
            if (response.e() && response.a() != null) {
                o_2 responseBody = response.a();
                String client_secret = responseBody.u("data").r(0).d().t("client_secret").h();
                return client_secret;
            } else {
                Log.e("createPIError", (response.f() + " " + response.d().string()));
            }
        } catch (Exception e) {
            Log.e("createPIError", e.getLocalizedMessage());
        }

        return null;
    }
}
