/*
 * Error categories of the API; each SerializedName maps the type string in an error response body
 * to its constant when Gson decodes an ApiError.
 */
package com.stripe.stripeterminal.request;

import com.google.gson.annotations.SerializedName;

/**
 * Describes one of the types of API errors.
 */
public enum ErrorType {
    @SerializedName("api_connection_error") API_CONNECTION_ERROR,
    @SerializedName("api_error") API_ERROR,
    @SerializedName("authentication_error") AUTHENTICATION_ERROR,
    /**
     * ApiClient treats this type as a declined payment and every other type as a generic API
     * error.
     */
    @SerializedName("card_error") CARD_ERROR,
    @SerializedName("idempotency_error") IDEMPOTENCY_ERROR,
    @SerializedName("invalid_request_error") INVALID_REQUEST_ERROR,
    @SerializedName("rate_limit_error") RATE_LIMIT_ERROR
}
