package com.stripe.stripeterminal.logging;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

/**
 * Representation of a log entry
 */
public final class LogEntry {

    /**
     * Gson skips transient fields, so the JSON carries only log_point and time_offset_ms.
     */
    private final transient String tag;
    @SerializedName("log_point")
    private final LogPoint logPoint;
    @SerializedName("time_offset_ms")
    private final long timeOffsetMs;
    private final transient String message;
    private final transient LogLevel logLevel;

    /**
     * Creates a new LogEntry object.
     *
     * @param tag the log tag
     * @param message the message log entry
     * @param logLevel the log level
     * @param timeOffsetMs the time offset
     */
    public LogEntry(String tag, String message, LogLevel logLevel, long timeOffsetMs) {
        // Only logLevel is checked; tag and message may be null.
        Intrinsics.checkParameterIsNotNull(logLevel, "logLevel");
        this.tag = tag;
        this.message = message;
        this.logLevel = logLevel;
        this.timeOffsetMs = timeOffsetMs;
        // The point is built once, so its sanitized text is fixed at construction.
        this.logPoint = new LogPoint(tag, message, logLevel.ordinal());
    }

    /**
     * Gets the log message
     * @return the log message
     */
    public final String getMessage() {
        // Returns the raw message; the serialized point holds only the sanitized copy.
        return message;
    }

    /**
     * Gets the log level
     * @return the log level
     */
    public final LogLevel getLogLevel() {
        return logLevel;
    }

    /**
     * Gets the log tag
     * @return the log tag
     */
    public final String getTag() {
        return tag;
    }

    /**
     * Gets the time offset
     * @return the time offset
     */
    public final long getTimeOffsetMs() {
        return timeOffsetMs;
    }

    /**
     * Internal representation of a log entry
     */
    private final class LogPoint {

        private final String tag;

        @SerializedName("log_level")
        private final int level;

        private final String sanitizedMessage;

        /**
         * Creates a new LogPoint
         *
         * @param tag the log tag
         * @param message the log message
         * @param level the log level
         */
        public LogPoint(String tag, String message, int level) {
            this.tag = tag;
            this.level = level;
            // Sanitizing here keeps the raw text out of the serialized point.
            this.sanitizedMessage = Logger.Companion.sanitize(message);

        }
    }
}
