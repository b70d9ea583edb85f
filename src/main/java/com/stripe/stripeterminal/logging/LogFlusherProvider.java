/*
 * Supplies LogFlusher instances for dependency injection. Each get call pulls one value from each
 * of the five providers and builds a new LogFlusher from them, so nothing is cached here and any
 * sharing depends on the providers given. create and build are static forms of the same two steps,
 * and build also takes plain values.
 */
package com.stripe.stripeterminal.logging;

import com.stripe.stripeterminal.SessionTokenManager;
import com.stripe.stripeterminal.devicemodel.AppInfo;
import com.stripe.stripeterminal.devicemodel.Clock;
import com.stripe.stripeterminal.rpc.RpcClient;

import javax.inject.Provider;

public final class LogFlusherProvider implements Provider<LogFlusher> {

    private final Provider<AppInfo> appInfoProvider;
    private final Provider<Clock> clockProvider;
    private final Provider<RpcClient> rpcClientProvider;
    private final Provider<SessionTokenManager> sessionTokenManagerProvider;
    /**
     * Supplies the upload interval in milliseconds. LogFlusher skips an upload when less than this
     * has passed since its last one.
     */
    private final Provider<Long> flushIntervalProvider;

    public LogFlusherProvider(Provider<AppInfo> appInfoProvider, Provider<Clock> clockProvider, Provider<RpcClient> rpcClientProvider, Provider<SessionTokenManager> sessionTokenManagerProvider, Provider<Long> flushIntervalProvider) {
        this.appInfoProvider = appInfoProvider;
        this.clockProvider = clockProvider;
        this.rpcClientProvider = rpcClientProvider;
        this.sessionTokenManagerProvider = sessionTokenManagerProvider;
        this.flushIntervalProvider = flushIntervalProvider;
    }

    @Override
    public LogFlusher get() {
        // The Long from flushIntervalProvider is unboxed to long here, so a null value fails with
        // NullPointerException.
        return build(appInfoProvider.get(), clockProvider.get(), rpcClientProvider.get(), sessionTokenManagerProvider.get(), flushIntervalProvider.get());
    }

    public static LogFlusherProvider create(Provider<AppInfo> appInfoProvider, Provider<Clock> clockProvider, Provider<RpcClient> rpcClientProvider, Provider<SessionTokenManager> sessionTokenManagerProvider, Provider<Long> flushIntervalProvider) {
        return new LogFlusherProvider(appInfoProvider, clockProvider, rpcClientProvider, sessionTokenManagerProvider, flushIntervalProvider);
    }

    /**
     * get routes through here, so any change to how a LogFlusher is made belongs in this one
     * place.
     */
    public static LogFlusher build(AppInfo appInfo, Clock clock, RpcClient rpcClient, SessionTokenManager sessionTokenManager, long flushIntervalMs) {
        return new LogFlusher(appInfo, clock, rpcClient, sessionTokenManager, flushIntervalMs);
    }
}
