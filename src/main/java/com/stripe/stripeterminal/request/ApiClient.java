package com.stripe.stripeterminal.request;

import com.google.gson.JsonParseException;
import com.stripe.stripeterminal.GsonHolder;
import com.stripe.stripeterminal.model.PaymentIntent;
import com.stripe.stripeterminal.model.PaymentMethod;
import com.stripe.stripeterminal.model.TerminalException;
import com.stripe.stripeterminal.logging.Logger;
import kotlin.jvm.internal.DefaultConstructorMarker;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;

/**
 * Sends prepared requests synchronously and turns every failure into a TerminalException, so
 * callers handle a single exception type.
 */
public final class ApiClient {
    public static final Companion Companion = new Companion(null);
    private static final Logger LOG = Logger.Companion.forClass(ApiClient.class);
    private final String baseUrl;
    private final OkHttpClient client;

    /**
     * Constructor for an {@link ApiClient}.
     * @param baseUrl The base URL for the Stripe API.
     * @param httpClient The {@link OkHttpClient} to be used for requests.
     */
    public ApiClient(String baseUrl, OkHttpClient httpClient) {
        this.baseUrl = baseUrl;
        this.client = httpClient;
    }

    /**
     * Converts API error to an exception.
     * @param error The API error to be converted.
     * @param defaultCode The default error code.
     * @return The {@link TerminalException} representing the API error.
     */
    private TerminalException toApiException(
            ApiError error,
            TerminalException.ErrorCode defaultCode
    ) {
        // Unrecognised or missing API error codes fall back to the caller's default code.
        TerminalException.ErrorCode code = defaultCode;
        if (error.getCode() != null) {
            switch (error.getCode()) {
                case "api_key_expired":
                    code = TerminalException.ErrorCode.SESSION_EXPIRED;
                    break;
                case "terminal_unsupported_reader_version":
                    code = TerminalException.ErrorCode.UNSUPPORTED_READER_VERSION;
                    break;
                case "terminal_unsupported_sdk_version":
                    code = TerminalException.ErrorCode.UNSUPPORTED_SDK;
                    break;
            }
        }
        return new TerminalException(code, error.getMessage(), error);
    }

    /**
     * Parses the API response into the appropriate class.
     * @param response The response from the API.
     * @param responseType The expected response class that matches the API response.
     * @return an instance of {@link T} if the API request was successful.
     * @throws TerminalException as an appropriate SDK error for all other reasons.
     */
    private <T> T parseResponse(Response response, Class<T> responseType)
            throws TerminalException {
        try {
            final ResponseBody body = response.body();
            if (body == null) {
                throw new TerminalException(
                        TerminalException.ErrorCode.STRIPE_API_ERROR,
                        "Empty response received."
                );
            }

            // Reading the body consumes it, so it is read once and the same string is reused for
            // logging and parsing.
            final String jsonBody = body.string();
            if (jsonBody == null) {
                throw new TerminalException(
                        TerminalException.ErrorCode.STRIPE_API_ERROR,
                        "Empty response received."
                );
            }

            // The request id is logged for both successful and failed responses, before the
            // success check.
            LOG.logInfo(null, "api_request_id", response.header("request-id"));

            // Success is judged by the HTTP status alone; a 2xx body is parsed straight into the
            // expected type.
            if (response.isSuccessful()) {
                return GsonHolder.INSTANCE.getSharedConverter().fromJson(jsonBody, responseType);
            } else {
                final ApiError error = GsonHolder.INSTANCE.getSharedConverter().fromJson(
                        jsonBody,
                        ApiError.class
                );
                LOG.logVerbose(jsonBody);
                if (error == null) {
                    throw new TerminalException(
                            TerminalException.ErrorCode.STRIPE_API_ERROR,
                            "Empty response received."
                    );
                }
                // Card errors map to a declined payment by default, but a known error code such as
                // api_key_expired still takes precedence in toApiException.
                if (error.getType() == ErrorType.CARD_ERROR) {
                    throw toApiException(
                        error, TerminalException.ErrorCode.PAYMENT_DECLINED_BY_STRIPE_API
                    );
                }
                throw toApiException(error, TerminalException.ErrorCode.STRIPE_API_ERROR);
            }
        } catch (JsonParseException e) {
            throw new TerminalException(
                    TerminalException.ErrorCode.STRIPE_API_RESPONSE_DECODING_ERROR,
                    "Failed to decode Stripe API response."
            );
        } catch (IOException e) {
            throw new TerminalException(
                    TerminalException.ErrorCode.STRIPE_API_RESPONSE_DECODING_ERROR,
                    "Failed to decode Stripe API response."
            );
        }
    }

