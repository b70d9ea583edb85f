/*
 * Supplies LogSinkFactory instances through javax.inject: get resolves a Clock and a
 * TerminalSession from the two wrapped providers on each call and hands them to the static build,
 * which constructs a fresh factory. Each LogSinkFactory draws its own random request id when it is
 * constructed, so repeated get calls yield factories with different ids.
 */
package com.stripe.stripeterminal.logging;

import com.stripe.stripeterminal.TerminalSession;
import com.stripe.stripeterminal.devicemodel.Clock;

import javax.inject.Provider;

public final class LogSinkFactoryProvider implements Provider<LogSinkFactory> {

    private final Provider<Clock> clockProvider;
    private final Provider<TerminalSession> terminalSessionProvider;

    public LogSinkFactoryProvider(Provider<Clock> clockProvider, Provider<TerminalSession> terminalSessionProvider) {
        this.clockProvider = clockProvider;
        this.terminalSessionProvider = terminalSessionProvider;
    }

    @Override
    public LogSinkFactory get() {
        return build(clockProvider.get(), terminalSessionProvider.get());
    }

    public static LogSinkFactoryProvider create(Provider<Clock> clockProvider, Provider<TerminalSession> terminalSessionProvider) {
        return new LogSinkFactoryProvider(clockProvider, terminalSessionProvider);
    }

    public static LogSinkFactory build(Clock clock, TerminalSession terminalSession) {
        return new LogSinkFactory(clock, terminalSession);
    }
}
