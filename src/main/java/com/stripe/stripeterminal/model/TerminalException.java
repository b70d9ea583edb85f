/*
 * Represents a failure as an ErrorCode plus a message, optionally paired with an ApiError from a
 * request. Each ErrorCode is bound to exactly one ErrorType category, and its toString prints
 * both. The three-argument constructor does the work and enforces the non-null rules. The
 * two-argument constructor and the mask bridge forward to it, the first always passing a null
 * ApiError.
 */
package com.stripe.stripeterminal.model;

import com.stripe.stripeterminal.request.ApiError;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class TerminalException extends Exception {
    private final ApiError cause;
    /**
     * Never null, because the three-argument constructor checks it.
     */
    private final ErrorCode errorCode;
    private final String errorMessage;

    /**
     * Categories that group the ErrorCode values; each code names exactly one of them.
     */
    public enum ErrorType {
        INTEGRATION_ERROR,
        USER_ERROR,
        READER_ERROR,
        NETWORK_ERROR,
        PAYMENT_ERROR,
        UNEXPECTED_ERROR
    }

    // Default-argument bridge: bit 4 in mask leaves the cause null.
    public TerminalException(ErrorCode errorCode, String errorMessage, ApiError apiError, int mask, DefaultConstructorMarker marker) {
        // errorCode and errorMessage always pass through, so the null checks in the main
        // constructor still apply; only the apiError slot is affected by the mask.
        this(errorCode, errorMessage, (mask & 4) != 0 ? null : apiError);
    }

    public final ErrorCode getErrorCode() {
        return this.errorCode;
    }

    public final String getErrorMessage() {
        return this.errorMessage;
    }

    /**
     * Forwards a null ApiError, so the non-null checks on code and message still run.
     */
    public TerminalException(ErrorCode errorCode, String errorMessage) {
        this(errorCode, errorMessage, null);
    }

    /**
     * Intrinsics.checkParameterIsNotNull throws on a null errorCode or errorMessage before any
     * field is set; apiError may be null.
     */
    public TerminalException(ErrorCode errorCode, String errorMessage, ApiError apiError) {
        super();
        Intrinsics.checkParameterIsNotNull(errorCode, "errorCode");
        Intrinsics.checkParameterIsNotNull(errorMessage, "errorMessage");
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.cause = apiError;
    }

    /**
     * Each constant fixes its ErrorType at declaration, so adding a code means choosing its
     * category here.
     */
    public enum ErrorCode {
        CANCEL_FAILED(ErrorType.INTEGRATION_ERROR),
        NOT_CONNECTED_TO_READER(ErrorType.INTEGRATION_ERROR),
        ALREADY_CONNECTED_TO_READER(ErrorType.INTEGRATION_ERROR),
        BLUETOOTH_PERMISSION_DENIED(ErrorType.INTEGRATION_ERROR),
        PROCESS_INVALID_PAYMENT_INTENT(ErrorType.INTEGRATION_ERROR),
        INVALID_CLIENT_SECRET(ErrorType.INTEGRATION_ERROR),
        UNSUPPORTED_OPERATION(ErrorType.INTEGRATION_ERROR),
        UNSUPPORTED_SDK(ErrorType.INTEGRATION_ERROR),
        CANCELED(ErrorType.USER_ERROR),
        LOCATION_SERVICES_DISABLED(ErrorType.USER_ERROR),
        BLUETOOTH_SCAN_TIMED_OUT(ErrorType.USER_ERROR),
        BLUETOOTH_LOW_ENERGY_UNSUPPORTED(ErrorType.USER_ERROR),
        READER_SOFTWARE_UPDATE_FAILED_BATTERY_LOW(ErrorType.USER_ERROR),
        READER_SOFTWARE_UPDATE_FAILED_INTERRUPTED(ErrorType.USER_ERROR),
        CARD_INSERT_NOT_READ(ErrorType.USER_ERROR),
        CARD_SWIPE_NOT_READ(ErrorType.USER_ERROR),
        CARD_READ_TIMED_OUT(ErrorType.USER_ERROR),
        CARD_REMOVED(ErrorType.USER_ERROR),
        READER_BUSY(ErrorType.READER_ERROR),
        READER_COMMUNICATION_ERROR(ErrorType.READER_ERROR),
        BLUETOOTH_ERROR(ErrorType.READER_ERROR),
        BLUETOOTH_DISCONNECTED(ErrorType.READER_ERROR),
        READER_SOFTWARE_UPDATE_FAILED(ErrorType.READER_ERROR),
        READER_SOFTWARE_UPDATE_FAILED_READER_ERROR(ErrorType.READER_ERROR),
        READER_SOFTWARE_UPDATE_FAILED_SERVER_ERROR(ErrorType.READER_ERROR),
        UNSUPPORTED_READER_VERSION(ErrorType.READER_ERROR),
        UNEXPECTED_SDK_ERROR(ErrorType.UNEXPECTED_ERROR),
        PAYMENT_DECLINED_BY_STRIPE_API(ErrorType.PAYMENT_ERROR),
        PAYMENT_DECLINED_BY_READER(ErrorType.PAYMENT_ERROR),
        REQUEST_TIMED_OUT(ErrorType.NETWORK_ERROR),
        STRIPE_API_ERROR(ErrorType.NETWORK_ERROR),
        STRIPE_API_RESPONSE_DECODING_ERROR(ErrorType.NETWORK_ERROR),
        CONNECTION_TOKEN_PROVIDER_ERROR(ErrorType.NETWORK_ERROR),
        SESSION_EXPIRED(ErrorType.NETWORK_ERROR);
        
        private final ErrorType errorType;

        ErrorCode(ErrorType errorType) {
            this.errorType = errorType;
        }

        @Override
        public String toString() {
            // Prints the category, then the constant name, so CARD_REMOVED becomes
            // USER_ERROR.CARD_REMOVED. name() still returns the bare constant name, so valueOf
            // accepts name() but not this text.
            return this.errorType + "." + name();
        }
    }
}
