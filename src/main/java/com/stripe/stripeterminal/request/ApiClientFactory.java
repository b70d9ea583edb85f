/*
 * Provider that makes ApiClient instances: get pulls a base URL and an OkHttpClient from two
 * injected providers and passes them to newInstance. The static create and newInstance let callers
 * build the factory, or a client, directly.
 */
package com.stripe.stripeterminal.request;

import javax.inject.Provider;
import okhttp3.OkHttpClient;

public final class ApiClientFactory implements Provider<ApiClient> {
    private final Provider<String> baseUrlProvider;
    private final Provider<OkHttpClient> clientProvider;

    public ApiClientFactory(Provider<String> baseUrlProvider, Provider<OkHttpClient> clientProvider) {
        this.baseUrlProvider = baseUrlProvider;
        this.clientProvider = clientProvider;
    }

    public static ApiClientFactory create(Provider<String> baseUrlProvider, Provider<OkHttpClient> clientProvider) {
        return new ApiClientFactory(baseUrlProvider, clientProvider);
    }

    public static ApiClient newInstance(String baseUrl, OkHttpClient client) {
        return new ApiClient(baseUrl, client);
    }

    @Override
    public ApiClient get() {
        // Both providers are queried on every call and a new ApiClient is constructed each time;
        // nothing is cached here.
        return newInstance(baseUrlProvider.get(), clientProvider.get());
    }
}