    /**
     * Makes the API call.
     * @param request The {@link RequestBuilder} with the desired request parameters.
     * @return a {@link Response} object when the call is complete.
     * @throws TerminalException as a {@link TerminalException.ErrorCode#REQUEST_TIMED_OUT}
     * SDK error if any networking issues occur.
     */
    private Response executeRequest(RequestBuilder request) throws TerminalException {
        try {
            // execute() blocks the calling thread until the response arrives, so these methods
            // must not run on the main thread.
            return client.newCall(request.createRequest(baseUrl)).execute();
        } catch (IOException e) {
            // Every IOException during the call, not only a timeout, is reported as
            // REQUEST_TIMED_OUT.
            throw new TerminalException(
                    TerminalException.ErrorCode.REQUEST_TIMED_OUT,
                    "Stripe API request timed out."
            );
        }
    }

    /**
     * Activates the specified reader through an API connection token.
     * @param request The {@link ActivateReaderRequest} with the desired request parameters.
     * @return an {@link ActivateReaderResponse} object if activation was successful.
     * @throws TerminalException for all reasons.
     */
    public ActivateReaderResponse activateReader(ActivateReaderRequest request)
            throws TerminalException {
        LOG.logVerbose("activateReader");
        return parseResponse(executeRequest(request), ActivateReaderResponse.class);
    }

    /**
     * Cancels the payment intent for specified payment intent ID.
     * @param request The {@link CancelPaymentIntentRequest} with the desired request parameters.
     * @return a {@link PaymentIntent} object if the cancellation was successful.
     * @throws TerminalException for all reasons.
     */
    public PaymentIntent cancelPaymentIntent(CancelPaymentIntentRequest request)
            throws TerminalException {
        LOG.logVerbose("cancelPaymentIntent");
        return parseResponse(executeRequest(request), PaymentIntent.class);
    }

    /**
     * Confirms the payment intent with the collected card data.
     * @param request The {@link ProcessPaymentRequest} with the desired request parameters.
     * @return a {@link PaymentIntent} object if the payment was successfully confirmed.
     * @throws TerminalException for all reasons.
     */
    public PaymentIntent processPayment(ProcessPaymentRequest request) throws TerminalException {
        LOG.logVerbose("processPayment");
        return parseResponse(executeRequest(request), PaymentIntent.class);
    }

    /**
     * Creates a card payment method.
     * @param request The {@link ReadCardPaymentRequest} with the desired request parameters.
     * @return a {@link PaymentMethod} object if the payment method was successfully created.
     * @throws TerminalException for all reasons.
     */
    public PaymentMethod createCardPaymentMethod(ReadCardPaymentRequest request)
            throws TerminalException {
        LOG.logVerbose("createCardPaymentMethod");
        return parseResponse(executeRequest(request), PaymentMethod.class);
    }

    /**
     * Grabs the new SDK session token from the API.
     * @param request The {@link PosSessionTokenRequest} with the desired request parameters.
     * @return a {@link SdkSessionToken} object if the session is created successfully.
     * @throws TerminalException for all reasons.
     */
    public SdkSessionToken generatePosRpcSession(PosSessionTokenRequest request)
            throws TerminalException {
        LOG.logVerbose("generatePosRpcSession");
        return parseResponse(executeRequest(request), SdkSessionToken.class);
    }

    /**
     * Lists all the available readers.
     * @param request The {@link ReaderListRequest} with the desired request parameters.
     * @return a {@link ReaderListResponse} object with the list of readers.
     * @throws TerminalException for all reasons.
     */
    public ReaderListResponse listAllReaders(ReaderListRequest request)
            throws TerminalException {
        LOG.logVerbose("listAllReaders");
        return parseResponse(executeRequest(request), ReaderListResponse.class);
    }

    /**
     * Retrieves the payment intent with the given payment intent ID.
     * @param request The {@link PaymentIntentRetrieveRequest} with the desired request parameters.
     * @return a {@link PaymentIntent} object.
     * @throws TerminalException for all reasons.
     */
    public PaymentIntent retrievePaymentIntent(PaymentIntentRetrieveRequest request)
            throws TerminalException {
        LOG.logVerbose("retrievePaymentIntent");
        return parseResponse(executeRequest(request), PaymentIntent.class);
    }

    public static final class Companion {
        private Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
