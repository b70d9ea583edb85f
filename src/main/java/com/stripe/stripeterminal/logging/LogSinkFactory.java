package com.stripe.stripeterminal.logging;

import com.stripe.stripeterminal.TerminalSession;
import com.stripe.stripeterminal.devicemodel.Clock;

import java.util.Arrays;
import java.util.Locale;
import java.util.Random;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;

/**
 * Factory for creating RequestTrace objects
 */
public final class LogSinkFactory {

    private final Clock clock;
    private final TerminalSession terminalSession;
    /**
     * Chosen once per factory, so every trace built here shares one request id.
     */
    private final String requestId;

    /**
     * Creates a new LogSinkFactory object.
     *
     * @param clock a clock instance
     * @param terminalSession the terminal session instance
     */
    public LogSinkFactory(Clock clock, TerminalSession terminalSession) {
        Intrinsics.checkParameterIsNotNull(clock, "clock");
        Intrinsics.checkParameterIsNotNull(terminalSession, "terminalSession");
        this.clock = clock;
        this.terminalSession = terminalSession;
        Random random = new Random();
        StringCompanionObject companion = StringCompanionObject.INSTANCE;
        Locale locale = Locale.US;
        Intrinsics.checkExpressionValueIsNotNull(locale, "Locale.US");
        // Masking keeps the low 32 bits, 0 to 4294967295, which always fits in ten digits. %010d
        // zero-pads, so 42 becomes 0000000042. Locale.US keeps the digits ASCII.
        String requestId = String.format(locale, "%010d", Arrays.copyOf(new Object[]{Long.valueOf(random.nextLong() & 4294967295L)}, 1));
        Intrinsics.checkExpressionValueIsNotNull(requestId, "java.lang.String.format(locale, format, *args)");
        this.requestId = requestId;
    }

    /**
     * Builds a new RequestTrace instance.
     *
     * @param operation the requested operation
     * @return the RequestTrace instance
     */
    public final RequestTrace build(OperationRequest operation) {
        Intrinsics.checkParameterIsNotNull(operation, "request");
        // Clock and connection id are read on each call, so each trace gets its own start time.
        return RequestTrace.Companion.createFromRequest(this.clock.currentTimeMillis(), operation, this.terminalSession.getConnectionId(), this.requestId);
    }


}
