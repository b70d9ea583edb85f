/*
 * Base for requests sent as HTTP POST: a subclass supplies the path, headers and body, and
 * createRequest joins them onto a base URL to form an OkHttp Request.
 */
package com.stripe.stripeterminal.request;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PostRequest extends RequestBuilder {

    public PostRequest() {
        super(null);
    }

    @Nullable
    public abstract String getPath();

    @Nullable
    public abstract Headers getHeaders();

    @Nullable
    public abstract RequestBody getBody();

    @NotNull
    @Override
    public Request createRequest(@NotNull String baseUrl) {
        Intrinsics.checkParameterIsNotNull(baseUrl, "baseUrl");

        // The path is appended directly, so the base URL must not end with a slash when paths
        // start with one, as every path in these subclasses does.
        Request.Builder requestBuilder = (new Request.Builder())
                .url(baseUrl + getPath())
                .headers(getHeaders());
        RequestBody body = getBody();
        // A subclass must return a body; a null body throws NullPointerException here, before the
        // request is built.
        if (body == null) {
            Intrinsics.throwNpe();
        }
        Request request = requestBuilder
                .post(body)
                .build();

        Intrinsics.checkExpressionValueIsNotNull(request, "Request.Builder()\n      \u2026\n                .build()");
        return request;
    }
}
