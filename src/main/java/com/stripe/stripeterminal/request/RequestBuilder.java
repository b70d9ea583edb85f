package com.stripe.stripeterminal.request;

import kotlin.jvm.internal.DefaultConstructorMarker;
import okhttp3.Request;

/**
 * Subclasses supply the full request from a base URL passed in when the call is made.
 */
public abstract class RequestBuilder {
    private RequestBuilder() {}

    public RequestBuilder(DefaultConstructorMarker marker) {
        this();
    }

    public abstract Request createRequest(String baseUrl);
}
