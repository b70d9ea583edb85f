package com.stripe.stripeterminal.logging;

import com.stripe.stripeterminal.StatusNotifier;
import com.stripe.stripeterminal.devicemodel.AppInfo;
import com.stripe.stripeterminal.devicemodel.Clock;
import com.stripe.stripeterminal.rpc.RpcClient;

import javax.inject.Provider;

/**
 * Builds a new LogFlusher on every get(); nothing is cached, so each call pulls fresh values from
 * all five providers.
 */
public final class TaskFactory implements Provider<LogFlusher> {

    private final Provider<AppInfo> readerProvider;
    private final Provider<Clock> clockProvider;
    private final Provider<RpcClient> configProvider;
    private final Provider<StatusNotifier> logEntryProvider;
    private final Provider<Long> timeOffsetProvider;

    public TaskFactory(Provider<AppInfo> readerProvider, Provider<Clock> clockProvider, Provider<RpcClient> configProvider, Provider<StatusNotifier> logEntryProvider, Provider<Long> timeOffsetProvider) {
        this.readerProvider = readerProvider;
        this.clockProvider = clockProvider;
        this.configProvider = configProvider;
        this.logEntryProvider = logEntryProvider;
        this.timeOffsetProvider = timeOffsetProvider;
    }

    @Override
    public LogFlusher get() {
        // The Long from timeOffsetProvider is unboxed to long here, so a null value fails with
        // NullPointerException.
        return build(readerProvider.get(), clockProvider.get(), configProvider.get(), logEntryProvider.get(), timeOffsetProvider.get());
    }

    public static TaskFactory create(Provider<AppInfo> readerProvider, Provider<Clock> clockProvider, Provider<RpcClient> configProvider, Provider<StatusNotifier> logEntryProvider, Provider<Long> timeOffsetProvider) {
        return new TaskFactory(readerProvider, clockProvider, configProvider, logEntryProvider, timeOffsetProvider);
    }

    /**
     * Arguments pass straight through, in the order the LogFlusher constructor takes them.
     */
    public static LogFlusher build(AppInfo reader, Clock clock, RpcClient config, StatusNotifier logEntry, long timeOffset) {
        return new LogFlusher(reader, clock, config, logEntry, timeOffset);
    }
}
