package fave.salon.fave_stylist.payment;

import e.d.d.o_2;

import l.c0;

import p.a0.f_2;
import p.a0.p_2;
import p.a0.t;

public interface PaymentApi {

    @f_2("/api/stripe/connection-token")
    p.d_2<c0> fetchConnectionToken();

    /**
     * Every argument goes as a query parameter, not in a request body.
     */
    @p.a0.o_2("/api/stripe/payment-intent?")
    p.d_2<o_2> createPaymentIntent(
            @t("access_token") String access_token,
            @t("amount") String amount,
            @t("user_type") String userType,
            @t("client_id") String clientId
    );
    @p_2("/api/stripe/payment-intent?")
    p.d_2<o_2> updatePaymentIntent(
            @t("access_token") String access_token,
            @t("amount") String amount,
            @t("payment_intent_id") String intentId,
            @t("client_id") String clientId
    );

    /**
     * client_id is an int here, while the payment-intent calls take it as a String.
     */
    @f_2("/api/sams/capture/payment/?")
    p.d_2<o_2> capturePayment(
            @t("access_token") String access_token,
            @t("payment_intent_id") String intentId,
            @t("client_id") int client_id
    );

}
