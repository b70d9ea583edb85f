/*
 * Records one timed operation for later upload. The event name, scope, domain and start time are
 * fixed when Companion.create builds it, and create rejects null names. complete() later fills in
 * status, duration and a result string. toRecord turns the fixed fields into an EventRecord for
 * storage.
 */
package com.stripe.stripeterminal.logging;

import com.stripe.stripeterminal.model.TerminalException;
import com.stripe.stripeterminal.storage.EventRecord;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ApiTrace {
    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);
    private String result;
    private long durationMillis;
    private Status status;
    private final String event;
    private final String scope;
    private final String domain;
    private final long startMillis;

    public enum Status {
        OK,
        ERROR
    }

    private ApiTrace(String event, String scope, String domain, long startMillis) {
        this.event = event;
        this.scope = scope;
        this.domain = domain;
        this.startMillis = startMillis;
    }

    /**
     * Only passes its arguments to the private constructor; the marker argument is ignored.
     */
    public ApiTrace(String event, String scope, String domain, long startMillis, DefaultConstructorMarker marker) {
        this(event, scope, domain, startMillis);
    }

    /**
     * A null exception counts as success: status OK and result "success". Otherwise the status is
     * ERROR and the result is "error_code_" followed by the exception's error code. Duration is
     * end minus start, so a trace started at 1000 and completed at 1250 gets 250.
     */
    public final void complete(long endMillis, TerminalException terminalException) {
        this.status = terminalException == null ? Status.OK : Status.ERROR;
        this.durationMillis = endMillis - this.startMillis;
        this.result = terminalException == null ? "success" : "error_code_" + terminalException.getErrorCode();
    }

    public final EventRecord toRecord() {
        return new EventRecord(this.event, this.scope, this.domain, this.startMillis, 0L);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final ApiTrace create(String event, String scope, String domain, long startMillis) {
            Intrinsics.checkParameterIsNotNull(event, "event");
            Intrinsics.checkParameterIsNotNull(scope, "scope");
            Intrinsics.checkParameterIsNotNull(domain, "domain");
            return new ApiTrace(event, scope, domain, startMillis, (DefaultConstructorMarker) null);
        }
    }
}
