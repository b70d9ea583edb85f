/*
 * Provider for the top-level ReaderAdapter: each get obtains the Bluetooth, COTS proxy, IP and
 * simulated adapters from their providers and passes them, in that order, to
 * TerminalModule.readerRouter. The result is null-checked, but the adapters passed in are not.
 */
package com.stripe.stripeterminal.dagger;

import com.stripe.stripeterminal.adapter.BbposBluetoothAdapter;
import com.stripe.stripeterminal.adapter.CotsProxyAdapter;
import com.stripe.stripeterminal.adapter.IpReaderAdapter;
import com.stripe.stripeterminal.adapter.ReaderAdapter;
import com.stripe.stripeterminal.adapter.SimulatedBbposAdapter;

import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Provides the reader router that TerminalModule builds over the four reader adapters.
 */
public final class ReaderRouterFactory implements Provider<ReaderAdapter> {
    private final TerminalModule module;

    private final Provider<BbposBluetoothAdapter> bbposAdapterProvider;

    /**
     * Can yield null when CotsLoader finds no COTS SDK, because CotsProxyAdapterFactory does no
     * null check.
     */
    private final Provider<CotsProxyAdapter> cotsAdapterProvider;

    private final Provider<IpReaderAdapter> ipReaderAdapterProvider;

    private final Provider<SimulatedBbposAdapter> simulatedAdapterProvider;

    public ReaderRouterFactory(TerminalModule module,
            Provider<BbposBluetoothAdapter> bbposAdapterProvider,
            Provider<CotsProxyAdapter> cotsAdapterProvider,
            Provider<IpReaderAdapter> ipReaderAdapterProvider,
            Provider<SimulatedBbposAdapter> simulatedAdapterProvider) {
        this.module = module;
        this.bbposAdapterProvider = bbposAdapterProvider;
        this.cotsAdapterProvider = cotsAdapterProvider;
        this.ipReaderAdapterProvider = ipReaderAdapterProvider;
        this.simulatedAdapterProvider = simulatedAdapterProvider;
    }

    @Override
    public ReaderAdapter get() {
        // All four providers are called on every get, so each adapter's construction work runs
        // here; the COTS proxy may be null when no COTS SDK is present.
        return provideReaderRouter(module, bbposAdapterProvider.get(), cotsAdapterProvider.get(), ipReaderAdapterProvider.get(), simulatedAdapterProvider.get());
    }

    public static ReaderRouterFactory create(TerminalModule module,
            Provider<BbposBluetoothAdapter> bbposAdapterProvider,
            Provider<CotsProxyAdapter> cotsAdapterProvider,
            Provider<IpReaderAdapter> ipReaderAdapterProvider,
            Provider<SimulatedBbposAdapter> simulatedAdapterProvider) {
        return new ReaderRouterFactory(module, bbposAdapterProvider, cotsAdapterProvider, ipReaderAdapterProvider, simulatedAdapterProvider);
    }

    /**
     * The COTS adapter argument may be null; only the returned router is checked, with
     * checkNotNull throwing a NullPointerException carrying this message.
     */
    public static ReaderAdapter provideReaderRouter(TerminalModule module,
            BbposBluetoothAdapter bbposAdapter, CotsProxyAdapter cotsAdapter, IpReaderAdapter ipReaderAdapter, SimulatedBbposAdapter simulatedAdapter) {
        return Preconditions.checkNotNull(module.readerRouter(bbposAdapter, cotsAdapter, ipReaderAdapter, simulatedAdapter), "Cannot return null from a non-@Nullable @Provides method");
    }
}
