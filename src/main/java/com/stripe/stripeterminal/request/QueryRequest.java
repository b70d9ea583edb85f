/*
 * Base for requests sent as HTTP GET: a subclass supplies the path, optional query parameters and
 * headers, and createRequest turns them into an OkHttp Request against a base URL.
 */
package com.stripe.stripeterminal.request;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Request;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class QueryRequest extends RequestBuilder {

    public QueryRequest() {
        super(null);
    }

    @Nullable
    public abstract String getPath();

    @Nullable
    public abstract HashMap<String, String> getQueryParams();

    @Nullable
    public abstract Headers getHeaders();

    @NotNull
    @Override
    public Request createRequest(@NotNull String baseUrl) {
        Intrinsics.checkParameterIsNotNull(baseUrl, "baseUrl");

        String url = baseUrl + getPath();
        // HttpUrl.get throws IllegalArgumentException if the base URL plus the path is not a
        // well-formed http or https URL.
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();

        Request.Builder requestBuilder = new Request.Builder().headers(getHeaders());

        HashMap<String, String> queryParams = getQueryParams();
        // A null map leaves the URL as it is; otherwise each entry is added as an encoded query
        // parameter, in HashMap iteration order, which is unspecified.
        if (queryParams != null) {
            Iterable<Map.Entry<String, String>> entries = queryParams.entrySet();
            Intrinsics.checkExpressionValueIsNotNull(entries, "it.entries");
            Iterator<Map.Entry<String, String>> iterator = entries.iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> it = iterator.next();

                builder.addQueryParameter(it.getKey(), it.getValue());
            }
        }

        Request request = requestBuilder.url(builder.build()).build();
        Intrinsics.checkExpressionValueIsNotNull(request, "requestBuilder.url(urlBuilder.build()).build()");
        return request;
    }
}
