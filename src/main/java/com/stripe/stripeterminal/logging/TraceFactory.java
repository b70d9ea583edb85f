/*
 * Creates ApiTrace objects whose start time is read from the injected clock at the moment
 * startTrace is called. Logger.startOperation uses it to open the trace for each operation, and
 * every name passed in must be non-null.
 */
package com.stripe.stripeterminal.logging;

import com.stripe.stripeterminal.devicemodel.Clock;

import kotlin.jvm.internal.Intrinsics;

public final class TraceFactory {
    private final Clock clock;

    public TraceFactory(Clock clock) {
        Intrinsics.checkParameterIsNotNull(clock, "clock");
        this.clock = clock;
    }

    public final ApiTrace startTrace(String event, String scope, String domain) {
        Intrinsics.checkParameterIsNotNull(event, "event");
        Intrinsics.checkParameterIsNotNull(scope, "scope");
        Intrinsics.checkParameterIsNotNull(domain, "domain");
        return ApiTrace.Companion.create(event, scope, domain, this.clock.currentTimeMillis());
    }
}
