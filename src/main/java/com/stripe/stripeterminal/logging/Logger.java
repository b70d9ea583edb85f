/*
 * Formats key=value log lines and sends each one two ways: to Timber, whose planted LogcatPrinter
 * writes to Android logcat above a minimum level, and to the trace of the operation in progress.
 * All routing state is static and shared by every Logger; an instance holds only its class tag.
 * install() must run first, because logging stays off until then. startOperation() opens a sink
 * and an ApiTrace, and finishOperation() completes, flushes and drops them. Points logged between
 * operations wait in a pending list for the next start.
 */
package com.stripe.stripeterminal.logging;

import android.util.Log;

import com.stripe.stripeterminal.devicemodel.Clock;
import com.stripe.stripeterminal.model.TerminalException;
import com.stripe.stripeterminal.request.ApiError;

import com.google.common.base.CharMatcher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import timber.log.Timber;

public final class Logger {
    /**
     * Read by every log call once logging is enabled, and by both halves of finishOperation.
     */
    private static Clock clock;
    private static TraceFactory traceFactory;
    /**
     * ApiTrace of the open operation; null between operations or when no trace factory is set.
     */
    private static ApiTrace currentTrace;
    /**
     * False until install() or setEnabled(true) runs. While false, every log method and
     * startOperation returns without doing anything.
     */
    private static boolean enabled;
    private static LogFlusher flusher;
    private static LogSinkFactory requestLoggerFactory;
    /**
     * Sink of the open operation. While it is null, log points go to pendingLogPoints instead.
     */
    private static RequestTrace logSink;
    public static final LoggerCompanion Companion = new LoggerCompanion((DefaultConstructorMarker) null);
    // Log points recorded while no operation is running; replayed into the next operation's sink.
    private static final List<PendingLogPoint> pendingLogPoints = new ArrayList<>();
    private final String tag;

    private Logger(Class<?> cls) {
        // An anonymous class has an empty simple name, so its lines would begin with a bare class=
        // and nothing after it.
        String simpleName = cls.getSimpleName();
        Intrinsics.checkExpressionValueIsNotNull(simpleName, "clazz.simpleName");
        this.tag = simpleName;
    }

    public Logger(Class cls, DefaultConstructorMarker marker) {
        this(cls);
    }

    public static final LogFlusher getFlusher() {
        return flusher;
    }

    /**
     * Read by getCurrentTraceId; null whenever no operation is open.
     */
    public static final RequestTrace getLogSink() {
        return logSink;
    }

    public static final void setClock(Clock newClock) {
        clock = newClock;
    }

    public static final void setTraceFactory(TraceFactory newTraceFactory) {
        traceFactory = newTraceFactory;
    }

    public static final void setEnabled(boolean newEnabled) {
        enabled = newEnabled;
    }

    public static final void setFlusher(LogFlusher newFlusher) {
        flusher = newFlusher;
    }

    public static final void setRequestLoggerFactory(LogSinkFactory newRequestLoggerFactory) {
        requestLoggerFactory = newRequestLoggerFactory;
    }

    public static final Logger forClass(Class<?> clazz) {
        return Companion.forClass(clazz);
    }

    public static final String sanitize(String message) {
        return Companion.sanitize(message);
    }

    // Values are read as alternating key/value pairs.
    private final String formatMessage(String message, String... values) {
        // The message part is left out when the message is null or empty, so formatMessage(null,
        // "a", "b") gives class=<tag> a=b.
        StringBuilder sb = new StringBuilder("class=" + this.tag);
        if (message != null && message.length() > 0) {
            sb.append(" message=");
            sb.append(Companion.quoteIfNeeded(message));
        }
        // Values are taken two at a time as key and value, and an odd trailing key is written
        // bare. Example: tag Reader, message "scan started" and values id, 7, late give
        // class=Reader message="scan started" id=7 late.
        Iterator<String> it = CollectionsKt.listOf((String[]) Arrays.copyOf(values, values.length)).iterator();
        while (it.hasNext()) {
            String key = it.next();
            sb.append(" ");
            LoggerCompanion loggerCompanion = Companion;
            sb.append(loggerCompanion.quoteIfNeeded(key));
            if (it.hasNext()) {
                String value = it.next();
                sb.append("=");
                sb.append(loggerCompanion.quoteIfNeeded(value));
            }
        }
        String formattedMessage = sb.toString();
        Intrinsics.checkExpressionValueIsNotNull(formattedMessage, "formattedMessage.toString()");
        return formattedMessage;
    }

