/*
 * Builds a GET request that lists readers of one device type, optionally narrowed to a location.
 * The constructor stores the device type and the location first, and only then builds the query
 * parameters from them. The map is then fixed for the life of the request, and
 * QueryRequest.createRequest reads it.
 */
package com.stripe.stripeterminal.request;

import com.stripe.stripeterminal.model.ReaderModel;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import okhttp3.Headers;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.HashMap;

public final class ReaderListRequest extends QueryRequest {

    private final Headers headers;

    private final HashMap<String, String> queryParams;

    private final String path;

    private final ReaderModel deviceType;

    private final String location;

    public ReaderListRequest(@NotNull Headers headers, @NotNull ReaderModel deviceType, @Nullable String location) {
        super();
        Intrinsics.checkParameterIsNotNull(headers, "headers");
        Intrinsics.checkParameterIsNotNull(deviceType, "deviceType");
        this.headers = headers;
        this.deviceType = deviceType;
        this.location = location;
        // Must run after deviceType and location are assigned, because buildQueryParams reads
        // those fields; if it were called earlier, it would find deviceType null.
        this.queryParams = buildQueryParams();
        this.path = "/v1/terminal/readers";
    }

    private final HashMap<String, String> buildQueryParams() {
        // device_type is always present, and location is added only when it is non-null, so a
        // request with no location yields just one parameter.
        HashMap params = MapsKt.hashMapOf(TuplesKt.to("device_type", deviceType.getApiValue()));
        String location = this.location;
        if (location != null) {
            params.put("location", location);
        }

        return params;
    }

    @Nullable
    @Override
    public Headers getHeaders() {
        return headers;
    }

    @Nullable
    @Override
    public String getPath() {
        return path;
    }

    @Nullable
    @Override
    public HashMap<String, String> getQueryParams() {
        return queryParams;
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
