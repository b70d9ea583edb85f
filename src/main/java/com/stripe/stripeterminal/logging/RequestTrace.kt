package com.stripe.stripeterminal.logging

import android.util.Log
import com.google.gson.annotations.SerializedName
import com.stripe.stripeterminal.GsonHolder
import com.stripe.stripeterminal.storage.LogPointEntity
import com.stripe.stripeterminal.storage.TraceEntity

/**
 * A class representing a request to Terminal.
 *
 * Creates a new [RequestTrace] to complete later to construct a [TraceEntity] to be persisted locally.
 *
 * @param startTimeMs the time the operation was started
 * @param traceIdPrefix the traceIdPrefix used to construct the traceId
 * @param traceId an optional existing traceId.  If this is null, one will be constructed.
 * @param method the name of the method being traced
 * @param request the JSON body for the request
 * @param accountId the account_id associated with the request.  Will default to "Unknown"
 */
internal class RequestTrace(
    @SerializedName("start_time_ms")
    private val startTimeMs: Long,
    traceIdPrefix: String = "",
    traceId: String?,
    private val method: String,
    private val request: String,
    accountId: String?,
    private var errorMessage: String? = null,
    private var responseJson: String? = null,
    /**
     * How long the request took.
     */
    @SerializedName("total_time_ms")
    private var totalTimeMs: Long? = null,
    private var logPoints: Array<LogPoint>? = null
) {
    /**
     * The unique identifier for this request trace.
     */
    val traceId: String = traceId ?: createTraceId(traceIdPrefix, startTimeMs)

    /**
     * Transient keeps the in-progress buffer out of Gson output; only the logPoints snapshot taken
     * in finish is serialized.
     */
    @Transient
    private val pendingLogPoints = mutableListOf<LogPoint>()

    /**
     * Every trace is tagged with the same source value.
     */
    private val source = "Terminal"

    @SerializedName("account_id")
    private val accountId: String = accountId ?: "Unknown"

    /**
     * Completes the request trace, collecting the pending log points
     * and storing them on the entity.
     *
     * @param response the [OperationResponse] for the request
     * @param totalTimeMs the time the operation finished in milliseconds
     */
    fun finish(response: OperationResponse, totalTimeMs: Long) {
        // The response is serialized before the log points are snapshotted; log points added after
        // finish are left out of logPoints but still appear in toLogPointEntities.
        responseJson = GsonHolder.INSTANCE.sharedConverter.toJson(response)
        // The error text is sanitized because it comes from the response and may hold values that
        // should not be persisted.
        response.error?.let { error ->
            errorMessage = Logger.sanitize("${error.errorCode}: ${error.errorMessage}")
        }
        logPoints = pendingLogPoints.toTypedArray()
        // The parameter is an end timestamp, not a duration; starting at 1000 and finishing at
        // 1250 stores 250.
        this.totalTimeMs = totalTimeMs - startTimeMs
    }

    /**
     * Adds a log point to the request trace.
     *
     * Caller should provide a message without sensitive information.
     *
     * @param message the message to include in the log point
     * @param throwable an optional exception to include in the log point
     * @param logLevel the level for the log point
     * @param timeMs the system time in milliseconds when the log point was created
     */
    fun addLogPoint(message: String?, throwable: Throwable?, logLevel: LogLevel, timeMs: Long) {
        // The stack trace comes from Log.getStackTraceString, and the time is kept as an offset
        // from the trace start, so a point at 1040 in a trace started at 1000 stores 40.
        val logPoint = LogPoint(
            message,
            Log.getStackTraceString(throwable),
            logLevel,
            timeMs - startTimeMs
        )
        pendingLogPoints.add(logPoint)
    }

    /**
     * Constructs a [TraceEntity] to store in local storage.
     */
    fun toTraceEntity(): TraceEntity {
        // totalTimeMs, errorMessage and responseJson stay null here until finish has been called.
        return TraceEntity(
            startTimeMs,
            traceId,
            method,
            request,
            accountId,
            errorMessage,
            totalTimeMs,
            responseJson,
            0
        )
    }

    /**
     * Constructs a list of [LogPointEntity] to store in local storage.
     */
    fun toLogPointEntities(): List<LogPointEntity> {
        // Built from pendingLogPoints, not logPoints, so a trace rebuilt by createFromFields
        // yields no entities until new points are added.
        return pendingLogPoints.map {
            LogPointEntity(
                it.message,
                it.stackTrace,
                it.level,
                it.timeOffsetMs,
                traceId
            )
        }
    }

    companion object {
        /**
         * Creates a [RequestTrace] from a [OperationRequest]
         *
         * @param startTimeMs the time the operation was started
         * @param request the operation request to include in the trace start
         * @param accountId the account_id associated with the request
         * @param traceIdPrefix the traceIdPrefix used to construct the traceId
         */
        fun createFromRequest(
            startTimeMs: Long,
            request: OperationRequest,
            accountId: String?,
            traceIdPrefix: String
        ) = RequestTrace(
            startTimeMs,
            traceIdPrefix,
            null,
            request.name,
            GsonHolder.INSTANCE.sharedConverter.toJson(request),
            accountId
        ).apply {
            // Every trace built from a request starts with this marker point at offset 0.
            addLogPoint("CANONICAL-POS-ANDROID-LINE", null, LogLevel.INFO, startTimeMs)
        }

        /**
         * Creates a [RequestTrace] from raw fields
         *
         * @param traceId the traceId representing the associated operation
         * @param startTimeMs the time the operation was started in milliseconds
         * @param method the name of the method the operation was calling
         * @param request the JSON body for the request
         * @param accountId the account_id associated with the request
         * @param errorMessage the error, if the operation was unsuccessful
         * @param responseJson the JSON body for the response
         * @param totalTimeMs the total time of the operation in milliseconds
         * @param logPoints the log points recorded for the operation
         */
        fun createFromFields(
            startTimeMs: Long,
            traceId: String?,
            method: String,
            request: String,
            accountId: String?,
            errorMessage: String?,
            responseJson: String?,
            totalTimeMs: Long?,
            logPoints: Array<LogPoint>
        ) = RequestTrace(
            startTimeMs,
            traceId = traceId,
            method = method,
            request = request,
            accountId = accountId,
            errorMessage = errorMessage,
            responseJson = responseJson,
            totalTimeMs = totalTimeMs,
            logPoints = logPoints
        )
    }

    /**
     * For method "collect", prefix "p" and start 1234 this gives "collect!p00001234"; with an
     * empty prefix it gives "collect!00001234".
     */
    private fun createTraceId(traceIdPrefix: String, startTimeMs: Long) =
        "${method}!${traceIdPrefix}0000${startTimeMs}"
}