    /**
     * Formats the line once and prints it through Timber at verbose priority. It then stamps the
     * line with the clock's time and stores it in the open sink, or in the pending list when no
     * sink is open. logInfo and the message form of logWarning follow the same path at their own
     * levels.
     */
    public final void logVerbose(String message, String... values) {
        Intrinsics.checkParameterIsNotNull(values, "values");
        if (enabled) {
            String formattedMessage = formatMessage(message, (String[]) Arrays.copyOf(values, values.length));
            Timber.v(formattedMessage);
            RequestTrace requestTrace = logSink;
            if (requestTrace != null) {
                LogLevel logLevel = LogLevel.VERBOSE;
                Clock currentClock = clock;
                // A clock left null while logging is enabled throws NullPointerException here
                // instead of dropping the point.
                if (currentClock == null) {
                    Intrinsics.throwNpe();
                }
                requestTrace.addLogPoint(formattedMessage, null, logLevel, currentClock.currentTimeMillis());
            } else {
                // The pending point keeps the time it was logged, not the time it is later
                // replayed by startOperation.
                List<PendingLogPoint> list = pendingLogPoints;
                LogLevel logLevel2 = LogLevel.VERBOSE;
                Clock currentClock = clock;
                if (currentClock == null) {
                    Intrinsics.throwNpe();
                }
                long timeMillis = currentClock.currentTimeMillis();
                list.add(new PendingLogPoint(formattedMessage, null, logLevel2, timeMillis));
            }
        }
    }

    /**
     * A TerminalException goes to Timber as "<error code>: <error message>" together with the
     * throwable, and any other throwable goes as it is. The sink or pending entry holds the
     * throwable with a null message at ERROR level.
     */
    public final void logError(Throwable throwable) {
        Intrinsics.checkParameterIsNotNull(throwable, "t");
        if (enabled) {
            if (throwable instanceof TerminalException) {
                TerminalException terminalException = (TerminalException) throwable;
                Timber.e(throwable, "%s%s%s", terminalException.getErrorCode().toString(), ": ", terminalException.getErrorMessage());
            } else {
                Timber.e(throwable);
            }
            RequestTrace requestTrace = logSink;
            if (requestTrace != null) {
                LogLevel logLevel = LogLevel.ERROR;
                Clock currentClock = clock;
                if (currentClock == null) {
                    Intrinsics.throwNpe();
                }
                requestTrace.addLogPoint(null, throwable, logLevel, currentClock.currentTimeMillis());
            } else {
                List<PendingLogPoint> list = pendingLogPoints;
                LogLevel logLevel2 = LogLevel.ERROR;
                Clock currentClock = clock;
                if (currentClock == null) {
                    Intrinsics.throwNpe();
                }
                long timeMillis = currentClock.currentTimeMillis();
                list.add(new PendingLogPoint(null, throwable, logLevel2, timeMillis));
            }
        }
    }

    /**
     * Not gated by enabled, so it runs even while logging is off. With no sink and no trace open
     * it does nothing.
     */
    public final void finishOperation(OperationResponse operationResponse) {
        Intrinsics.checkParameterIsNotNull(operationResponse, "response");
        RequestTrace requestTrace = logSink;
        // The sink is finished with the response and end time only when a clock is set. It is
        // flushed when a flusher is set and cleared in every case.
        if (requestTrace != null) {
            Clock currentClock = clock;
            if (currentClock != null) {
                requestTrace.finish(operationResponse, currentClock.currentTimeMillis());
            }
            LogFlusher logFlusher = flusher;
            if (logFlusher != null) {
                logFlusher.flushRequestTrace(requestTrace);
            }
            // After this, later log points go to the pending list, and the next startOperation
            // finds nothing left open.
            logSink = null;
        }
        ApiTrace apiTrace = currentTrace;
        if (apiTrace != null) {
            Clock currentClock = clock;
            if (currentClock != null) {
                // The trace takes its status and result from the response's error, where null
                // means OK and "success".
                apiTrace.complete(currentClock.currentTimeMillis(), operationResponse.getError());
            }
            LogFlusher logFlusher2 = flusher;
            if (logFlusher2 != null) {
                logFlusher2.flushApiTrace(apiTrace);
            }
            currentTrace = null;
        }
    }

