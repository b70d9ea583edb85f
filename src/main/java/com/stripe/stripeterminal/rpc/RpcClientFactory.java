package com.stripe.stripeterminal.rpc;

import com.stripe.stripeterminal.devicemodel.StringTransformer;

import e.h.c.b0;

public final class RpcClientFactory implements j.a.a_2<RpcClient> {
    private final j.a.a_2<b0> clientProvider;
    private final j.a.a_2<StringTransformer> encoderProvider;

    public RpcClientFactory(j.a.a_2<b0> clientProvider, j.a.a_2<StringTransformer> encoderProvider) {
        this.clientProvider = clientProvider;
        this.encoderProvider = encoderProvider;
    }

    /**
     * Each get call takes fresh values from both providers and builds a new client, so nothing is
     * cached here.
     */
    @Override
    public RpcClient get() {
        return newClient(this.clientProvider.get(), this.encoderProvider.get());
    }

    public static RpcClientFactory create(j.a.a_2<b0> clientProvider, j.a.a_2<StringTransformer> encoderProvider) {
        return new RpcClientFactory(clientProvider, encoderProvider);
    }

    public static RpcClient newClient(b0 client, StringTransformer encoder) {
        return new RpcClient(client, encoder);
    }
}
