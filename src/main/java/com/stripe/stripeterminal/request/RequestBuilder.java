package com.stripe.stripeterminal.request;

import kotlin.jvm.internal.DefaultConstructorMarker;
import okhttp3.Request;

import org.jetbrains.annotations.NotNull;

/**
 * Root of all API requests. Each subclass turns its own path, headers and parameters into an
 * OkHttp Request against the given base URL.
 * Subclasses supply the full request from a base URL passed in when the call is made.
 */
public abstract class RequestBuilder {
    private RequestBuilder() {}

    public RequestBuilder(DefaultConstructorMarker marker) {
        this();
    }

    @NotNull
    public abstract Request createRequest(@NotNull String baseUrl);
}