    public final void logInfo(String message, String... values) {
        Intrinsics.checkParameterIsNotNull(values, "values");
        if (enabled) {
            String formattedMessage = formatMessage(message, (String[]) Arrays.copyOf(values, values.length));
            Timber.i(formattedMessage);
            RequestTrace requestTrace = logSink;
            if (requestTrace != null) {
                LogLevel logLevel = LogLevel.INFO;
                Clock currentClock = clock;
                if (currentClock == null) {
                    Intrinsics.throwNpe();
                }
                requestTrace.addLogPoint(formattedMessage, null, logLevel, currentClock.currentTimeMillis());
            } else {
                List<PendingLogPoint> list = pendingLogPoints;
                LogLevel logLevel2 = LogLevel.INFO;
                Clock currentClock = clock;
                if (currentClock == null) {
                    Intrinsics.throwNpe();
                }
                long timeMillis = currentClock.currentTimeMillis();
                list.add(new PendingLogPoint(formattedMessage, null, logLevel2, timeMillis));
            }
        }
    }

    /**
     * Called at the start of each operation, while logging is enabled. It closes any leftover
     * operation, opens a new sink and trace, and moves pending points into the new sink.
     */
    public final void startOperation(OperationRequest operationRequest) {
        Intrinsics.checkParameterIsNotNull(operationRequest, "request");
        if (enabled) {
            // A sink or trace still open means the last operation was never finished. It is closed
            // here with a failure response carrying UNEXPECTED_SDK_ERROR, so its data is flushed
            // before being replaced.
            if (logSink != null || currentTrace != null) {
                finishOperation(OperationResponse.factory.failure(new TerminalException(TerminalException.ErrorCode.UNEXPECTED_SDK_ERROR, "Started new operation without ending old one", (ApiError) null, 4, (DefaultConstructorMarker) null)));
            }
            LogSinkFactory logSinkFactory = requestLoggerFactory;
            // With no sink factory the sink stays null, so points logged during this operation
            // keep collecting in the pending list.
            logSink = logSinkFactory != null ? logSinkFactory.build(operationRequest) : null;
            TraceFactory currentTraceFactory = traceFactory;
            // The trace is named after the request, with scope terminal and domain
            // terminal_request, and its start time comes from the trace factory's clock.
            currentTrace = currentTraceFactory != null ? currentTraceFactory.startTrace(operationRequest.getName(), "terminal", "terminal_request") : null;
            // Pending points are replayed in the order they were logged, each with its original
            // timestamp. With no sink they are dropped.
            for (PendingLogPoint next : pendingLogPoints) {
                RequestTrace requestTrace = logSink;
                if (requestTrace != null) {
                    requestTrace.addLogPoint(next.getMessage(), next.getThrowable(), next.getLogLevel(), next.getCurrentTimeMillis());
                }
            }
            // Cleared whether or not a sink took the points, so each pending point is replayed at
            // most once.
            pendingLogPoints.clear();
        }
    }

    /**
     * Like logInfo, but the line is printed through Timber at warn priority and stored at WARNING
     * level.
     */
    public final void logWarning(String message, String... values) {
        Intrinsics.checkParameterIsNotNull(values, "values");
        if (enabled) {
            String formattedMessage = formatMessage(message, (String[]) Arrays.copyOf(values, values.length));
            Timber.w(formattedMessage);
            RequestTrace requestTrace = logSink;
            if (requestTrace != null) {
                LogLevel logLevel = LogLevel.WARNING;
                Clock currentClock = clock;
                if (currentClock == null) {
                    Intrinsics.throwNpe();
                }
                requestTrace.addLogPoint(formattedMessage, null, logLevel, currentClock.currentTimeMillis());
            } else {
                List<PendingLogPoint> list = pendingLogPoints;
                LogLevel logLevel2 = LogLevel.WARNING;
                Clock currentClock = clock;
                if (currentClock == null) {
                    Intrinsics.throwNpe();
                }
                long timeMillis = currentClock.currentTimeMillis();
                list.add(new PendingLogPoint(formattedMessage, null, logLevel2, timeMillis));
            }
        }
    }

