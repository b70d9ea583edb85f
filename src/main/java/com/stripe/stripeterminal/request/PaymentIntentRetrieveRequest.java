/*
 * Builds a GET request that fetches one payment intent, deriving the URL path from a client secret
 * and sending the caller's headers unchanged. QueryRequest.createRequest turns the stored path and
 * headers into the OkHttp request, and the path is computed once in the constructor.
 */
package com.stripe.stripeterminal.request;

import com.stripe.stripeterminal.model.TerminalException;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;
import kotlin.text.StringsKt;

import okhttp3.Headers;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public final class PaymentIntentRetrieveRequest extends QueryRequest {

    private final String path;
    /**
     * Never assigned, so it stays null and createRequest adds no query parameters.
     */
    private HashMap<String, String> queryParams;
    private final Headers headers;

    public PaymentIntentRetrieveRequest(@NotNull String clientSecret,
            @NotNull Headers headers) throws TerminalException{
        super();
        Intrinsics.checkParameterIsNotNull(clientSecret, "clientSecret");
        Intrinsics.checkParameterIsNotNull(headers, "headers");
        this.headers = headers;
        this.path = buildPath(clientSecret);
    }

    @NotNull
    private final String buildPath(@NotNull String clientSecret) throws TerminalException {
        // Splits on the literal marker and keeps the text before it, so "pi_123_secret_abc" gives
        // "/v1/payment_intents/pi_123"; a secret without the marker is used whole.
        List parts = StringsKt.split(clientSecret, new String[]{"_secret_"}, false, 0);
        if (!parts.isEmpty()) {
            StringCompanionObject stringCompanionObject = StringCompanionObject.INSTANCE;
            String expr = "/v1/payment_intents/%s";

            Locale locale = Locale.US;
            Intrinsics.checkExpressionValueIsNotNull(locale, "Locale.US");

            Object[] objectArray = {parts.get(0)};
            // Formats with a fixed US locale, so the result does not depend on the device's
            // default locale.
            String string = String.format(locale, expr, Arrays.copyOf(objectArray, objectArray.length));
            Intrinsics.checkExpressionValueIsNotNull(string, "java.lang.String.format(locale, format, *args)");
            return string;
        } else {
            throw new TerminalException(TerminalException.ErrorCode.INVALID_CLIENT_SECRET, "Invalid client secret.", null, 4, null);
        }
    }

    @NotNull
    @Override
    public String getPath() {
        return this.path;
    }

    @Nullable
    @Override
    public HashMap<String, String> getQueryParams() {
        return this.queryParams;
    }

    @NotNull
    @Override
    public Headers getHeaders() {
        return this.headers;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public static final PaymentIntentRetrieveRequest.Companion companion = new PaymentIntentRetrieveRequest.Companion(null);
}
