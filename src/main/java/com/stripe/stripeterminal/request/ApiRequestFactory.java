package com.stripe.stripeterminal.request;

import com.google.common.collect.Maps;
import com.google.gson.annotations.SerializedName;
import com.stripe.stripeterminal.LocationTracker;
import com.stripe.stripeterminal.ReaderStateMachine;
import com.stripe.stripeterminal.GsonHolder;
import com.stripe.stripeterminal.SessionTokenManager;
import com.stripe.stripeterminal.devicemodel.AppInfo;
import com.stripe.stripeterminal.devicemodel.ClientInfo;
import com.stripe.stripeterminal.devicemodel.DeviceInfo;
import com.stripe.stripeterminal.devicemodel.PaymentData;
import com.stripe.stripeterminal.model.PaymentExtras;
import com.stripe.stripeterminal.model.PaymentIntent;
import com.stripe.stripeterminal.model.Reader;
import com.stripe.stripeterminal.model.ReaderModel;
import com.stripe.stripeterminal.model.TerminalException;
import com.stripe.stripeterminal.logging.Logger;
import kotlin.jvm.internal.DefaultConstructorMarker;
import okhttp3.Headers;

import java.util.Map;

public final class ApiRequestFactory {
    public static final Companion Companion = new Companion(null);
    private final AppInfo appInfo;
    private final LocationTracker locationTracker;
    private final SessionTokenManager sessionTokenManager;
    private final ReaderStateMachine stateMachine;

    public ApiRequestFactory(
            AppInfo appInfo,
            LocationTracker locationTracker,
            SessionTokenManager sessionTokenManager,
            ReaderStateMachine stateMachine
    ) {
        this.appInfo = appInfo;
        this.locationTracker = locationTracker;
        this.sessionTokenManager = sessionTokenManager;
        this.stateMachine = stateMachine;
    }

    /**
     * Builds Stripe API request headers with the given API key as the authorization header.
     */
    private Headers buildHeaders(String apiKey) throws TerminalException {
        // A null key is treated as an expired session, so callers see SESSION_EXPIRED instead of
        // an unauthenticated request.
        if (apiKey == null) {
            throw new TerminalException(
                    TerminalException.ErrorCode.SESSION_EXPIRED, "No session token available."
            );
        }
        // A hash map is used, so header order is not kept; each name appears once.
        Map<String, String> headers = Maps.newHashMap();
        headers.put("Authorization", "Bearer " + apiKey);

        // The telemetry JSON is rebuilt on every call, so it reflects the reader that is current
        // at that moment.
        final String userAgent = GsonHolder.INSTANCE.getSharedConverter()
                .toJson(new TelemetryBody(appInfo));

        final String traceId = Logger.Companion.getCurrentTraceId();
        if (traceId != null) {
            headers.put("X-Stripe-Client-Trace-Id", traceId);
        }

        // The same JSON string is sent under both user-agent headers.
        headers.put("X-Stripe-Terminal-User-Agent", userAgent);
        headers.put("User-Agent", userAgent);
        // The API version is pinned, so response shapes do not change with the account's default
        // version.
        headers.put("Stripe-Version", "2019-02-19");

        return Headers.of(headers);
    }

    /**
     * Creates an {@link ActivateReaderRequest}.
     * @param reader The reader to be activated.
     * @param token The session token as an API key.
     * @return the resulting {@link ActivateReaderRequest}.
     * @throws TerminalException if the token is null.
     */
    public ActivateReaderRequest createActivateReaderRequest(Reader reader,
                                                             String token) throws TerminalException {
        // Uses the caller's token instead of the stored session token, since activation happens
        // before a session token is stored.
        return new ActivateReaderRequest(reader, appInfo, buildHeaders(token));
    }

    /**
     * Creates a {@link CancelPaymentIntentRequest}.
     * @param intent The {@link PaymentIntent} to be canceled.
     * @return the resulting {@link CancelPaymentIntentRequest}.
     * @throws TerminalException if the session token required is null.
     */
    public CancelPaymentIntentRequest createCancelPaymentIntentRequest(
            PaymentIntent intent
    ) throws TerminalException {
        // Reads the stored session token at build time; a null status fails with SESSION_EXPIRED.
        return new CancelPaymentIntentRequest(
                intent.getId(),
                buildHeaders(sessionTokenManager.getSessionToken())
        );
    }