    /**
     * Like logError, but the line goes to Timber at warn priority and is stored at WARNING level,
     * again as the throwable with no message.
     */
    public final void logWarning(Throwable throwable) {
        Intrinsics.checkParameterIsNotNull(throwable, "t");
        if (enabled) {
            if (throwable instanceof TerminalException) {
                TerminalException terminalException = (TerminalException) throwable;
                Timber.w(throwable, "%s%s%s", terminalException.getErrorCode().toString(), ": ", terminalException.getErrorMessage());
            } else {
                Timber.w(throwable);
            }
            RequestTrace requestTrace = logSink;
            if (requestTrace != null) {
                LogLevel logLevel = LogLevel.WARNING;
                Clock currentClock = clock;
                if (currentClock == null) {
                    Intrinsics.throwNpe();
                }
                requestTrace.addLogPoint(null, throwable, logLevel, currentClock.currentTimeMillis());
            } else {
                List<PendingLogPoint> list = pendingLogPoints;
                LogLevel logLevel2 = LogLevel.WARNING;
                Clock currentClock = clock;
                if (currentClock == null) {
                    Intrinsics.throwNpe();
                }
                long timeMillis = currentClock.currentTimeMillis();
                list.add(new PendingLogPoint(null, throwable, logLevel2, timeMillis));
            }
        }
    }

    /**
     * Timber tree that writes lines to logcat under the fixed tag StripeTerminal. It drops any
     * line whose priority is below a threshold derived from the minimum LogLevel.
     */
    private static final class LogcatPrinter extends Timber.Tree {
        public static final Companion Companion = new Companion((DefaultConstructorMarker) null);
        private final int priorityThreshold;

        public LogcatPrinter(LogLevel logLevel) {
            super();
            Intrinsics.checkParameterIsNotNull(logLevel, "minLevel");
            // Map the minimum log level to an android.util.Log priority.
            int priority = Log.INFO;
            // NONE maps to ASSERT, the highest priority, so only assert lines pass. INFO keeps the
            // initial Log.INFO. Any level not listed, such as VERBOSE, maps to Log.VERBOSE and
            // lets every line through.
            switch (logLevel) {
                case NONE:
                    priority = Log.ASSERT;
                    break;
                case ERROR:
                    priority = Log.ERROR;
                    break;
                case WARNING:
                    priority = Log.WARN;
                    break;
                case INFO:
                    break;
                default:
                    priority = Log.VERBOSE;
                    break;
            }
            this.priorityThreshold = priority;
        }

        @Override
        protected void log(int priority, String tag, String message, Throwable throwable) {
            Intrinsics.checkParameterIsNotNull(message, "message");
            // Example: a WARNING minimum sets the threshold to Log.WARN, so a Timber.i line at
            // Log.INFO is dropped while Timber.e passes. The tag Timber supplies is ignored.
            if (priority >= this.priorityThreshold) {
                Log.println(priority, "StripeTerminal", message);
            }
        }

        public static final class Companion {
            private Companion() {
            }

            public Companion(DefaultConstructorMarker marker) {
                this();
            }
        }
    }

    /**
     * Immutable copy of a log call made while no sink was open. It holds the formatted message or
     * the throwable (one of them null), the level, and the time of the call.
     */
    private static final class PendingLogPoint {
        private final String message;
        private final Throwable throwable;
        private final LogLevel logLevel;
        private final long currentTimeMillis;

        public PendingLogPoint(String message, Throwable throwable, LogLevel logLevel, long currentTimeMillis) {
            Intrinsics.checkParameterIsNotNull(logLevel, "logLevel");
            this.message = message;
            this.throwable = throwable;
            this.logLevel = logLevel;
            this.currentTimeMillis = currentTimeMillis;
        }

        public final long getCurrentTimeMillis() {
            return this.currentTimeMillis;
        }

        public final LogLevel getLogLevel() {
            return this.logLevel;
        }

        public final String getMessage() {
            return this.message;
        }

        public final Throwable getThrowable() {
            return this.throwable;
        }

