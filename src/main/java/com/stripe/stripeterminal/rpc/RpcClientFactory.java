/*
 * Provider that creates a new RpcClient on every get call, taking a fresh OkHttpClient and
 * StringTransformer from the two injected providers each time. The static create and newClient
 * helpers build the factory or a client directly.
 */
package com.stripe.stripeterminal.rpc;

import com.stripe.stripeterminal.devicemodel.StringTransformer;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class RpcClientFactory implements Provider<RpcClient> {
    private final Provider<OkHttpClient> clientProvider;
    private final Provider<StringTransformer> encoderProvider;

    public RpcClientFactory(Provider<OkHttpClient> clientProvider, Provider<StringTransformer> encoderProvider) {
        this.clientProvider = clientProvider;
        this.encoderProvider = encoderProvider;
    }

    @Override
    public RpcClient get() {
        return newClient(this.clientProvider.get(), this.encoderProvider.get());
    }

    public static RpcClientFactory create(Provider<OkHttpClient> clientProvider, Provider<StringTransformer> encoderProvider) {
        return new RpcClientFactory(clientProvider, encoderProvider);
    }

    public static RpcClient newClient(OkHttpClient client, StringTransformer encoder) {
        return new RpcClient(client, encoder);
    }
}