    /**
     * Creates a {@link ProcessPaymentRequest}.
     * @param intent The {@link PaymentIntent} to be processed.
     * @return the resulting {@link ProcessPaymentRequest}.
     * @throws TerminalException if the session token required is null.
     */
    public ProcessPaymentRequest createProcessPaymentRequest(
            PaymentIntent intent
    ) throws TerminalException {
        final String intentId = intent.getId();
        // The confirm request cannot be built without collected card data, so a missing paymentMethodData
        // throws at once.
        final PaymentData data = intent.getPaymentMethodData();
        if (data == null) {
            throw new NullPointerException();
        }
        return new ProcessPaymentRequest(
                intentId,
                data,
                locationTracker.getLastLocation(),
                buildHeaders(sessionTokenManager.getSessionToken())
        );
    }

    /**
     * Creates a {@link ReadCardPaymentRequest}.
     * @param params The parameters required to create the {@link ReadCardPaymentRequest}.
     * @return the resulting {@link ReadCardPaymentRequest}.
     * @throws TerminalException if the session token required is null.
     */
    public ReadCardPaymentRequest createCardPaymentMethodRequest(
            PaymentExtras params,
            PaymentData data
    ) throws TerminalException {
        return new ReadCardPaymentRequest(
                params,
                data,
                locationTracker.getLastLocation(),
                buildHeaders(sessionTokenManager.getSessionToken())
        );
    }

    /**
     * Creates a {@link PosSessionTokenRequest}.
     * @param token Session token as an API key.
     * @return the resulting {@link PosSessionTokenRequest}.
     * @throws TerminalException if the session token required is null.
     */
    public PosSessionTokenRequest createGeneratePosRpcSessionRequest(
            String token
    ) throws TerminalException {
        // Uses the caller's token, as this request is what obtains the session token.
        return new PosSessionTokenRequest(appInfo, buildHeaders(token));
    }

    /**
     * Creates a {@link ReaderListRequest}.
     * @param token The session token for authorization.
     * @param deviceType The device type as a filter.
     * @param simulated The simulated parameter as a filter.
     * @return the resulting {@link ReaderListRequest}.
     * @throws TerminalException if the session token required is null.
     */
    public ReaderListRequest createListAllReadersRequest(
            String token,
            ReaderModel deviceType,
            String simulated
    ) throws TerminalException {
        return new ReaderListRequest(buildHeaders(token), deviceType, simulated);
    }

    /**
     * Creates a {@link PaymentIntentRetrieveRequest}.
     * @param clientSecret The associated client secret.
     * @return the resulting {@link PaymentIntentRetrieveRequest}.
     * @throws TerminalException if the session token required is null.
     */
    public PaymentIntentRetrieveRequest createRetrievePaymentIntentRequest(
            String clientSecret
    ) throws TerminalException {
        return new PaymentIntentRetrieveRequest(
                clientSecret,
                buildHeaders(sessionTokenManager.getSessionToken())
        );
    }

    /**
     * Stripe API telemetry body.
     */
    private final class TelemetryBody {
        @SerializedName("pos_device_info")
        private final DeviceInfo posDeviceInfo;

        @SerializedName("pos_version_info")
        private final ClientInfo posVersionInfo;

        @SerializedName("reader_device_info")
        private final DeviceInfo readerDeviceInfo;

        /**
         * Uses the outer factory's reader state machine, so this inner class needs an enclosing
         * instance.
         */
        public TelemetryBody(AppInfo appInfo) {
            posDeviceInfo = DeviceInfo.Companion.fromAppInfo(appInfo);
            posVersionInfo = new ClientInfo(appInfo);
            readerDeviceInfo = DeviceInfo.Companion.fromReader(stateMachine.getCurrentReader());
        }
    }

    public static final class Companion {
        private Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