        /**
         * Two points are equal when all four fields match; two null messages or two null
         * throwables count as equal.
         */
        @Override
        public boolean equals(Object obj) {
            if (this != obj) {
                if (obj instanceof PendingLogPoint) {
                    PendingLogPoint other = (PendingLogPoint) obj;
                    if (Intrinsics.areEqual(this.message, other.message) && Intrinsics.areEqual(this.throwable, other.throwable) && Intrinsics.areEqual(this.logLevel, other.logLevel) && this.currentTimeMillis == other.currentTimeMillis) {
                        return true;
                    }
                }
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            String message = this.message;
            // Folds the fields in order with multiplier 31, counting a null field as 0, so points
            // that are equal get the same hash.
            int hashCode = (message != null ? message.hashCode() : 0) * 31;
            Throwable throwable = this.throwable;
            int hashCode2 = (hashCode + (throwable != null ? throwable.hashCode() : 0)) * 31;
            LogLevel level = this.logLevel;
            return (hashCode2 + (level != null ? level.hashCode() : 0)) * 31 + Long.hashCode(this.currentTimeMillis);
        }

        @Override
        public String toString() {
            return "PendingLogPoint(message=" + this.message + ", throwable=" + this.throwable + ", logLevel=" + this.logLevel + ", currentTimeMillis=" + this.currentTimeMillis + ")";
        }
    }

    /**
     * Helpers shared by all Loggers: quoting, masking, Logger creation, access to the current
     * trace id and flusher, and the one-time install.
     */
    public static final class LoggerCompanion {
        private LoggerCompanion() {
        }

        public LoggerCompanion(DefaultConstructorMarker marker) {
            this();
        }

        public final String quoteIfNeeded(String value) {
            // Any whitespace, tabs included, triggers quoting: card present becomes "card
            // present". A value without whitespace, or null, comes back unchanged.
            return value != null && CharMatcher.whitespace().matchesAnyOf(value) ? "\"" + value + "\"" : value;
        }

        /**
         * Null when no operation is open or no sink factory was set.
         */
        public final String getCurrentTraceId() {
            RequestTrace requestTrace = Logger.getLogSink();
            return requestTrace != null ? requestTrace.getTraceId() : null;
        }

        public final LogFlusher getFlusher() {
            return Logger.getFlusher();
        }

        /**
         * Masks what must not be persisted or uploaded: a card number keeps only its last four
         * digits, and a client secret or secret key loses its value. Null comes back as null.
         */
        public final String sanitize(String message) {
            // A run of 13 to 19 digits standing on its own keeps its last four, so
            // 1234567890123456 becomes ****3456. Runs of 12 or 20 digits are left as they are. The
            // word characters after _secret_, sk_live_ or sk_test_ become ****, so pi_1_secret_abc
            // becomes pi_1_secret_****.
            return message == null ? null : message.replaceAll("\\b\\d{9,15}(\\d{4})\\b", "****$1").replaceAll("(_secret_|sk_live_|sk_test_)\\w+", "$1****");
        }

        public final Logger forClass(Class<?> clazz) {
            Intrinsics.checkParameterIsNotNull(clazz, "clazz");
            return new Logger(clazz, (DefaultConstructorMarker) null);
        }

        /**
         * Must run before logging can record anything. It stores the clock, both factories and the
         * flusher, plants a LogcatPrinter at the given level, and enables logging last, after the
         * clock is set. Each call plants another printer alongside any already planted.
         */
        public final void install(Clock clock, TraceFactory traceFactory, LogSinkFactory logSinkFactory, LogFlusher logFlusher, LogLevel logLevel) {
            Intrinsics.checkParameterIsNotNull(clock, "clock");
            Intrinsics.checkParameterIsNotNull(traceFactory, "eFactory");
            Intrinsics.checkParameterIsNotNull(logSinkFactory, "tFactory");
            Intrinsics.checkParameterIsNotNull(logFlusher, "flusher");
            Intrinsics.checkParameterIsNotNull(logLevel, "level");
            Logger.setClock(clock);
            Logger.setTraceFactory(traceFactory);
            Logger.setRequestLoggerFactory(logSinkFactory);
            setFlusher(logFlusher);
            Timber.plant(new LogcatPrinter(logLevel));
            Logger.setEnabled(true);
        }

        /**
         * Replaces the flusher used by later finishOperation calls; with null, finishOperation
         * finishes and clears without flushing.
         */
        public final void setFlusher(LogFlusher logFlusher) {
            Logger.setFlusher(logFlusher);
        }
    }
}
